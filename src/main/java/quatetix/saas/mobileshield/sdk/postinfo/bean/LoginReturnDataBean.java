/*
 * Response type that adds no fields to what it inherits from BaseData.
 */
package quatetix.saas.mobileshield.sdk.postinfo.bean;

public class LoginReturnDataBean extends BaseData {
}
