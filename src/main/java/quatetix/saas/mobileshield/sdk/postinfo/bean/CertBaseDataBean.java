package quatetix.saas.mobileshield.sdk.postinfo.bean;

public class CertBaseDataBean extends BaseData {
}
