package com.syvero.toon.message.chat.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * The permission to draw the call's mini window over other apps.
 */
public class FloatWindowPremissionManger {

    private static final FloatWindowPremissionManger INSTANCE = new FloatWindowPremissionManger();

    public static FloatWindowPremissionManger getInstance() {
        return INSTANCE;
    }

    public boolean checkPermission(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /** opens the system page where the user allows it */
    public void applyPermission(Context context) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
