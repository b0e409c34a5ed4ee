/*
 * Contract for the account and certificate calls: registration check, login, registration,
 * fetching and recording certificates, and the signing history. Each method returns nothing and
 * reports through the listener passed last. Calls with no payload share ILoginReturnListener, and
 * calls that return data take a listener typed by their response bean.
 */
package quatetix.saas.mobileshield.sdk.postinfo.define;

import quatetix.saas.mobileshield.sdk.postinfo.listener.ICertInfoReturnListener;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ICertListReturnListener;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ILoginReturnListener;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ISignInfoListReturnListener;

public interface PostModel {
    void canRegisterUser(String loginid, ILoginReturnListener listener);

    void getCert(String loginid, int algLength, String algType, ICertInfoReturnListener listener);

    /**
     * getCertInfo reports a CertBaseDataBean with a list of entries, while getCert reports a
     * single CertInfoDataBean.
     */
    void getCertInfo(String loginid, int algLength, String algType, ICertListReturnListener listener);

    void getSignInfoList(String loginid, ISignInfoListReturnListener listener);

    void login(String loginid, String passwd, ILoginReturnListener listener);

    void recordCert(String loginid, int algLength, String algType, int type, String encCert, String signCert,
                    String encPrivate, ILoginReturnListener listener);

    void register(String loginid, String passwd, String comname, String phone, String email,
                  ILoginReturnListener listener);
}
