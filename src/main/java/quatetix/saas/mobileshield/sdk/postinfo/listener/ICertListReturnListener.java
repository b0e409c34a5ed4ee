/*
 * Callback for a certificate list: onSuccess receives the list bean, and onError receives a code
 * string.
 */
package quatetix.saas.mobileshield.sdk.postinfo.listener;

import quatetix.saas.mobileshield.sdk.postinfo.bean.CertBaseDataBean;

public interface ICertListReturnListener {
    void onSuccess(CertBaseDataBean data);

    void onError(String errorCode);
}
