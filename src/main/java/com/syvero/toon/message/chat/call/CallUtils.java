package com.syvero.toon.message.chat.call;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Process;

import com.syvero.toon.message.utils.ToastUtil;
import com.toon.im.R;

public class CallUtils {

    /**
     * A granted permission may still be blocked through app ops (the system's or a vendor's
     * permission manager). False when the microphone, or for a video call the camera, is blocked;
     * with showTip the user is told so.
     */
    public static boolean patchCallPermission(Context context, boolean showTip, boolean videoCall) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        boolean allowed = allowed(appOps, AppOpsManager.OPSTR_RECORD_AUDIO, context)
                && (!videoCall || allowed(appOps, AppOpsManager.OPSTR_CAMERA, context));
        if (!allowed && showTip) {
            ToastUtil.showVerboseToastLong(context.getString(R.string.call_permission_blocked));
        }
        return allowed;
    }

    private static boolean allowed(AppOpsManager appOps, String op, Context context) {
        return appOps == null
                || appOps.checkOpNoThrow(op, Process.myUid(), context.getPackageName()) != AppOpsManager.MODE_IGNORED;
    }
}
