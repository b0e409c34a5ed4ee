/*
 * Serializable holder for two public string fields, result and msg, shared by subclasses in this
 * package.
 */
package quatetix.saas.mobileshield.sdk.postinfo.bean;

import java.io.Serializable;

class BaseData implements Serializable {

    public String result;
    public String msg;
}
