/*
 * Static helpers that decide whether the current user's real-name level or completed check is
 * sufficient and react accordingly. Level rules compare cert-level strings: "L2" or "L3" count as
 * authenticated, while "L1" or a missing record do not, and several methods read the stored record
 * from RealNameAuthUtil when none is passed in. A shortfall shows AuthPromptDialog, whose two
 * flags say whether L3 is required and whether the user already holds L2. When the level suffices,
 * the app-opening helpers pass an OpenAppInfo to another module through AndroidRouter's
 * /openAppDisplay route.
 */
package com.syvero.toonauth.authentication.utils;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import com.syvero.toon.router.provider.app.OpenAppInfo;
import com.syvero.toonauth.authentication.bean.TNPUserNewAuditInfo;
import com.syvero.toonauth.authentication.bean.TNPUserNewAuditStatus;
import com.syvero.toonauth.authentication.view.AuthErrorDialog;
import com.syvero.toonauth.authentication.view.AuthPromptDialog;
import com.solbeto.router.AndroidRouter;
import com.solbeto.router.Reject;

import java.util.HashMap;

public class AuthCheckUtil {


    /**
     * 判断是否实名认证过
     */
    public static boolean checkAuthed() {
        // 判断是否已经实名认证过
        TNPUserNewAuditStatus userAuthStatus = RealNameAuthUtil.getInstance().readRealNameStatus();
        // Reads the status record rather than the audit info; a missing record or any level other
        // than "L2"/"L3" gives false.
        if (userAuthStatus != null) {
            String certLevel = userAuthStatus.getCertLevel();
            if ("L2".equals(certLevel) || "L3".equals(certLevel)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否可继续认证
     */
    public static boolean checkIsContinueAuth(Context context, TNPUserNewAuditStatus userAuthStatus, int authType, NoChanceDialogClickListener listener) {
        // 判断是否已经认证过 true为已认证过
        boolean authedBL = checkAuthedForType(context, userAuthStatus, authType);
        // True when the given authType is not yet completed; for example authType 1 with face
        // status "1" returns false.
        return !authedBL;
    }

    /**
     * 不能再认证时的DIALOG
     */
    private static void showNotChanceDialog(Context context, int authType, final NoChanceDialogClickListener listener) {
        // 类型2为银行卡认证
        boolean isBankAuthed = authType == 2;
        // authType 2 selects the bank-card variant of the error dialog; with a null listener the
        // confirm click does nothing further.
        new AuthErrorDialog.Builder()
                .setContext(context)
                .setBankAuth(isBankAuthed)
                .setOnClickListener(new AuthErrorDialog.OnDialogClickListener() {
                    @Override
                    public void doOk() {
                        if (listener != null) {
                            listener.onClick();
                        }
                    }
                })
                .build()
                .show();

    }

    /**
     * 根据类型判断是否已经认证过
     */
    public static boolean checkAuthedForType(Context context, TNPUserNewAuditStatus userAuthStatus, int authType) {
        // 判断是否已经实名认证过
        if (userAuthStatus != null) {
            // Type 0 checks for level "L2"/"L3", type 1 for face status "1", and type 2 for
            // bank-card status "1"; other types and a null status return false.
            switch (authType) {
                case 0:
                    String certLevel = userAuthStatus.getCertLevel();
                    if ("L2".equals(certLevel) || "L3".equals(certLevel)) {
                        return true;
                    }
                    break;
                case 1:
                    String certFaceStatus = userAuthStatus.getCertFaceStatus();
                    if ("1".equals(certFaceStatus)) {
                        return true;
                    }
                    break;
                case 2:
                    String certBankCardStatus = userAuthStatus.getCertBankCardStatus();
                    if ("1".equals(certBankCardStatus)) {
                        return true;
                    }
                    break;
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * 是否是未实名认证
     */
    public static boolean checkIsUnAuthed() {
        // 判断是否已经实名认证过
        TNPUserNewAuditInfo userAuditInfo = RealNameAuthUtil.getInstance().readRealNameInfo();
        if (userAuditInfo != null) {
            String authLevel = userAuditInfo.getCertLevel();
            // A record whose level is null is not "L1" and returns false, while a missing record
            // returns true.
            return "L1".equals(authLevel);
        }
        return true;
    }

    public interface NoChanceDialogClickListener {
        void onClick();
    }
    public static void openAppDisplay(Activity activity, OpenAppInfo appInfo) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("activity", activity);
        map.put("info", appInfo);
        // Mutates the caller's OpenAppInfo, and the '&' assumes the url already has a query
        // string; calling twice on the same object appends the token twice.
        appInfo.url = appInfo.url + "&personToken=" + BJSharedPreferencesUtil.getInstance().getPersonToken();
        try {
            // Routing failures, whether reported to the Reject callback or thrown, are only
            // printed and never reach the caller.
            AndroidRouter.open("toon", "appProvider", "/openAppDisplay", map).call(new Reject() {
                @Override
                public void call(Exception e) {
                    e.printStackTrace();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openAppDisplayWithoutToken(Activity activity, OpenAppInfo appInfo) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("activity", activity);
        map.put("info", appInfo);
        try {
            // Same route as openAppDisplay, but the url is passed on unchanged.
            AndroidRouter.open("toon", "appProvider", "/openAppDisplay", map).call(new Reject() {
                @Override
                public void call(Exception e) {
                    e.printStackTrace();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void judgeAuthLevelJunior(Activity activity, OpenAppInfo appInfo) {
        // When CheckNetUtil.getNetStatus returns false, nothing happens: no dialog and no app.
        if (CheckNetUtil.getNetStatus(activity)) {
            TNPUserNewAuditInfo auditInfo;
            auditInfo = RealNameAuthUtil.getInstance().readRealNameInfo();
            if (auditInfo != null) {
                String levelStr = auditInfo.getCertLevel();
                if ("L2".equals(levelStr) || "L3".equals(levelStr)) {
                    openAppDisplay(activity, appInfo);
                } else {
                    showAuthPromptDialog(activity, false, false);
                }
            } else {
                showAuthPromptDialog(activity, false, false);
            }
        }
    }

    /**
     * 弹出去认证对话框
     */
    public static void showAuthPromptDialog(Activity activity, boolean needl2, boolean isPrimmaryAuthed) {
        AuthPromptDialog promptDailog = AuthPromptDialog.newInstance(needl2, isPrimmaryAuthed);
        // Unlike AuthenticationProvider's copy, this requires an AppCompatActivity; any other
        // activity throws ClassCastException.
        promptDailog.show(((AppCompatActivity) activity).getSupportFragmentManager(), "showAuthPromptDialog");
    }

    public static void judgeAuthLevelSenior(Activity activity, OpenAppInfo appInfo) {
        if (CheckNetUtil.getNetStatus(activity)) {
            TNPUserNewAuditInfo authInfo;
            authInfo = RealNameAuthUtil.getInstance().readRealNameInfo();
            if (authInfo != null) {
                String levelStr = authInfo.getCertLevel();
                // L3 opens the app; L2 prompts with both flags true; any other level prompts for
                // L3 as an unauthenticated user.
                if ("L3".equals(levelStr))
                    openAppDisplay(activity, appInfo);
                else if ("L2".equals(levelStr))
                    showAuthPromptDialog(activity, true, true);
                else
                    showAuthPromptDialog(activity, true, false);
            } else {
                showAuthPromptDialog(activity, true, false);
            }
        }
    }

    public static boolean judgeJuniorAuthLevelWithBack(Activity activity, TNPUserNewAuditInfo auditInfo) {
        boolean result = false;
        TNPUserNewAuditInfo authInfo;
        // Uses the caller's record when given, otherwise the stored one; unlike
        // judgeAuthLevelJunior there is no network check here.
        if (auditInfo == null) {
            authInfo = RealNameAuthUtil.getInstance().readRealNameInfo();
        } else {
            authInfo = auditInfo;
        }

        if (authInfo != null) {
            String levelStr = authInfo.getCertLevel();
            if ("L2".equals(levelStr) || "L3".equals(levelStr)) {
                return true;
            } else
                showAuthPromptDialog(activity, false, false);
        } else {
            showAuthPromptDialog(activity, false, false);
        }
        return result;
    }

    public static boolean judgeSeniorAuthLevelWithBack(Activity activity, TNPUserNewAuditInfo auditInfo) {
        // The initial true is overwritten in every branch, so only level "L3" returns true.
        boolean result = true;
        TNPUserNewAuditInfo authInfo;
        if (auditInfo == null) {
            authInfo = RealNameAuthUtil.getInstance().readRealNameInfo();
        } else {
            authInfo = auditInfo;
        }

        if (authInfo != null) {
            String levelStr = authInfo.getCertLevel();
            if ("L3".equals(levelStr))
                result = true;
            else if ("L2".equals(levelStr)) {
                showAuthPromptDialog(activity, true, true);
                result = false;
            } else {
                showAuthPromptDialog(activity, true, false);
                result = false;
            }
        } else {
            showAuthPromptDialog(activity, true, false);
            result = false;
        }
        return result;
    }

    public static void openAppWithAuthLevel(Activity activity, String url, String type) {
        OpenAppInfo appInfo = new OpenAppInfo();
        appInfo.url = url;
        // "L2" routes through the junior gate and "L3" through the senior gate; any other type,
        // including null, opens the app with the token appended and no level check.
        if ("L2".equals(type)) {
            judgeAuthLevelJunior(activity, appInfo);
        } else if ("L3".equals(type))
            judgeAuthLevelSenior(activity, appInfo);
        else
            openAppDisplay(activity, appInfo);
    }

    public static boolean checkAuthLevelValid(Activity activity, int authLevel, TNPUserNewAuditInfo auditInfo) {
        boolean valid = true;
        String levelStr = "L1";
        if (auditInfo != null) {
            levelStr = auditInfo.getCertLevel();
        }
        // A null or unrecognised level string such as "L4" is neither L1 nor L2, so it passes
        // every check.
        boolean isNormalAuth = "L1".equals(levelStr);
        boolean isPrimaryAuth = "L2".equals(levelStr);
        // authLevel 1 requires L2 or above and 2 requires L3; other values are always valid.
        // Example: authLevel 2 with level "L2" sets isPrimaryAuth, prompts with both flags true
        // and returns false.
        if (authLevel == 1 && isNormalAuth) { /*需要L2:未实名认证*/
            valid = false;
            showAuthPromptDialog(activity, false, false);
        } else if (authLevel == 2 && (isNormalAuth || isPrimaryAuth)) { /*需要L3:未实名认证、低级*/
            valid = false;
            showAuthPromptDialog(activity, true, isPrimaryAuth);
        }
        return valid;
    }
}
