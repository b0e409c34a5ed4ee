/*
 * Static helpers for a null-or-empty string test and for the app's own package name, with a
 * placeholder when the lookup fails.
 */
package quatetix.saas.mobileshield.sdk.postinfo.net;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class SdkUtils {
    public static boolean isNullOrEmpty(String var) {
        // Whitespace is not trimmed, so " " returns false.
        if (null == var || var.isEmpty()) {
            return true;
        }
        return false;
    }

    public static String getAppPackageName(Context context) {
        PackageManager manager = null;
        PackageInfo info = null;
        // Returned when the context is null, the package name is null, or getPackageInfo throws
        // NameNotFoundException.
        String packageName = "NoPackageName";
        if (!(context == null || context.getPackageName() == null)) {
            try {
                manager = context.getPackageManager();
                info = manager.getPackageInfo(context.getPackageName(), 0);
                if (info != null) {
                    packageName = info.packageName;
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return packageName;
    }
}
