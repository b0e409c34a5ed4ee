/*
 * Adds a launcher shortcut that opens the virtual-card QR code screen. tryCreateShortcut asks for
 * the install-shortcut permission on Android 6.0 and later, and adds the shortcut at once on older
 * versions. addQrCodeShortcut records an analytics event, stops early if a shortcut of the same
 * name exists, sets up the shared ShortcutUtil, and reports the outcome in a toast after a delay.
 */
package com.syvero.bjt.biz.virtualcard;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import com.syvero.bjt.biz.virtualcard.view.VirtualCardQrCodeActivity;
import com.syvero.toon.R;
import com.syvero.toon.common.base.PermissionActivity;
import com.syvero.toon.common.utils.ThreadPool;
import com.syvero.toon.common.utils.ToastUtil;
import com.syvero.toon.third.sensors.utils.SensorsDataUtils;

public class ShortcutHelper {

    /*======================  new add shortcut qrcode start=========================*/

    public static final String TRACK_FROM_SHORTCUT = "QRCodeDesk";
    /**
     * Used as both the shortcut's label and its id, so the isShortcutAdded check by name finds
     * shortcuts created here.
     */
    public static final String shortcutName = "泸州通虚拟卡";//作为shortcutId存在
    public static final String ACTION_ADD_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
    /**
     * ACTION_QRCODE_ACTIVITY : 打开二维码页面
     */
    public static final String ACTION_QRCODE_ACTIVITY = "com.syvero.beijingtoon.intent.action.OPEN_QR_ACTIVITY";
    public static final String [] permission = {"com.android.launcher.permission.INSTALL_SHORTCUT"};
    public static final String TRACK_ADD_QR_SHORTCUT = "AddScreenButton";//点击添加二维码的图标埋点

    /**
     * 手机桌面添加虚拟卡快捷二维码
     */
    public static void tryCreateShortcut(PermissionActivity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On this path no shortcut is added here; that is left to the activity's permission
            // handling.
            activity.requestPermissions(permission);
        } else {
            ShortcutHelper.addQrCodeShortcut(activity);
        }

    }

    public static void addQrCodeShortcut(Activity context) {
        SensorsDataUtils.track(TRACK_ADD_QR_SHORTCUT);
        // If a shortcut with this name already exists, the only effect is a toast saying it was
        // already added.
        boolean shortcutExit = ShortcutUtil.getInstance().isShortcutAdded(context, shortcutName);
        if (!shortcutExit) {
            Intent intent = new Intent(context, VirtualCardQrCodeActivity.class);
            intent.putExtra("isMasterCard", true);
            // The intent targets the QR screen with isMasterCard set to true and carries the
            // INSTALL_SHORTCUT action.
            intent.setAction(ACTION_ADD_SHORTCUT);
            ShortcutUtil.getInstance().setActionIntent(intent);
            ShortcutUtil.getInstance().setShortcutName(shortcutName);
            ShortcutUtil.getInstance().setShortcutId(shortcutName);
            ShortcutUtil.getInstance().setShortcutIconId(R.drawable.ic_qr_shortcut);
            ShortcutUtil.getInstance().addShortCut(context);

            // The add is checked again 500 ms later on the main thread, and the toast reflects
            // that second check.
            ThreadPool.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    boolean successResult = ShortcutUtil.getInstance().isShortcutAdded(context, shortcutName);
                    String content = "桌面快捷方式添加成功";
                    String manuFacturer = Build.MANUFACTURER;
                    if (manuFacturer == null) {
                        manuFacturer = "";
                    }
                    manuFacturer = manuFacturer.toLowerCase();
                    // When the manufacturer name contains "huawei" or "oppo" (compared in lower
                    // case), the success text shows even if the check fails; on other devices a
                    // failed check shows a hint to enable the shortcut permission in settings.
                    boolean showToast = !(manuFacturer.contains("huawei") || manuFacturer.contains("oppo"));
                    if (!successResult && showToast) {
                        content = "请到设置中打开桌面快捷方式的权限";
                    }
                    ToastUtil.showTextViewPrompt(content);
                }
            }, 500);

        } else {
            ToastUtil.showTextViewPrompt("已添加" + shortcutName + "桌面快捷方式");
        }
    }

}
