/*
 * Callback for calls with no payload: onSuccess takes nothing, and onError takes a code string.
 */
package quatetix.saas.mobileshield.sdk.postinfo.listener;

public interface ILoginReturnListener {
    void onSuccess();

    void onError(String errorCode);
}
