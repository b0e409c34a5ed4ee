package quatetix.saas.mobileshield.sdk.business.listener;

// RequestSender reports through onSuccess/onError; a Callback may implement either those or the onResult pair.
public interface Callback
{
	default void onResult (Object object) { onSuccess(object); }
	default void onResult (String result) { onError(result); }
	default void onSuccess (Object object) { onResult(object); }
	default void onError (String result) { onResult(result); }
}
