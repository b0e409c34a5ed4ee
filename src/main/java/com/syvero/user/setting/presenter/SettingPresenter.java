/*
 * Carries out the settings screen's actions through the view's Context. It opens the system
 * notification settings, the feedback web page and the about screen, and it signs the user out.
 * getListData and openCommonSetting stay abstract for subclasses to provide.
 */
package com.syvero.user.setting.presenter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.syvero.network.common.ToonServiceRxWrapper;
import com.syvero.toon.R;
import com.syvero.toon.citycore.util.AppDisplayHelper;
import com.syvero.toon.common.base.IBaseView;
import com.syvero.toon.common.utils.SharedPreferencesUtil;
import com.syvero.user.common.tnp.TNPUserCommonSettingItem;
import com.syvero.user.login.view.LoginActivity;
import com.syvero.user.setting.contract.SettingContract;
import com.syvero.user.setting.view.AboutToonActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings list's actions; the rows and the common settings screen are the app's own
 * (BJSettingPresenter).
 */
public abstract class SettingPresenter implements SettingContract.Presenter {
    protected IBaseView mView;
    protected List<TNPUserCommonSettingItem> items = new ArrayList<>();

    public SettingPresenter(IBaseView view) {
        mView = view;
    }

    /** The system's notification settings of this app (its app settings before Android 8). */
    @Override
    public void openNewMessageSet() {
        String app = mView.getContext().getPackageName();
        // From API 26 the notification settings page takes the package as an extra; older systems
        // get the app details page, addressed by a URI such as "package:com.example.app".
        Intent intent = Build.VERSION.SDK_INT >= 26 ? new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, app)
                : new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + app));
        mView.getContext().startActivity(intent);
    }

    @Override
    public void openPersonalFeedback() {
        // The cast needs the view's context to be an Activity; any other Context throws
        // ClassCastException.
        Activity activity = (Activity) mView.getContext();
        AppDisplayHelper.openWebView(activity, ToonServiceRxWrapper.baseUrl() + activity.getString(R.string.feedback_url));
    }

    @Override
    public void openAboutToon() {
        mView.getContext().startActivity(new Intent(mView.getContext(), AboutToonActivity.class));
    }

    @Override
    public void userQuit() {
        SharedPreferencesUtil.getInstance().clearLogin();
        Intent intent = new Intent(mView.getContext(), LoginActivity.class);
        // CLEAR_TASK, which Android honors only together with NEW_TASK, removes the existing
        // activities so Back cannot return to the signed-in screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mView.getContext().startActivity(intent);
    }

    @Override
    public void onDestroyPresenter() {
    }
}
