/*
 * Callback for the signing history: onSuccess receives the list bean, and onError receives a code
 * string.
 */
package quatetix.saas.mobileshield.sdk.postinfo.listener;

import quatetix.saas.mobileshield.sdk.postinfo.bean.SignInfoListDataBean;

public interface ISignInfoListReturnListener {
    void onSuccess(SignInfoListDataBean data);

    void onError(String errorCode);
}
