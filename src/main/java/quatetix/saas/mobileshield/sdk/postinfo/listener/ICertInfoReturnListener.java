/*
 * Callback for a single certificate pair: onSuccess receives the bean, and onError receives a code
 * string.
 */
package quatetix.saas.mobileshield.sdk.postinfo.listener;

import quatetix.saas.mobileshield.sdk.postinfo.bean.CertInfoDataBean;

public interface ICertInfoReturnListener {
    void onSuccess(CertInfoDataBean data);

    void onError(String errorCode);
}
