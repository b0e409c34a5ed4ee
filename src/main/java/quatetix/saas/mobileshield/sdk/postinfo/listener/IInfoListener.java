/*
 * Callback for a public key response: onSuccess receives the bean, and onError receives a code
 * string.
 */
package quatetix.saas.mobileshield.sdk.postinfo.listener;

import quatetix.saas.mobileshield.sdk.postinfo.bean.InfoBaseDataBean;

public interface IInfoListener {
    void onSuccess(InfoBaseDataBean data);

    void onError(String errorCode);
}
