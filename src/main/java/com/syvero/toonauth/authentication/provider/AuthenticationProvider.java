/*
 * Exposes real-name authentication features as routes: each annotated method is reached by its
 * route path and either starts a screen, shows a picker or prompt dialog, or returns a value.
 * Level checks read the stored audit record from RealNameAuthUtil and compare its cert-level
 * string, with a missing record treated like "L1", meaning not yet authenticated. Results for a
 * web page go back as JSON through LocalServer, keyed by the caller's callbackId. The face-capture
 * route keeps its FaceCheckLogic in a field and builds a new one on every call, including each
 * retry from its failure dialog.
 */
package com.syvero.toonauth.authentication.provider;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import cn.cloudwalk.libproject.util.Base64Util;

import com.syvero.toon.mwap.browserhttpserver.server.LocalServer;
import com.syvero.toon.third.sensors.utils.SensorsDataUtils;
import com.syvero.toonauth.R;
import com.syvero.toonauth.authentication.bean.TNPUserNewAuditInfo;
import com.syvero.toonauth.authentication.facecheck.CheckFaceCallBack;
import com.syvero.toonauth.authentication.logic.FaceCheckLogic;
import com.syvero.toonauth.authentication.utils.AuthCheckUtil;
import com.syvero.toonauth.authentication.utils.BJSharedPreferencesUtil;
import com.syvero.toonauth.authentication.utils.RealNameAuthUtil;
import com.syvero.toonauth.authentication.view.AuthLevelActivity;
import com.syvero.toonauth.authentication.view.AuthPromptDialog;
import com.syvero.toonauth.authentication.view.AuthenticationIntroduceActivity;
import com.syvero.toonauth.authentication.view.AuthenticationResponseDialog;
import com.syvero.toonauth.authentication.view.BJCameraActivity;
import com.syvero.toonauth.authentication.view.CropImgActivity;
import com.syvero.toongine.nativeapi.common.photoPick.TNBGetSinglePictureView;
import com.solbeto.annotations.RouterModule;
import com.solbeto.annotations.RouterPath;
import com.solbeto.router.interfaces.IRouter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实名认证功能接口实现类
 *
 */

@RouterModule(host = "bjrealname",
        scheme = "toon")
public class AuthenticationProvider implements IAuthenticationProvider, IRouter {
    /**
     * Taken from the runtime class, so a subclass would log under its own simple name.
     */
    private final String TAG = this.getClass().getSimpleName();
    /**认证等级不足*/
    private static final String DEFICIENT = "deficient";
    /**L2级别*/
    private static final int APP_LEVEL_L2 = 1;
    /**L3级别*/
    private static final int APP_LEVEL_L3 = 2;

    /**
     * Replaced on every fetchFaceImageDataExcutor call, so only the most recent check is
     * referenced here.
     */
    private FaceCheckLogic mFaceCheckLogic;

    @RouterPath("/bjRealNameGrade")
    @Override
    public void openAuthenticationLevelPage(Activity activity) {
        // Opens the introduction page whatever the user's current level; authenCertificatedVC is
        // the route that branches on level.
        AuthenticationIntroduceActivity.startActivity(activity, 0);
    }

    @RouterPath("/bjRealNameTakePhoto")
    @Override
    public void openBJCameraActivity(final Activity activity, final String flagId, final int aspectX, final int aspectY) {
        // Goes straight to the camera screen without the camera/album picker that openCheckPhoto
        // shows.
        BJCameraActivity.launchForResult(activity, aspectX, aspectY, 2004, 123);
    }


    @RouterPath("/selectimage")
    @Override
    public void openCheckPhoto(final Activity activity, final String flagId, final int aspectX, final int aspectY, final String filterMimeType) {
        final TNBGetSinglePictureView pictureLayour = new TNBGetSinglePictureView(activity).builder()
                .setCancelable(false)
                .setCanceledOnTouchOutside(true);
        pictureLayour.getCameraView().setText("拍照");
        pictureLayour.getCameraView().setTextColor(Color.BLACK);
        pictureLayour.getAlbumView().setText("从相册选择");
        pictureLayour.getAlbumView().setTextColor(Color.BLACK);
        // The cast assumes the album entry sits in a LinearLayout; any other parent would throw
        // ClassCastException here.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) pictureLayour.getAlbumView().getLayoutParams();
        layoutParams.setMargins(0, 0, 0, 0);
        pictureLayour.getAlbumView().setLayoutParams(layoutParams);
        pictureLayour.getCanvelView().setTextColor(Color.BLACK);
        pictureLayour.show();
        pictureLayour.getCameraView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each entry dismisses the picker after launching its screen, so the picker never
                // stays open behind it.
                BJCameraActivity.launchForResult(activity, aspectX, aspectY, 2004, 124);
                pictureLayour.dismiss();
            }
        });
        pictureLayour.getAlbumView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CropImgActivity.launchForResult(activity, aspectX, aspectY, 2004, 2005, null);
                pictureLayour.dismiss();
            }
        });
        pictureLayour.getCanvelView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pictureLayour.dismiss();
            }
        });
    }

    /**
     * 判断压缩比
     */
    private int judgePic(int length, int enterLength) {
        // Finds the smallest divisor i for which length / i (integer division) is at most
        // enterLength. Example: length 1000 and enterLength 300 give 500 at i=2, 333 at i=3 and
        // 250 at i=4, so 4 is returned; a length already within enterLength returns 1.
        int i = 1;
        while (length > enterLength) {
            i += 1;
            int j = length / i;
            if (j > enterLength) {
                continue;
            } else {
                break;
            }
        }

        return i;
    }

    @RouterPath("/authenCertificatedVC")
    public void authenCertificatedVC(Activity activity) {
        // 判断是否已经实名认证过
        TNPUserNewAuditInfo userAuditInfo = RealNameAuthUtil.getInstance().readRealNameInfo();
        // A missing record or level "L1" opens the introduction page; any other level, including a
        // null level string, opens the level page.
        if (userAuditInfo != null) {
            if ("L1".equals(userAuditInfo.getCertLevel())) {
                // 可进行实名认证
                AuthenticationIntroduceActivity.startActivity(activity, 0);
            } else {
                // 可进行实名认证的下一步
                AuthLevelActivity.startActivity(activity, 0);
            }
        } else {
            // 可进行实名认证
            AuthenticationIntroduceActivity.startActivity(activity, 0);
        }
        // Recorded in every branch, after the page has been started.
        SensorsDataUtils.track("IdentityAut");
    }

    @RouterPath("/getAuthToonNo")
    public String getAuthToonNo(Activity activity, int type) {
        String userToonNo = null;
        // 判断是否已经实名认证过
        TNPUserNewAuditInfo userAuditInfo = RealNameAuthUtil.getInstance().readRealNameInfo();
        // With type 0 or below and no stored record, nothing is checked and null is returned.
        // Otherwise a failed check (which also shows a prompt) returns DEFICIENT, and a passed one
        // returns the record's getToonNo(). Example: type 1 with no record counts as L1, fails,
        // and returns "deficient"; type 0 with a record always passes.
        if (type > 0 || userAuditInfo != null) {
            if (!AuthCheckUtil.checkAuthLevelValid(activity, type, userAuditInfo)) {
                userToonNo = DEFICIENT;
            } else if (userAuditInfo != null) {
                userToonNo = userAuditInfo.getToonNo();
            }
        }
        return userToonNo;
    }


    @RouterPath("/getPersonToken")
    public String getPersonToken() {
        // Yields an empty string when no token is stored for the current user id.
        return BJSharedPreferencesUtil.getInstance().getPersonToken();
    }

    @RouterPath("/fetchFaceImageDataExcutor")
    public void fetchFaceImageDataExcutor(final Activity activity, final String callbackId) {
        // A one-element array lets the anonymous callback store the encoded image, since captured
        // locals must be effectively final.
        final String[] imageBase64 = new String[1];
        mFaceCheckLogic = new FaceCheckLogic(activity, true);

        /**
         * 开启活体检测
         */
        mFaceCheckLogic.startLivingCheck(new CheckFaceCallBack() {
            @Override
            public void onSuccess(byte[] bitmap) {
                // The captured bytes are Base64-encoded and sent as {"photo": ...} to the web
                // caller waiting on callbackId.
                imageBase64[0] = Base64Util.encode(bitmap);
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("photo", imageBase64[0]);
                    LocalServer.getInstance().send(callbackId, jsonObject);
                } catch (JSONException e) {
                    Log.e(TAG, "onSuccess: " + e.getMessage(), e);
                }
            }

            @Override
            public void onFail() {
                // On failure a retry dialog is shown; its confirm button re-enters this method
                // with the same activity and callbackId, so each retry starts a fresh
                // FaceCheckLogic, while cancel sends nothing back to callbackId.
                AuthenticationResponseDialog errorDialog = new AuthenticationResponseDialog(
                        activity,
                        false, activity.getResources().getString(R.string.facecheck_scanfail_title),
                        activity.getResources().getString(R.string.facecheck_scanfail_content),
                        activity.getResources().getString(R.string.facecheck_retry),
                        new AuthenticationResponseDialog.OnDialogClickListener() {
                            @Override
                            public void doOk() {
                                fetchFaceImageDataExcutor(activity, callbackId);
                                Log.d(TAG, "fetchFaceImageDataExcutor: doOk()");
                            }

                            @Override
                            public void doCancle() { //Unused
                            }

                        });
                errorDialog.setCancelable(false);
                errorDialog.show();
            }
        });
    }

    /***
     * h5校验实名认证等级并回传结果
     */

    @RouterPath("/h5OpenAuthenExcutor")
    public void h5OpenAuthenExcutor(final Activity activity, final String callbackId, final int type) {
        // Applies the same rules as AuthCheckUtil.checkAuthLevelValid, but always replies
        // {"result": valid} to callbackId, even after showing a prompt. Example: type 2 with level
        // "L2" gives false and a prompt with both flags true; a level string other than "L1" or
        // "L2", or null, passes every type.
        boolean valid = true;
        /*
         * 获取实名认证的实名信息
         */
        TNPUserNewAuditInfo auditInfo = RealNameAuthUtil.getInstance().readRealNameInfo();
        String levelStr = "L1";
        if (auditInfo != null) {
            levelStr = auditInfo.getCertLevel();
        }
        boolean isNormalAuth = "L1".equals(levelStr);
        boolean isPrimaryAuth = "L2".equals(levelStr);
        if (type == APP_LEVEL_L2 && isNormalAuth) { /*需要L2:未实名认证*/
            valid = false;
            showAuthPromptDialog(activity, false, false);
        } else if (type == APP_LEVEL_L3 && (isNormalAuth || isPrimaryAuth)) { /*需要L3:未实名认证、低级*/
            valid = false;
            showAuthPromptDialog(activity, true, isPrimaryAuth);
        }

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("result", valid);
            LocalServer.getInstance().send(callbackId, jsonObject);
        } catch (JSONException e) {
            Log.e(TAG, "onSuccess: " + e.getMessage(), e);
        }
    }

    /**
     * 弹出去认证对话框
     */
    public static void showAuthPromptDialog(Activity activity, boolean needl2, boolean isPrimmaryAuthed) {
        AuthPromptDialog promptDailog = AuthPromptDialog.newInstance(needl2, isPrimmaryAuthed);
        // The activity must be a FragmentActivity, or this cast throws ClassCastException.
        promptDailog.show(((FragmentActivity) activity).getSupportFragmentManager(), "showAuthPromptDialog");
    }
}
