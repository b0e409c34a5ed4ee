/*
 * Per-item callback of a batch: each outcome gives the item's index with its result or error code.
 */
package quatetix.saas.mobileshield.sdk.business.listener;

public interface BatchItemListener
{
	void onSuccess (int index, String result);
	void onError (int index, String errorCode);
}
