package com.syvero.bjt.biz.virtualcard;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;

/**
 * Puts a shortcut on the launcher's desktop: the intent it opens, its name, id and icon are set
 * first. From Android 8 the launcher is asked to pin it; before, the launcher's install broadcast
 * is sent (whether it took cannot be read back then).
 */
public class ShortcutUtil {
    private static final ShortcutUtil INSTANCE = new ShortcutUtil();
    private Intent mActionIntent;
    private String mName;
    private String mId;
    private int mIconId;

    public static ShortcutUtil getInstance() {
        return INSTANCE;
    }

    public void setActionIntent(Intent intent) {
        mActionIntent = intent;
    }

    public void setShortcutName(String name) {
        mName = name;
    }

    public void setShortcutId(String id) {
        mId = id;
    }

    public void setShortcutIconId(int iconId) {
        mIconId = iconId;
    }

    @TargetApi(26)
    public boolean isShortcutAdded(Context context, String id) {
        if (Build.VERSION.SDK_INT < 26) {
            return false;
        }
        for (ShortcutInfo shortcut : context.getSystemService(ShortcutManager.class).getPinnedShortcuts()) {
            if (shortcut.getId().equals(id)) {
                return true;
            }
        }
        return false;
    }

    @TargetApi(26)
    public void addShortCut(Context context) {
        if (Build.VERSION.SDK_INT >= 26) {
            ShortcutInfo shortcut = new ShortcutInfo.Builder(context, mId).setShortLabel(mName)
                    .setIcon(Icon.createWithResource(context, mIconId)).setIntent(mActionIntent).build();
            context.getSystemService(ShortcutManager.class).requestPinShortcut(shortcut, null);
        } else {
            Intent install = new Intent(ShortcutHelper.ACTION_ADD_SHORTCUT);
            install.putExtra(Intent.EXTRA_SHORTCUT_NAME, mName);
            install.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context, mIconId));
            install.putExtra(Intent.EXTRA_SHORTCUT_INTENT, mActionIntent);
            context.sendBroadcast(install);
        }
    }
}
