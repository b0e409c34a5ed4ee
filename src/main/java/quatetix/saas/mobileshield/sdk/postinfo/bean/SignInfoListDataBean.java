package quatetix.saas.mobileshield.sdk.postinfo.bean;

public class SignInfoListDataBean extends BaseData {
}
