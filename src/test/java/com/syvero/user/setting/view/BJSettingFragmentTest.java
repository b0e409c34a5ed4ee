/*
 * Opens SettingActivity through the router from a MainActivity and checks BJSettingFragment's
 * rows, the feedback page, cache clearing, permission-gated rows, the auth line and sign-out.
 * setUp signs in an L1 user and waits until row 1 shows the unverified label, so the auth status
 * has loaded before any test clicks. click and started turn a row tap into the intent it started.
 * clickAndAnswer feeds extra rows through the fragment's permission flow.
 */
package com.syvero.user.setting.view;

import static com.syvero.toonauth.authentication.AuthTestUser.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solbeto.router.AndroidRouter;
import com.syvero.stub.backend.AuthBackend;
import com.syvero.stub.backend.HomeBackend;
import com.syvero.stub.backend.ToonBackend;
import com.syvero.toon.MainActivity;
import com.syvero.toon.R;
import com.syvero.toon.citycore.view.WebViewActivity;
import com.syvero.toon.common.base.RxBus;
import com.syvero.toon.common.utils.SharedPreferencesUtil;
import com.syvero.toonauth.authentication.AuthTestUser;
import com.syvero.toonauth.authentication.rxevent.RefreshAuthStatueEvent;
import com.syvero.toonauth.authentication.utils.RealNameAuthUtil;
import com.syvero.toonauth.authentication.view.AuthLevelActivity;
import com.syvero.toonauth.authentication.view.AuthenticationIntroduceActivity;
import com.syvero.toonauth.authentication.view.BJAccountSettingActivity;
import com.syvero.user.common.tnp.TNPUserCommonSettingItem;
import com.syvero.user.login.view.LoginActivity;
import com.syvero.user.setting.adapter.CommonSettingItemAdapter;
import com.syvero.user.setting.presenter.BJSettingPresenter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h900dp")
public class BJSettingFragmentTest {
    private AuthBackend.User user;
    private SettingActivity activity;
    private BJSettingFragment fragment;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        user = AuthTestUser.signIn("L1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The router call starts SettingActivity from main; that intent builds the activity under
        // test, so it carries the same extras.
        AndroidRouter.open("toon", "userProvider", "/openSetting", Collections.<String, Object>singletonMap("activity", main)).call();
        activity = Robolectric.buildActivity(SettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().visible().get();
        fragment = (BJSettingFragment) activity.getSupportFragmentManager().findFragmentById(R.id.setting_content);
        list = (RecyclerView) activity.findViewById(R.id.setting_list);
        // Row 1 is the auth line; its right-hand text changes once the status request returns.
        await(() -> "未认证".equals(rightText()));
    }

    private String rightText() {
        return ((TextView) list.getChildAt(1).findViewById(R.id.setting_item_right)).getText().toString();
    }

    /**
     * Gives null when the tap starts no activity.
     */
    private Intent click(int row) {
        list.getChildAt(row).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    private String started(int row) {
        return click(row).getComponent().getClassName();
    }

    /** Clicks an extra row and answers the permission request it makes. */
    private void clickAndAnswer(TNPUserCommonSettingItem item, int result) {
        // The item is appended to the adapter's own list, so its position is the last index, which
        // is passed to onItemClick.
        CommonSettingItemAdapter adapter = ReflectionHelpers.getField(fragment, "adapter");
        adapter.getList().add(item);
        fragment.onItemClick(null, null, adapter.getItemCount() - 1, 0);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Intents started so far are dropped, so the next getNextStartedActivity sees only what
        // the answer itself started.
        shadowOf(activity).clearNextStartedActivities();
        ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false); // as the system's answer does
        // A single result answers the request, whose code and permissions are passed back as
        // recorded.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
    }

    private TNPUserCommonSettingItem item(int id, String permission, String url) {
        TNPUserCommonSettingItem item = new TNPUserCommonSettingItem();
        item.setId(id);
        item.setPermissionName(new String[]{permission});
        item.setOperatorUrl(url);
        return item;
    }

    @Test
    public void rowsOpenTheirTargets() {
        assertEquals(BJAccountSettingActivity.class.getName(), started(0));
        // Row 2 starts the system notification settings by action, not by class name.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, click(2).getAction());
        assertEquals(BJSetUpActivity.class.getName(), started(3));
        assertEquals(AboutToonActivity.class.getName(), started(5));

        ShadowLog.clear();
        // Item 13, which names no permission, is expected to ask for READ_PHONE_STATE. With no
        // operator URL, the grant must leave no AndroidRouter log.
        clickAndAnswer(item(13, null, null), PackageManager.PERMISSION_GRANTED);
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(ShadowLog.getLogsForTag("AndroidRouter").isEmpty());
    }

    @Test
    public void feedbackPageIsTheBackEndsFormWhichKeepsAFilledPost() throws Exception {
        String page = click(4).getStringExtra(WebViewActivity.EXTRA_URL);
        // Row 4 opens the backend's own feedback form.
        assertEquals(ToonBackend.start().url() + "/h5/feedback", page);
        assertTrue(AuthTestUser.page(page, null).contains("<form method=\"post\">"));
        // Only entries added after this count are compared, so feedback kept from other tests does
        // not matter.
        int kept = HomeBackend.FEEDBACK.size();
        // "content=+" posts a single space. It is refused with a prompt to fill in content and is
        // not kept, which the one-entry sublist below confirms.
        assertTrue(AuthTestUser.page(page, "content=+").contains("请填写反馈内容"));
        assertTrue(AuthTestUser.page(page, "content=" + URLEncoder.encode("页面打不开", "UTF-8")).contains("感谢您的反馈"));
        assertEquals(Collections.singletonList("页面打不开"), HomeBackend.FEEDBACK.subList(kept, HomeBackend.FEEDBACK.size()));
    }

    @Test
    public void commonSettingEmptiesTheCacheAndTellsWhatItFreed() throws Exception {
        // A 2048-byte file gives the freed size a known value.
        Files.write(new File(activity.getCacheDir(), "page.html").toPath(), new byte[2048]);
        BJSetUpActivity common = Robolectric.buildActivity(BJSetUpActivity.class, click(3)).setup().visible().get();
        View row = ((RecyclerView) common.findViewById(R.id.setting_list)).getChildAt(0);
        row.performClick();
        // Running the main looper lets the clearing and its toast complete.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("已清除缓存 " + Formatter.formatFileSize(common, 2048), ShadowToast.getTextOfLatestToast());
        assertEquals(0, common.getCacheDir().list().length);
        // After clearing, the row shows the formatted size of zero bytes.
        assertEquals(Formatter.formatFileSize(common, 0), ((TextView) row.findViewById(R.id.setting_item_right)).getText().toString());
    }

    @Test
    public void aGrantRunsTheRowItWasAskedFor() {
        // Item 13 is denied, then item 20 asks for CAMERA and is granted. The SettingActivity its
        // operator URL starts shows that the grant ran item 20, not the earlier denied row.
        clickAndAnswer(item(13, null, null), PackageManager.PERMISSION_DENIED);
        clickAndAnswer(item(20, Manifest.permission.CAMERA, "toon://userProvider/openSetting"), PackageManager.PERMISSION_GRANTED);
        assertEquals(SettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void authLineShowsTheLevelAndOpensItsPage() throws Exception {
        assertEquals(AuthenticationIntroduceActivity.class.getName(), started(1));
        // Status "2" puts the user under review, and the event makes the app reload the status.
        // The next tap starts nothing and shows a toast instead.
        user.certIdentyStatus = "2";
        RxBus.getInstance().send(new RefreshAuthStatueEvent());
        await(() -> "2".equals(RealNameAuthUtil.getInstance().readRealNameStatus().getCertIdentyStatus()));
        assertNull(click(1));
        assertEquals("您的实名认证正在审核中", ShadowToast.getTextOfLatestToast());
        // Level L3 turns the line to verified, and a tap then opens AuthLevelActivity.
        user.certLevel = "L3";
        RxBus.getInstance().send(new RefreshAuthStatueEvent());
        await(() -> "已认证".equals(rightText()));
        assertEquals(AuthLevelActivity.class.getName(), started(1));
        BJSettingPresenter presenter = ReflectionHelpers.getField(fragment, "mPresenter");
        activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow(); // closed: hears no more events
        assertTrue(ReflectionHelpers.<rx.subscriptions.CompositeSubscription>getField(presenter, "mSubscription").isUnsubscribed());
    }

    @Test
    public void signOutAsksFirstThenGoesBackToLogin() {
        // The sign-out button opens a popup; option 1 closes it and keeps the user signed in.
        activity.findViewById(R.id.rl_again_enter).performClick();
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.rv_option_1).performClick();
        assertFalse(popup.isShowing());
        assertEquals(user.userId, SharedPreferencesUtil.getInstance().getUserId());

        activity.findViewById(R.id.rl_again_enter).performClick();
        // Option 2 clears the user id and the stored real-name status, then returns to
        // LoginActivity.
        shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rv_option_2).performClick();
        assertEquals("", SharedPreferencesUtil.getInstance().getUserId());
        assertNull(RealNameAuthUtil.getInstance().readRealNameStatus());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
