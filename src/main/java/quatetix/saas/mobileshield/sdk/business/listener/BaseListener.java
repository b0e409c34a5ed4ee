/*
 * Callback with one success and one error outcome, both given as strings.
 */
package quatetix.saas.mobileshield.sdk.business.listener;

public interface BaseListener {
    void onSuccess(String result);

    void onError(String error);
}
