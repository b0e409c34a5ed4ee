// Stand-in for the CloudWalk face SDK's Base64 helper (cn.cloudwalk.libproject.util.Base64Util):
// Base64 text of bytes, without line breaks.
package cn.cloudwalk.libproject.util;

public class Base64Util {

    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }
}
