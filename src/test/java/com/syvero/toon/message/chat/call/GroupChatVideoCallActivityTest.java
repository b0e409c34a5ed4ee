/*
 * Runs the group call screen from start to end under Robolectric, with HAN and LUCY played by
 * relay logins and by engines of their own. setUp loads the group into GroupEndpoints, stores the
 * member feeds and the user id, grants permissions and reports a connected network. It also routes
 * RxJava's computation scheduler to a TestScheduler, so timed work moves only when a test advances
 * it. The screen is only ever reached through started intents, so run and started pump the main
 * looper and build or re-deliver GroupChatVideoCallActivity for each one. Each test then compares
 * the got, saw and records lists and the tile texts against exact expected lists. tearDown
 * destroys a live screen, leaves both channels, unsubscribes and logs the members out.
 */
package com.syvero.toon.message.chat.call;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syvero.stub.backend.GroupEndpoints;
import com.syvero.toon.common.base.RxBus;
import com.syvero.toon.message.chat.model.ChatModel;
import com.syvero.toon.message.chat.utils.ChatStatusEvent;
import com.syvero.toon.message.chat.utils.MessageSender;
import com.syvero.toon.message.chat.view.ChatActivity;
import com.syvero.toon.message.chat.view.ChatSelectGroupMembersActivity;
import com.syvero.toon.message.chat.view.VideoChatFloatView;
import com.syvero.toon.message.utils.SharedPreferencesUtils;
import com.toon.im.R;
import com.toon.tnim.IMRelay;
import com.toon.tnim.body.CommonBody;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.internal.RtcEngineImpl;
import rx.Subscription;
import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

/**
 * This app is c_1001 (李雷) in group g_9 with c_5005 (韩梅梅) and c_6006 (Lucy); the test plays those two
 * through the IM relay and RTC engines of their own.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupChatVideoCallActivityTest {
    /**
     * ME's userId is 1001, and the tests expect the members' engines to report this app joining
     * and leaving with uid 1001.
     */
    private static final String ME = "c_1001", HAN = "c_5005", LUCY = "c_6006", GROUP = "g_9";
    /** the commands the members got, as "member cmd" */
    private final List<String> got = new ArrayList<>();
    /** what the members' engines saw */
    private final List<String> saw = new ArrayList<>();
    /** the call's chat status lines */
    private final List<String> records = new ArrayList<>();
    /**
     * Once setUp installs the hook, every request for the computation scheduler gets this clock,
     * so the call timer ticks only on clock.advanceTimeBy.
     */
    private final TestScheduler clock = new TestScheduler();
    /**
     * Set from ext.channelId by every command a member receives, so it holds the channel of the
     * latest one; the busy test relies on this.
     */
    private String channel;
    private Application app;
    /**
     * Created in setUp by member(); tests join them to the call's channel to act as answering
     * members.
     */
    private RtcEngineImpl han, lucy;
    /**
     * Kept so tearDown can unsubscribe; the RxBus is shared, so the subscription would otherwise
     * outlive the test.
     */
    private Subscription bus;
    /**
     * Null until started() sees an intent for GroupChatVideoCallActivity; it is replaced only
     * after the previous screen is destroyed.
     */
    private ActivityController<GroupChatVideoCallActivity> screen;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Includes the app's own feed c_1001, so ME's tile appears too; the tests expect it last.
        JsonArray group = JsonParser.parseString("[{'feedId':'c_1001','title':'李雷','userId':'1001'},"
                + "{'feedId':'c_5005','title':'韩梅梅','userId':'5005'},{'feedId':'c_6006','title':'Lucy','userId':'6006'}]")
                .getAsJsonArray();
        GroupEndpoints.GROUPS.put(GROUP, group);
        SharedPreferences.Editor known = app.getSharedPreferences("feeds", Context.MODE_PRIVATE).edit();
        for (int i = 0; i < group.size(); i++) {
            JsonObject feed = group.get(i).getAsJsonObject();
            known.putString(feed.get("feedId").getAsString(), feed.toString());
        }
        // commit writes synchronously, so the feeds are stored before any screen reads them.
        known.commit();
        // The user id matches ME's userId, which the members' engines then see as the joining uid.
        app.getSharedPreferences("toon_user_data", Context.MODE_PRIVATE).edit().putString("userId", "1001").commit();
        // Granted for every test; deniedMicrophoneAndCameraEndTheCallOnce revokes two of them
        // before calling.
        shadowOf(app).grantPermissions(RECORD_AUDIO, CAMERA, WRITE_EXTERNAL_STORAGE);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        // The hook is cleared again by RxJavaHooks.reset in tearDown.
        RxJavaHooks.setOnComputationScheduler(s -> clock);
        ChatModel.VideoCallBundleOperation.listen();
        // Collects the text of each ChatStatusEvent, so tests can check the status lines posted
        // when a call starts and ends.
        bus = RxBus.getInstance().toObservable(ChatStatusEvent.class).subscribe(e -> records.add(e.getChatStatusTxt()));
        han = member(HAN);
        lucy = member(LUCY);
    }

    /**
     * Logs the feed into the relay and returns an engine for the same feed; together they record
     * what this member receives and what it sees.
     */
    private RtcEngineImpl member(String feed) {
        IMRelay.login(feed, m -> {
            try {
                // Every message is read as a text body holding JSON with cmd and ext.channelId;
                // anything else fails through the AssertionError below.
                JSONObject json = new JSONObject(((CommonBody.TextBody) m.getMsgBody()).getText());
                got.add(feed + " " + json.getInt("cmd"));
                channel = json.getJSONObject("ext").getString("channelId");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // Each callback appends a line of the form "feed event value": joined and left carry the
        // remote uid, and the mute lines carry the muted flag.
        return new RtcEngineImpl(app, feed, new IRtcEngineEventHandler() {
            @Override
            public void onUserJoined(int uid, int elapsed) {
                saw.add(feed + " joined " + uid);
            }

            @Override
            public void onUserOffline(int uid, int reason) {
                saw.add(feed + " left " + uid);
            }

            @Override
            public void onUserMuteAudio(int uid, boolean muted) {
                saw.add(feed + " audio muted " + muted);
            }

            @Override
            public void onUserMuteVideo(int uid, boolean muted) {
                saw.add(feed + " video muted " + muted);
            }
        });
    }

    @After
    public void tearDown() {
        // Restores the default computation scheduler, so this test's clock does not reach the next
        // test.
        RxJavaHooks.reset();
        // started() may already have destroyed a finished screen; only a screen that is still
        // alive is driven through pause, stop and destroy.
        if (screen != null && !screen.get().isDestroyed()) {
            screen.pause().stop().destroy();
        }
        han.leaveChannel();
        lucy.leaveChannel();
        bus.unsubscribe();
        // Ends both relay logins, so the next test's member() calls log in afresh.
        IMRelay.logout(HAN);
        IMRelay.logout(LUCY);
    }

    /** runs what is due on the main thread within the time; a group call screen started meanwhile gets its intent */
    private void run(long millis) {
        // started() runs before the wait, for intents left by the previous step, and again after
        // it, for intents posted by delayed work.
        started();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
        started();
    }

    private void started() {
        shadowOf(getMainLooper()).idle();
        // A finishing screen is destroyed first, so a later group call intent builds a new screen
        // instead of going to onNewIntent of the finishing one.
        if (screen != null && screen.get().isFinishing() && !screen.get().isDestroyed()) {
            screen.pause().stop().destroy();
        }
        // Drains every started intent and idles the main looper after each, so work the new screen
        // posts runs before the next intent is handled.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; shadowOf(getMainLooper()).idle()) {
            if (!new ComponentName(app, GroupChatVideoCallActivity.class).equals(next.getComponent())) {
                // Other activities are skipped; only the call screen is built here.
                continue; // the picker, or the permission request
            }
            // The first call, or a call after the last screen was destroyed, builds a new screen;
            // while a screen is alive the intent goes to onNewIntent.
            if (screen == null || screen.get().isDestroyed()) {
                screen = Robolectric.buildActivity(GroupChatVideoCallActivity.class, next).setup();
            } else {
                screen.newIntent(next);
            }
        }
    }

    /**
     * Sends from the given member to GROUP with chat type 53; the body is {cmd, version, ext},
     * with ext as raw JSON. run(0) lets the screen react before the caller asserts.
     */
    private void memberSends(String from, int cmd, String ext) {
        MessageSender sender = new MessageSender();
        sender.setSendInfo(53, from, GROUP);
        sender.sendCallVideo("{\"cmd\":" + cmd + ",\"version\":\"1.0\",\"ext\":" + ext + "}", "");
        run(0);
    }

    /**
     * Opens a group call started by ME on channel g_9_1, with HAN, LUCY and ME listed. screen
     * stays null until run(100) delivers the started intent.
     */
    private GroupChatVideoCallActivity call(boolean video) {
        ChatModel.VideoCallBundleOperation.openGroup(app, video ? ConstantCall.CallOperation.CONF_INITIATE_VIDEO_CALL
                : ConstantCall.CallOperation.CONF_INITIATE_AUDIO_CALL, ME, GROUP, ME, "g_9_1", new ArrayList<>(asList(HAN, LUCY, ME)));
        run(100);
        return screen.get();
    }

    private String text(int id) {
        return ((TextView) screen.get().findViewById(id)).getText().toString();
    }

    private void click(int id) {
        screen.get().findViewById(id).performClick();
        run(0);
    }

    /** each tile: name and state */
    private List<String> tiles() {
        // Reads the tiles in grid order; the tests expect the called members in call-list order
        // and ME last.
        ViewGroup grid = screen.get().findViewById(R.id.grid_video_view_container);
        List<String> tiles = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View tile = grid.getChildAt(i);
            tiles.add(((TextView) tile.findViewById(R.id.tv_tile_name)).getText() + " "
                    + ((TextView) tile.findViewById(R.id.tv_tile_state)).getText());
        }
        return tiles;
    }

    /**
     * Presses the positive button of the newest dialog, which is the hang-up confirmation in the
     * in-call test.
     */
    private void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        run(0);
    }

    @Test
    public void pickedMembersAreCalledOneAnswersOneRejectsThenTheLastLeaves() {
        // Chat type 53 and talker GROUP open the group chat; its call button then starts
        // GroupCallStartActivity.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent()
                .putExtra("myFeedId", ME).putExtra("talker", GROUP).putExtra("chatType", 53)).setup().get();
        chat.findViewById(R.id.chat_voice_call).performClick();
        GroupCallStartActivity starter = Robolectric.buildActivity(GroupCallStartActivity.class,
                shadowOf(chat).getNextStartedActivity()).setup().get();
        // The starter asks the member picker for a result; the test answers it directly with HAN
        // and LUCY picked.
        ShadowActivity.IntentForResult pick = shadowOf(starter).getNextStartedActivityForResult();
        assertEquals(ChatSelectGroupMembersActivity.class.getName(), pick.intent.getComponent().getClassName());
        shadowOf(starter).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("feeds", new ArrayList<>(asList(HAN, LUCY))));
        // The 100 ms let the starter's call intent reach started(), which builds the call screen
        // read below.
        run(100);
        GroupChatVideoCallActivity a = screen.get();
        // Each picked member gets command 151 exactly once, and no command goes to ME.
        assertEquals(asList(HAN + " 151", LUCY + " 151"), got);
        assertEquals(asList("李雷发起了多人通话"), records);
        // Both called members show the waiting state, and ME's own tile has an empty state.
        assertEquals(asList("韩梅梅 等待对方接听…", "Lucy 等待对方接听…", "李雷 "), tiles());

        // HAN joins with uid 5005 on the channel carried by the command HAN received.
        han.joinChannel(null, channel, "", 5005);
        run(0);
        // The clock moves 5 seconds and the run(0) after it lets the tick reach the view, so the
        // timer reads 00:05.
        clock.advanceTimeBy(5, TimeUnit.SECONDS);
        run(0);
        assertEquals("00:05", text(R.id.tv_group_chat_time));
        assertEquals(asList(HAN + " joined 1001"), saw);
        // LUCY's command 153 marks LUCY's tile as left, while HAN, who joined, shows an empty
        // state.
        memberSends(LUCY, 153, "{\"channelId\":\"" + channel + "\"}");
        assertEquals(asList("韩梅梅 ", "Lucy 已离开", "李雷 "), tiles());

        // With HAN gone no member remains, so the screen shows the everyone-left toast; after 3000
        // ms of looper time it is finishing and the end line has been added.
        han.leaveChannel();
        run(0);
        assertEquals("韩梅梅 已离开", tiles().get(0));
        assertEquals("会议参与者都已离开，会议结束", ShadowToast.getTextOfLatestToast());
        run(3000);
        assertTrue(a.isFinishing());
        assertEquals(asList("李雷发起了多人通话", "多人通话已结束"), records);
    }

    @Test
    public void inCallControlsMiniWindowAndTheInitiatorEndsTheCall() {
        GroupChatVideoCallActivity a = call(true);
        // Video is enabled before joining, so HAN's tile, which is first in the grid, shows its
        // video frame.
        han.enableVideo();
        han.joinChannel(null, channel, "", 5005);
        run(0);
        assertEquals(View.VISIBLE, ((ViewGroup) a.findViewById(R.id.grid_video_view_container)).getChildAt(0)
                .findViewById(R.id.fl_tile_video).getVisibility());

        // After the camera is switched, the stored group camera id is 0.
        click(R.id.iv_switch_camera_facing);
        assertEquals(0, SharedPreferencesUtils.getInstance().getGroupCameraId());
        // Mute and camera-off both change their labels, and HAN's engine sees each of them as a
        // remote mute event.
        click(R.id.ll_mute);
        assertEquals("取消静音", text(R.id.tv_mute));
        click(R.id.ll_voice_switch_camera);
        assertEquals("打开摄像头", text(R.id.tv_voice_switch_camera));
        assertEquals(asList(HAN + " joined 1001", HAN + " audio muted true", HAN + " video muted true"), saw);
        // The hands-free button toggles: after the first click the label reads as asserted, and
        // after the second the AudioManager reports the speakerphone on.
        click(R.id.ll_voice_hand_free);
        assertEquals("免提", text(R.id.tv_voice_hand_free));
        click(R.id.ll_voice_hand_free);
        assertTrue(((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn());

        // With overlay drawing allowed, minimizing moves the task back and adds a
        // VideoChatFloatView as the newest window.
        ShadowSettings.setCanDrawOverlays(true);
        click(R.id.to_mini);
        assertTrue(shadowOf(a).isTaskMovedToBack());
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        assertTrue(windows.getViews().get(windows.getViews().size() - 1) instanceof VideoChatFloatView);

        click(R.id.btn_voice_hang_up);
        // After confirming, each member has got 155 following its earlier 150.
        confirm();
        assertEquals(asList(HAN + " 150", LUCY + " 150", HAN + " 155", LUCY + " 155"), got);
        // 2000 ms of looper time destroy the screen; the next run removes the floating window, and
        // HAN's engine records this app leaving.
        run(2000);
        assertTrue(a.isDestroyed());
        run(0);
        assertFalse(windows.getViews().stream().anyMatch(v -> v instanceof VideoChatFloatView));
        assertEquals(HAN + " left 1001", saw.get(saw.size() - 1));
    }

    @Test
    public void invitedThroughTheRelayAnswerAndOnlyThisCallsEndClosesIt() {
        // HAN is in g_9_2 before inviting, so this app's join is seen as soon as it answers.
        han.joinChannel(null, "g_9_2", "", 5005);
        // The 150 lists c_1001 among feedIds, so the relay send opens the ringing screen with HAN
        // as initiator and LUCY among the others.
        memberSends(HAN, 150, "{\"feedIds\":[\"c_5005\",\"c_6006\",\"c_1001\"],\"channelId\":\"g_9_2\"}");
        GroupChatVideoCallActivity a = screen.get();
        assertEquals("韩梅梅", text(R.id.conf_initiator_info_title));
        ViewGroup others = a.findViewById(R.id.grid_conf_member_container);
        assertEquals("Lucy", ((TextView) others.getChildAt(0).findViewById(R.id.txt_name)).getText().toString());
        run(100);
        // Answering shows the full call background and joins HAN's channel. Each member gets 152,
        // after LUCY's copy of HAN's group invite.
        click(R.id.iv_ringing_answer);
        assertEquals(View.VISIBLE, a.findViewById(R.id.conf_full_background).getVisibility());
        assertEquals(asList(HAN + " joined 1001"), saw);
        assertEquals(asList(LUCY + " 150", HAN + " 152", LUCY + " 152"), got);
        assertEquals(asList("韩梅梅 ", "Lucy 等待对方接听…", "李雷 "), tiles());

        // A 155 naming another channel leaves this call running; only the one naming g_9_2
        // finishes it, with the initiator-ended toast and the end status line.
        memberSends(HAN, 155, "{\"channelId\":\"g_9_0\"}");
        assertFalse(a.isFinishing());
        memberSends(HAN, 155, "{\"channelId\":\"g_9_2\"}");
        assertTrue(a.isFinishing());
        assertEquals("发起人已结束多人通话", ShadowToast.getTextOfLatestToast());
        assertEquals(asList("韩梅梅发起了多人通话", "多人通话已结束"), records);
    }

    @Test
    public void anInviteOfOtherMembersDoesNotRingHere() {
        // The feedIds lack c_1001, so no screen opens, while LUCY still gets the group send.
        memberSends(HAN, 150, "{\"feedIds\":[\"c_5005\",\"c_6006\"],\"channelId\":\"g_9_3\"}");
        assertNull(screen);
        assertEquals(asList(LUCY + " 150"), got);
    }

    @Test
    public void busyMembersLeaveAndCallsDuringTheCallAreAnsweredBusy() {
        GroupChatVideoCallActivity a = call(true);
        // HAN's 105 for g_9_1 turns HAN's tile to the busy state.
        memberSends(HAN, 105, "{\"channelId\":\"g_9_1\"}");
        assertEquals(asList("韩梅梅 对方忙线中", "Lucy 等待对方接听…", "李雷 "), tiles());
        // c_3003 calls ME directly with chat type 52 and cmd 100 during the group call, and gets
        // back exactly one 105 with no ext.
        List<String> third = new ArrayList<>();
        IMRelay.login("c_3003", m -> third.add(((CommonBody.TextBody) m.getMsgBody()).getText()));
        MessageSender caller = new MessageSender();
        caller.setSendInfo(52, "c_3003", ME);
        caller.sendCallVideo("{\"cmd\":100,\"version\":\"1.0\"}", "");
        // LUCY's invite to g_9_4 reaches HAN as 150; the screen then sends 105 to both members,
        // carrying g_9_4, as the final channel value shows.
        memberSends(LUCY, 150, "{\"feedIds\":[\"c_6006\",\"c_1001\"],\"channelId\":\"g_9_4\"}");
        IMRelay.logout("c_3003");
        assertEquals(asList("{\"cmd\":105,\"version\":\"1.0\"}"), third);
        assertEquals(asList(HAN + " 150", LUCY + " 150", LUCY + " 105", HAN + " 150", HAN + " 105", LUCY + " 105"), got);
        assertEquals("g_9_4", channel);
        // With LUCY, the last waiting member, also answering 105, 3000 ms of looper time finish
        // the screen.
        memberSends(LUCY, 105, "{\"channelId\":\"g_9_1\"}");
        run(3000);
        assertTrue(a.isFinishing());
    }

    @Test
    public void deniedMicrophoneAndCameraEndTheCallOnce() {
        // Microphone and camera are revoked before an audio call, so the screen asks for
        // permissions.
        shadowOf(app).denyPermissions(RECORD_AUDIO, CAMERA);
        GroupChatVideoCallActivity a = call(false);
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        // The permission result is handed in directly: two denied entries and one granted.
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        run(0);
        assertTrue(a.isFinishing());
        // Only 155 reaches the members, once each; no 150 invite went out before the permissions
        // were answered.
        assertEquals(asList(HAN + " 155", LUCY + " 155"), got);
    }
}
