/*
 * Drives the call screen end to end and fakes time on two fronts. RxJava's computation and IO
 * schedulers are replaced with one TestScheduler, and the main looper is idled for set spans;
 * seconds moves both together. Every step ends in run, whose started helper builds the call screen
 * or passes it new intents. Results are read from four places: the numbers the peer receives, the
 * events its engine reports, the screen's state and the newest call_msg row. Going by the asserted
 * lists, starting a video call sends 100 and an audio call 101.
 */
package com.syvero.toon.message.chat.call;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.syvero.toon.message.chat.model.ChatModel;
import com.syvero.toon.message.chat.utils.ChatVideoMsgDBHelper;
import com.syvero.toon.message.chat.utils.MessageSender;
import com.syvero.toon.message.chat.view.ChatActivity;
import com.syvero.toon.message.utils.SharedPreferencesUtils;
import com.toon.im.R;
import com.toon.tnim.IMRelay;
import com.toon.tnim.body.CommonBody;
import com.toon.tnim.util.ChatUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.internal.RtcEngineImpl;
import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

/** This app is feed c_1001 (user 1001); the test plays the peer c_2002 through the IM relay and an RTC engine of its own. */
@RunWith(RobolectricTestRunner.class)
public class ChatVideoCallActivityTest {
    private static final String ME = "c_1001", PEER = "c_2002";
    /**
     * Holds the number parsed from each text the peer receives, which is the cmd of each call
     * signal the app sends, in arrival order.
     */
    private final List<Integer> peerGot = new ArrayList<>();
    /**
     * Records what the peer's engine reports about other uids: joins, departures and video
     * toggles.
     */
    private final List<String> peerSaw = new ArrayList<>();
    /**
     * Both RxJava hooks return this scheduler, so delays and intervals scheduled on them move only
     * when it is advanced.
     */
    private final TestScheduler clock = new TestScheduler();
    private Application app;
    private RtcEngineImpl peer;
    /**
     * Stays null until the app starts a call screen, and is rebuilt by started once the previous
     * screen is destroyed.
     */
    private ActivityController<ChatVideoCallActivity> screen;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // User id 1001 ties the app to c_1001. The feeds file holds both feeds' JSON records,
        // which supply the titles shown on the screen.
        app.getSharedPreferences("toon_user_data", Context.MODE_PRIVATE).edit().putString("userId", "1001").commit();
        app.getSharedPreferences("feeds", Context.MODE_PRIVATE).edit()
                .putString(ME, "{\"feedId\":\"c_1001\",\"title\":\"李雷\",\"userId\":\"1001\"}")
                .putString(PEER, "{\"feedId\":\"c_2002\",\"title\":\"韩梅梅\",\"userId\":\"2002\"}").commit();
        // Recording, camera and storage permissions are granted up front; one test blocks
        // recording through AppOps instead.
        shadowOf(app).grantPermissions(RECORD_AUDIO, CAMERA, WRITE_EXTERNAL_STORAGE);
        // The app sees a connected Wi-Fi network.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        // Undone by RxJavaHooks.reset in tearDown, so later tests get the real schedulers back.
        RxJavaHooks.setOnComputationScheduler(s -> clock);
        RxJavaHooks.setOnIOScheduler(s -> clock);
        // Registers for incoming call signals, which start the call screen on their own, as the
        // incoming-call test relies on.
        ChatModel.VideoCallBundleOperation.listen();
        // replaceAll matches a run of non-digits, the first run of digits and everything after it,
        // then keeps only those digits. For example, {"cmd":101,"version":"1.0"} becomes 101.
        IMRelay.login(PEER, m -> peerGot.add(Integer.valueOf(
                ((CommonBody.TextBody) m.getMsgBody()).getText().replaceAll("\\D+(\\d+).*", "$1"))));
        peer = new RtcEngineImpl(app, "peer", new IRtcEngineEventHandler() {
            @Override
            public void onUserJoined(int uid, int elapsed) {
                peerSaw.add("joined " + uid);
            }

            @Override
            public void onUserOffline(int uid, int reason) {
                peerSaw.add("left " + uid);
            }

            @Override
            public void onUserEnableVideo(int uid, boolean enabled) {
                peerSaw.add("video " + enabled);
            }
        });
    }

    @After
    public void tearDown() {
        // The hooks are reset first. A call screen that is still alive is then taken down through
        // pause, stop and destroy, and both feeds are logged out of the relay.
        RxJavaHooks.reset();
        peer.leaveChannel();
        if (screen != null && !screen.get().isDestroyed()) {
            screen.pause().stop().destroy();
        }
        IMRelay.logout(ME);
        IMRelay.logout(PEER);
    }

    /** runs what is due on the main thread within the time; a call screen started meanwhile gets its intent */
    private void run(long millis) {
        // started runs both before and after idling, so it handles intents already queued as well
        // as those sent by delayed tasks.
        started();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
        started();
    }

    private void started() {
        // A finished screen is destroyed first. That lets the next call intent build a fresh
        // screen instead of reaching a dying one.
        shadowOf(getMainLooper()).idle();
        if (screen != null && screen.get().isFinishing() && !screen.get().isDestroyed()) {
            screen.pause().stop().destroy();
        }
        // Drains every queued intent and idles after each, so tasks it posts run before the next
        // intent is taken. With no screen, or only a destroyed one, a new screen is built;
        // otherwise the intent goes to the live screen through newIntent.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; shadowOf(getMainLooper()).idle()) {
            if (screen == null || screen.get().isDestroyed()) {
                screen = Robolectric.buildActivity(ChatVideoCallActivity.class, next).setup();
            } else {
                screen.newIntent(next);
            }
        }
    }

    /** lets the seconds pass, for the call's clocks too */
    private void seconds(int n) {
        for (int i = 0; i < n; i++) {
            // The RxJava clock moves first, then the looper runs a second, so both kinds of timer
            // tick in step; for example, seconds(65) leaves the call timer at 01:05.
            clock.advanceTimeBy(1, TimeUnit.SECONDS);
            run(1000);
        }
    }

    private ChatVideoCallActivity call(boolean video) {
        // Starts an outgoing call from ME to PEER. run(100) lets the screen come up, and
        // screen.get() throws if none was started.
        ChatModel.VideoCallBundleOperation.open(app, video ? ConstantCall.CallOperation.INITIATE_VIDEO_CALL
                : ConstantCall.CallOperation.INITIATE_AUDIO_CALL, ME, PEER);
        run(100);
        return screen.get();
    }

    private void peerSends(int cmd) {
        MessageSender sender = new MessageSender();
        // The signal goes from PEER to ME on chat type 52, in the same JSON form the app's signals
        // take.
        sender.setSendInfo(52, PEER, ME);
        sender.sendCallVideo("{\"cmd\":" + cmd + ",\"version\":\"1.0\"}", "");
        run(0);
    }

    private void peerJoins(boolean video) {
        if (video) {
            peer.enableVideo();
        }
        // Joins the chat session of type 52 between PEER and ME as uid 2002. Video is turned on
        // before joining when asked; the app's own side shows up to the peer as uid 1001.
        peer.joinChannel(null, ChatUtil.getSession(52, PEER, ME), "", 2002);
        run(0);
    }

    private void click(int id) {
        screen.get().findViewById(id).performClick();
        run(0);
    }

    /** the newest call record of this side: status and text */
    private String record() {
        // Rows are filtered to ME and sorted by _id descending, so the first row is the newest.
        // With no row for ME the read below throws and fails the test.
        Cursor c = ChatVideoMsgDBHelper.getInstance().getReadableDatabase().rawQuery(
                "SELECT status, text FROM call_msg WHERE my_feed_id = ? ORDER BY _id DESC", new String[]{ME});
        c.moveToFirst();
        String record = c.getInt(0) + " " + c.getString(1);
        c.close();
        return record;
    }

    @Test
    public void callAnsweredTimedAndHungUpIsRecorded() {
        // For an outgoing audio call, the peer gets 101 at once. After the peer joins and answers
        // with 103, the call is IN_CALL, and 65 seconds later the timer shows 01:05.
        ChatVideoCallActivity a = call(false);
        assertEquals("韩梅梅", ((TextView) a.findViewById(R.id.tv_audio_peer_name)).getText().toString());
        assertEquals(asList(101), peerGot);
        peerJoins(false);
        peerSends(103);
        assertEquals(ConstantCall.CallStatus.IN_CALL, a.getCallStatus());
        assertEquals(asList("joined 1001"), peerSaw);
        seconds(65);
        assertEquals("01:05", ((TextView) a.findViewById(R.id.tv_video_in_call_time)).getText().toString());

        // Hanging up records status 9 with the duration, sends 102 and leaves the channel. The
        // screen finishes only after a delay, which is why run(2000) comes before the finish
        // check.
        click(R.id.btn_voice_hang_up);
        assertEquals("9 通话时长 01:05", record());
        run(2000);
        assertTrue(a.isFinishing());
        assertEquals(asList(101, 102), peerGot);
        assertEquals(asList("joined 1001", "left 1001"), peerSaw);
    }

    @Test
    public void incomingCallAnsweredAndEndedByThePeerIsRecorded() {
        // The peer joins and sends 101 with no screen open. The listener alone brings the screen
        // up in INCOMING state, and answering sends 103 and joins the channel.
        peerJoins(false);
        peerSends(101);
        ChatVideoCallActivity a = screen.get();
        assertEquals(ConstantCall.CallStatus.INCOMING, a.getCallStatus());
        run(100);
        click(R.id.iv_ringing_answer);
        assertEquals(asList(103), peerGot);
        assertEquals(asList("joined 1001"), peerSaw);
        seconds(3);
        // When the peer leaves after 3 seconds, the call is recorded with status 8 and its
        // duration, and the screen finishes.
        peer.leaveChannel();
        run(0);
        assertEquals("8 通话时长 00:03", record());
        assertTrue(a.isFinishing());
    }

    @Test
    public void calledFromTheChatScreenAnsweredWhileAThirdCallerIsToldItIsBusy() {
        List<String> third = new ArrayList<>();
        // A third feed logs in and keeps the raw texts it receives. The call here starts from the
        // chat screen's video-call button rather than from call().
        IMRelay.login("c_3003", m -> third.add(((CommonBody.TextBody) m.getMsgBody()).getText()));
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent()
                .putExtra("myFeedId", ME).putExtra("talker", PEER).putExtra("chatType", 52)).setup().get();
        chat.findViewById(R.id.chat_video_call).performClick();
        run(100);
        ChatVideoCallActivity a = screen.get();
        peerJoins(true);
        peerSends(103);
        assertEquals(ConstantCall.CallStatus.IN_CALL, a.getCallStatus());

        // While IN_CALL, a 101 from the third feed is answered with 105, and the screen keeps PEER
        // as its talker. Ending the call leaves the peer with 100 and then 102.
        MessageSender caller = new MessageSender();
        caller.setSendInfo(52, "c_3003", ME);
        caller.sendCallVideo("{\"cmd\":101,\"version\":\"1.0\"}", "");
        run(0);
        assertEquals(asList("{\"cmd\":105,\"version\":\"1.0\"}"), third);
        assertEquals(PEER, screen.get().getTalker());
        click(R.id.btn_end_call);
        assertEquals(asList(100, 102), peerGot);
        IMRelay.logout("c_3003");
    }

    @Test
    public void peerRejectsIsBusyOrNobodyAnswers() {
        ChatVideoCallActivity a = call(true);
        // A 104 reply records status 2 and a 105 reply records status 4. Each screen finishes
        // within 2 seconds.
        peerSends(104);
        assertEquals("2 对方已拒绝", record());
        run(2000);
        assertTrue(a.isFinishing());

        a = call(true);
        peerSends(105);
        assertEquals("4 对方忙线中", record());
        run(2000);
        assertTrue(a.isFinishing());

        // An unanswered audio call shows the try-later toast at 30 seconds and ends at 60 seconds
        // with status 3. At that point the peer holds one signal per call started plus the final
        // 102.
        a = call(false);
        run(30000);
        assertEquals("对方暂时无法接听，建议稍后再拨", ShadowToast.getTextOfLatestToast());
        run(30000);
        assertEquals("3 对方无应答", record());
        assertTrue(a.isFinishing());
        assertEquals(asList(100, 100, 101, 102), peerGot);

        // A 100 from the peer once no call is running is recorded with status 3 and the cancelled
        // text.
        peerSends(100);
        run(60000);
        assertEquals("3 对方已取消", record());
        assertTrue(screen.get().isFinishing());

        a = call(true);
        a.onBackPressed(); // back while it rings hangs up this side too
        run(0);
        assertTrue(a.isFinishing());
    }

    @Test
    public void blockedMicrophoneEndsTheCallBeforeItStarts() {
        // The recording permission stays granted while AppOps ignores recording. The video call
        // finishes within a second, and the peer receives only 102.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_RECORD_AUDIO, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        ChatVideoCallActivity a = call(true);
        run(1000);
        assertTrue(a.isFinishing());
        assertEquals(asList(102), peerGot);
    }

    @Test
    public void inVideoCallSwitchCameraHideOwnVideoGoToAudioMuteAndSpeaker() {
        ChatVideoCallActivity a = call(true);
        peerJoins(true);
        peerSends(103);
        // run(3000) lets the answered video call settle before its controls are used.
        run(3000);
        // Switching the camera stores camera id 0.
        click(R.id.btn_switch_camera);
        assertEquals(0, SharedPreferencesUtils.getInstance().getCameraId());
        // Tapping the small view, then muting local video, hides the view in the large container
        // and shows the one in the small container.
        click(R.id.video_view_container_small);
        click(R.id.iv_local_video_mute);
        assertEquals(View.GONE, ((FrameLayout) a.findViewById(R.id.video_view_container_large)).getChildAt(0).getVisibility());
        assertEquals(View.VISIBLE, ((FrameLayout) a.findViewById(R.id.video_view_container_small)).getChildAt(0).getVisibility());

        // Switching to audio shows the voice controls and hides the video ones. It also sends 110
        // and turns video off on the peer's side.
        click(R.id.btn_switch_to_audio);
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_voice_in_call_control).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.ll_video_in_call_control).getVisibility());
        assertEquals(asList(100, 110), peerGot);
        assertTrue(peerSaw.contains("video false"));

        // Muting relabels the button. Hands-free starts with the speakerphone off, turns it on,
        // and swaps in the opened icon.
        click(R.id.ll_mute);
        assertEquals("取消静音", ((TextView) a.findViewById(R.id.tv_mute)).getText().toString());
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        assertTrue(!audio.isSpeakerphoneOn());
        click(R.id.ll_voice_hand_free);
        assertTrue(audio.isSpeakerphoneOn());
        assertEquals(R.drawable.call_hand_free_status_opened,
                shadowOf(((android.widget.ImageView) a.findViewById(R.id.iv_voice_hand_free)).getDrawable()).getCreatedFromResId());
    }
}
