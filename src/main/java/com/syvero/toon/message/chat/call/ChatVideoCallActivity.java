/*
 * Runs a one-to-one voice or video call screen on the Agora RTC engine. An outgoing call rings and
 * joins the channel at once, while an incoming call rings and joins only after the answer tap.
 * Each side's actions reach the peer as small JSON command messages. Fields are shared by the
 * Activity, the engine callbacks (which arrive off the UI thread and post back with runOnUiThread)
 * and CallHandler, which runs the close and no-answer timers. Setup order is onCreate, then a
 * permission check from onPostCreate, then checkMobileNetwork, then initAgoraEngineAndJoinChannel;
 * later peer commands come through onNewIntent.
 */
package com.syvero.toon.message.chat.call;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.UiThread;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvero.toon.common.base.BaseActivity;
import com.syvero.toon.common.base.RxBus;
import com.syvero.toon.common.ui.view.ShapeImageView;
import com.syvero.toon.common.utils.AppContextUtils;
import com.syvero.toon.common.utils.NetWorkUtils;
import com.syvero.toon.common.utils.SharedPreferencesUtil;
import com.syvero.toon.message.chat.model.ChatModel;
import com.syvero.toon.message.chat.utils.ChatStatusEvent;
import com.syvero.toon.message.chat.utils.ChatVideoHelper;
import com.syvero.toon.message.chat.utils.ChatVideoMsgDBHelper;
import com.syvero.toon.message.chat.utils.FloatWindowPremissionManger;
import com.syvero.toon.message.chat.utils.MessageSender;
import com.syvero.toon.message.chat.view.VideoChatFloatView;
import com.syvero.toon.message.moudle.MessageModel;
import com.syvero.toon.message.utils.ForceOffineReceiver;
import com.syvero.toon.message.utils.NetWorkChangReceiver;
import com.syvero.toon.message.utils.SharedPreferencesUtils;
import com.syvero.toon.message.utils.TimeUtils;
import com.syvero.toon.message.utils.ToastUtil;
import com.syvero.toon.message.utils.Utils;
import com.syvero.toon.router.provider.feed.TNPFeed;
import com.solbeto.router.Resolve;
import com.toon.im.R;
import com.toon.im.process.utils.MsgUtils;
import com.toon.im.utils.log.IMLog;
import com.toon.tnim.util.ChatUtil;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.internal.RtcEngineImpl;
import io.agora.rtc.video.VideoCanvas;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * One call screen is tracked at a time through the static instance, which onCreate sets and
 * onDestroy clears. videoCall is also static, so isVideoCall() reflects the mode last set by any
 * instance.
 */
public class ChatVideoCallActivity extends BaseActivity {


    public static final String LOG_TAG = "ChatVideoCallActivity";
    private static final int PERMISSION_REQ_ID_RECORD_AUDIO = 22;
    private static final int PERMISSION_REQ_ID_CAMERA = PERMISSION_REQ_ID_RECORD_AUDIO + 1;
    private static final int DELAY_SECOND_TIME = 1000;
    private static final int CONNECT_FAILE = 11;
    //尚未收到对方音视频时为true
    private boolean isNetError = true;
    private boolean singleChat = true;
    private int callVersion = 0;
    private RtcEngine mRtcEngine;
    private boolean muteAudio = false;
    /**
     * True means the speakerphone is on. Every change is followed by updateHandFreeControl so the
     * icon and label match the flag.
     */
    private boolean handFree = true;
    private long joiTime = 0;
    /**
     * Moves from IDLE to INITIATE or INCOMING in onCreate, then to ANSWERING on the answer tap or
     * IN_CALL when the peer answers, and to DISCONNECTED in onDestroy. ensureStatusOrExit and
     * onPeerReject compare against it.
     */
    private ConstantCall.CallStatus callStatus = ConstantCall.CallStatus.IDLE;
    /**
     * True while the local camera fills the large container. onLocalVideoMuteClicked uses it to
     * find the local surface, and onSwitchSurface flips it.
     */
    private boolean localOnLargeSurface = false;
    private Subscription subscription;
    /**
     * True for calls this side started and false for incoming ones. It sets the orientation stored
     * in status events and decides which timers start: the Wi-Fi no-answer timers for outgoing
     * calls, the 10 s no-media check for incoming ones.
     */
    private boolean fromChat = true;

    /**
     * Set from the first decoded remote frame. setupRemoteVideo binds the remote canvas and the
     * surface tag to this value, so it must be set before the remote view is created.
     */
    private int agoraRemoteUid;
    private boolean isChatConnectSuccess = false;//标记会话是否成功
    private boolean rtcInited = false;//标记rtc是否已经初始化成功
    private boolean isAnswer = false;//标志是否是使用者点击了接听按钮

    /**
     * Built with the Activity on the main thread, so the no-argument Handler constructor binds it
     * to the main looper. Every timer action therefore runs on the UI thread.
     */
    private CallHandler handler = new CallHandler();

    private ForceOffineReceiver offineReceiver;
    private NetWorkChangReceiver netWorkChangReceiver;
    private ConstantCall.CallOperation callOperation;
    private TNPFeed peerFeed;
    private String peerTitle;
    private String channelId;
    private boolean isMiniWindow;
    private VideoChatFloatView floatView;
    /**
     * Points at the live call screen, or null when none exists.
     */
    private static ChatVideoCallActivity instance = null;
    private String sessionId;
    private String myFeedId;
    private String talker;
    private int time;
    private long timeEnterVideo;
    /**
     * Set once the call drops from video to audio on either side. showInCallControlVoice checks it
     * so the elapsed-time counter keeps running instead of restarting.
     */
    private boolean isSwitchToAudio = false;
    private boolean isRegistered = false;
    /**
     * Taken from the ChatVideoHelper singleton when the Activity is constructed. onDestroy stops
     * and releases it.
     */
    private ChatVideoHelper.MyRingtoneManager ringtoneManager = ChatVideoHelper.getInstance().getRingtoneManager();

    /**
     * Returns null before onCreate and after onDestroy, so callers must check the result.
     */
    public static ChatVideoCallActivity getInstance(){
        return instance;
    }

    /**
     * Registered with the shared engine in initializeAgoraEngine and removed in onDestroy before
     * the channel is left. Callbacks arrive on an engine thread, so code that touches views is
     * wrapped in runOnUiThread.
     */
    private final IRtcEngineEventHandler mRtcEventHandler = new IRtcEngineEventHandler() {


        @Override
        public void onJoinChannelSuccess(String channel, final int uid, int elapsed) {
            // Only the initiating side sends an invitation once it is in the channel: operation
            // 101 for audio and 100 for video. The alert starts with this user's feed title, or
            // with nothing before the invite text when the feed is not found.
            TNPFeed myFeed = MessageModel.getInstance().getFeedByFeedId(myFeedId);
            String title = "";
            if(myFeed != null){
                title = myFeed.getTitle();
            }
            if(callOperation == ConstantCall.CallOperation.INITIATE_AUDIO_CALL){
                sendOperationMessage(101, null, title  + getString(R.string.call_offline_invite_audio_call));
            }
            if(callOperation == ConstantCall.CallOperation.INITIATE_VIDEO_CALL){
                sendOperationMessage(100, null, title + getString(R.string.call_offline_invite_video_call));
            }

        }

        @Override
        public void onError(int err) {
            super.onError(err);
            // Error 101 shows a dialog without buttons and closes the screen when the dialog calls
            // back. Other errors only reach the base handler.
            if(err == 101){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MessageModel.getInstance().showDialogWithNoBtn(ChatVideoCallActivity.this, "", getString(R.string.call_service_stop_and_exit), new Resolve<Integer>() {
                            @Override
                            public void call(Integer result) {
                                finish();
                            }
                        });
                    }
                });

            }
        }

        @Override
        public void onRtcStats(RtcStats stats) {

        }

        @Override
        public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
            // Only reports with uid 0 are checked. A value of 4 or 5 in either the send or receive
            // quality shows a toast, and each such report shows it again.
            if(uid == 0)
            {
                if(txQuality == 4 || txQuality == 5
                        || rxQuality == 4 || rxQuality == 5)
                showToast(getString(R.string.call_quality_bad));
            }
        }

        @Override
        public void onUserJoined(int uid, int elapsed) {
            // Joins that carry this user's own uid are ignored. Any other uid stops the ringtone
            // and cancels the 30 s hint and the 60 s no-answer timers.
            if(uid != getMyUid())//防止自己发回来的数据
            {
                ringtoneManager.stopRinging();
                handler.removeMessages(CallHandler.MSG_30_SEC_NOTIFY);
                handler.removeMessages(CallHandler.MSG_PEER_NOT_ANSWER_CLOSE_ACTIVITY);
            }
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            // Any peer leaving, whatever the reason code, ends the call through onRemoteUserLeft
            // on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onRemoteUserLeft();
                }
            });
        }

        @Override
        public void onUserMuteVideo(int uid, final boolean muted) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        @Override
        public void onUserEnableVideo(int uid, final boolean enabled) {
            // Only a peer turning video off is acted on. Turning it back on does nothing here.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!enabled)//通话中，对方去掉视频
                        onPeerSwitchAudioMode();
                }
            });
        }

        @Override
        public void onFirstRemoteVideoDecoded(final int uid, int width, int height, int elapsed) {
            // The first remote frame means media is flowing. The mini-window button is shown, and
            // clearing isNetError turns a pending 10 s no-media check into a no-op.
            setTominiImageViewVisible();
            isNetError = false;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Both containers are emptied first. Each reset clears one fixed container,
                    // and setupRemoteVideo skips a container that already has a child. The local
                    // camera then moves to the small overlay and the peer takes the large
                    // container, replacing the preview from setupPreviewVideo.
                    agoraRemoteUid = uid;
                    resetLocalVideo();
                    resetRemoteVideo();
                    FrameLayout secondLayout = (FrameLayout) findViewById(R.id.video_view_container_small);
                    secondLayout.setVisibility(View.VISIBLE);
                    localOnLargeSurface = false;
                    setupInCallLocalVideo(localOnLargeSurface);
                    setupRemoteVideo(!localOnLargeSurface);
                    hidePreviewCover();
                    hideTopPeerInfo();
                    hideCenterPeerInfo();
                }
            });
        }

        @Override
        public void onConnectionLost() {
            // Records status 10 with no duration and shows a toast. The screen closes after the 2
            // s handler delay so the toast can be seen.
            setChatStatusEvent(1, 10, R.string.connect_faile, false, -1);
            showToast(getString(R.string.call_connection_lost));
            handler.sendEmptyMessageDelayed(CallHandler.MSG_CLOSE_ACTIVITY, CallHandler.TIME_DELAY_CLOSE_ACTIVITY);
        }

        @Override
        public void onAudioRouteChanged(final int routing) {
            super.onAudioRouteChanged(routing);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Routes -1, 3 and 4 mark the speaker as on, and 0, 1, 2 and 5 mark it as off;
                    // other values leave handFree unchanged. Only the flag and control change
                    // here, not the engine route.
                    switch (routing) {
                        case -1:
                        case 3:
                        case 4:
                            handFree = true;
                            updateHandFreeControl();
                            break;
                        case 0:
                        case 1:
                        case 2:
                        case 5:
                            handFree = false;
                            updateHandFreeControl();
                            break;
                    }
                }
            });
        }

        @Override
        public void onFirstRemoteAudioFrame(int uid, int elapsed) {
            // Audio alone counts as received media, so a voice call also clears the 10 s no-media
            // check.
            isNetError = false;
        }

    };

    /**
     * A single event object is reused for every status record and for setResult. Each
     * setChatStatusEvent call overwrites the fields it sets before saving and sending the event.
     */
    private ChatStatusEvent mChatStatusEvent;
    private TextView mVideoTimeTextView;
    /**
     * Seconds since the in-call counter started. getTimeOfSecond updates it each second, and it is
     * written as the call length into records of ended connected calls.
     */
    private int timeEnterAnswer;


    /**
     * Records status 8 with the elapsed call time, clears the large container and leaves the
     * channel. It closes at once, without the 2 s delay that other endings use.
     */
    private void onRemoteUserLeft() {
        setChatStatusEvent(0, 8, R.string.connect_time,false,timeEnterAnswer);
        showLongToast(getString(R.string.call_peer_hangup));
        FrameLayout container = (FrameLayout) findViewById(R.id.video_view_container_large);
        container.removeAllViews();
        IMLog.log_d(LOG_TAG, "remote user left");
        leaveChannel();
        finish();
    }

    /**
     * The stored orientation comes from fromChat: 1 for outgoing calls, 0 for incoming ones. The
     * red dot flag is stored as false. A negative time gives only the resource text, while time 65
     * gives that text, a space and TimeUtils.fromVideoTime(65). The event is saved to the database
     * before it is posted on the RxBus, and the session is refreshed last.
     */
    private void setChatStatusEvent(int orientation, int status, int resID,boolean hasRedDot,int time) {
        if(fromChat){
            mChatStatusEvent.setOrientation(1);
        }else{
            mChatStatusEvent.setOrientation(0);
        }
        mChatStatusEvent.setVideoCall(isVideoCall());
        mChatStatusEvent.setChatStatus(status);
        mChatStatusEvent.setHasRedDot(false);
        if(time<0) {
            mChatStatusEvent.setChatStatusTxt(getResString(resID));
        }else{
            mChatStatusEvent.setChatStatusTxt(getResString(resID)+" "+ TimeUtils.fromVideoTime(time));
        }
        mChatStatusEvent.setType(52);
        mChatStatusEvent.setMyFeedId(myFeedId);
        mChatStatusEvent.setTaker(talker);
        mChatStatusEvent.setSessionID(getSessionId());
        ChatVideoMsgDBHelper.getInstance().saveMsgToDB(mChatStatusEvent,true);
        RxBus.getInstance().send(mChatStatusEvent);
        ChatVideoMsgDBHelper.getInstance().updataSession();
    }

    private String getResString(int resID) {
        return getResources().getString(resID);
    }

    /**
     * Builds the key from type 52, myFeedId and a topic rebuilt from talker. The result changes
     * whenever onNewIntent replaces those two fields.
     */
    private String getSessionId() {
        String topic = MsgUtils.rebuildId(52, talker);
        return ChatUtil.getSession(52, myFeedId, topic);
    }

    /**
     * Can be called from engine callback threads because the toast is posted to the UI thread.
     */
    public final void showLongToast(final String msg) {
        this.runOnUiThread(new Runnable() {
            @Override public void run() {
                ToastUtil.showVerboseToastLong(msg);
            }
        });
    }

    /**
     * Does nothing until initializeAgoraEngine has set the engine, so every ending path can call
     * it.
     */
    private void leaveChannel() {
        if (mRtcEngine != null)
            mRtcEngine.leaveChannel();
    }

    private static boolean videoCall = false;

    public static boolean isVideoCall() {
        return videoCall;
    }

    /**
     * instance and timeEnterVideo are set before the operation is checked. An invalid operation
     * therefore leaves instance pointing at a finishing screen until onDestroy clears it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video_call);
        timeEnterVideo = TimeUtils.getSystemTime();

        instance = this;

        Intent fromIntent = getIntent();

        sessionId = fromIntent.getStringExtra("sessionId");
        myFeedId = fromIntent.getStringExtra("myFeedId");
        talker = fromIntent.getStringExtra("talker");
        singleChat = fromIntent.getBooleanExtra("singleChat", true);
        // The channel name is read from the same sessionId extra as sessionId.
        channelId = fromIntent.getStringExtra("sessionId");
        peerTitle = fromIntent.getStringExtra("operatorName");
        joiTime = fromIntent.getLongExtra("time", 0);
        isFromMini = fromIntent.getBooleanExtra("fromMiniW",false);
        mVideoTimeTextView = (TextView) findViewById(R.id.tv_video_in_call_time);
        mChatStatusEvent = new ChatStatusEvent();

        callOperation = ConstantCall.getCallOperation(fromIntent.getStringExtra("operation"));
        peerFeed = MessageModel.getInstance().getFeedByFeedId(talker);
        // mTominiImageView must be found here. onInitiateCall and onIncomingCall hide it right
        // away, and createFloatWindow sets its listener.
        mTominiImageView = (ImageView) findViewById(R.id.to_mini);
        // A locally known peer feed overrides the operatorName extra as the displayed title.
        if (peerFeed != null) {
            peerTitle = peerFeed.getTitle();
        }

        IMLog.log_d(LOG_TAG, "operation:" + callOperation);
        // An invalid operation returns before the click listener, float window and receiver are
        // set up, so onDestroy skips unregistering the receiver.
        if (callOperation == ConstantCall.CallOperation.INVALID) {
            IMLog.log_e(LOG_TAG, "Invalid call operation");
            finish();
            return;
        }
        // Only the four initiate and incoming operations are valid at creation. Peer answer,
        // reject and hangup arrive later through onNewIntent.
        if (callOperation == ConstantCall.CallOperation.INITIATE_VIDEO_CALL || callOperation == ConstantCall.CallOperation.INITIATE_AUDIO_CALL) {
            videoCall = callOperation == ConstantCall.CallOperation.INITIATE_VIDEO_CALL;
            onInitiateCall();
            fromChat = true;
        } else if (callOperation == ConstantCall.CallOperation.INCOMING_VIDEO_CALL || callOperation == ConstantCall.CallOperation.INCOMING_AUDIO_CALL) {
            videoCall = callOperation == ConstantCall.CallOperation.INCOMING_VIDEO_CALL;
            onIncomingCall();
            fromChat = false;
        } else {
            IMLog.log_e(LOG_TAG, "Invalid call operation:" + callOperation);
            finish();
            return;
        }

        // Tapping the small video swaps the local and remote views.
        findViewById(R.id.video_view_container_small).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSwitchSurface();
            }
        });

        createFloatWindow();

        ChatVideoHelper.getInstance().initAudioManager();

        // onDestroy writes -1 and 0 back, so these preference values are set only while the screen
        // exists.
        registerReceiver();
        SharedPreferencesUtils.getInstance().putChatTaskId(getTaskId());
        SharedPreferencesUtils.getInstance().putIsSingleChat(1);
    }

    /**
     * The flag set here is what onDestroy checks before unregistering.
     */
    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        offineReceiver = new ForceOffineReceiver();
        intentFilter.addAction("broadcastnoticefinishchatactivity");
        registerReceiver(offineReceiver, intentFilter);
        isRegistFinishChatActivityReceiver = true;
    }

    /**
     * Returns the last stored status event under the keychatstatusevent key with result code 2.
     */
    public void setResult() {
        Intent intent = new Intent();
        intent.putExtra("keychatstatusevent", mChatStatusEvent);

        setResult(2, intent);
    }

    /**
     * Any denied audio, camera or storage permission sends 102, disables the controls and closes
     * the screen at once. The sequence runs once for each matching entry in the list.
     */
    @Override
    public void onPermissionDenied(List<String> permissions) {
        super.onPermissionDenied(permissions);
        for (int i = 0; i < permissions.size(); i++) {
            switch (permissions.get(i)){
                case Manifest.permission.RECORD_AUDIO:
                case Manifest.permission.CAMERA:
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                    showToast("通话失败，请打开相关权限");
                    sendOperationMessage(102);
                    disableAllControl();
                    handler.sendEmptyMessage(CallHandler.MSG_CLOSE_ACTIVITY);
                    break;
            }
        }
    }

    /**
     * Checks only the permissions the call mode needs: audio and camera for video, audio alone for
     * voice. A refused storage permission alone does not stop the call here.
     */
    @Override
    public void onPermissionGranted(List<String> permissions) {
        super.onPermissionGranted(permissions);
        if (videoCall && hasPermission(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)) {
            checkMobileNetwork();
        }
        if (!videoCall && hasPermission(Manifest.permission.RECORD_AUDIO)) {
            checkMobileNetwork();
        }

    }

    private boolean isRegistFinishChatActivityReceiver = false;
    @Override
    protected void onDestroy() {
        if(isMiniWindow){
            ChatVideoHelper.getInstance().removeFloatingWindow(floatView);
        }
        ChatVideoHelper.getInstance().removeCurEvent(mRtcEventHandler);
        rtcInited = false;
        ringtoneManager.stopRinging();
        ringtoneManager.release();
        leaveChannel();
        if(isRegistFinishChatActivityReceiver){
            unregisterReceiver(offineReceiver);
        }
        ChatVideoHelper.getInstance().destroy();
        callStatus = ConstantCall.CallStatus.DISCONNECTED;
        handler.removeMessages(CallHandler.MSG_CLOSE_ACTIVITY);
        handler.removeMessages(CallHandler.MSG_30_SEC_NOTIFY);
        handler.removeMessages(CallHandler.MSG_PEER_NOT_ANSWER_CLOSE_ACTIVITY);
        handler.removeMessages(CallHandler.MSG_10_SEC_NOTIFY);
        handler.removeMessages(CallHandler.MSG_60_NO_ANSWER);
        TimeUtils.onDestory();
        if(subscription != null){
            subscription.unsubscribe();
        }
        // Clearing instance and resetting the preference values marks that no call screen is
        // active.
        instance = null;
        SharedPreferencesUtils.getInstance().putChatTaskId(-1);
        SharedPreferencesUtils.getInstance().putIsFloatWindow(false);
        SharedPreferencesUtils.getInstance().putIsSingleChat(0);
        super.onDestroy();

    }

    /**
     * Wi-Fi starts the call at once, mobile data asks the user first, and no network closes the
     * screen. If a network exists but is neither, nothing starts. On Wi-Fi the 30 s and 60 s
     * timers start only for outgoing calls; on mobile data they start for either direction once
     * the user continues.
     */
    void checkMobileNetwork() {
        boolean netWork = NetWorkUtils.isNetworkAvailable(this);
        boolean wifiNetWork = NetWorkUtils.isWifi(this);
        boolean mobileNetWork = NetWorkUtils.isMOBILE(this);
        if (!netWork) {
            showLongToast(getString(R.string.call_no_network));
            finish();
        }else if (netWork && wifiNetWork) {
            if(fromChat) {
                handler.sendEmptyMessageDelayed(CallHandler.MSG_30_SEC_NOTIFY, CallHandler.TIME_DELAY_NOTIFY_PEER_NOT_ANSWER);// 30秒后提示
                handler.sendEmptyMessageDelayed(CallHandler.MSG_PEER_NOT_ANSWER_CLOSE_ACTIVITY, CallHandler.TIME_DELAY_CLOSE_ACTIVITY_PEER_NOT_ANSWER);// 60秒后对方仍未接听则结束通话
            }
            initAgoraEngineAndJoinChannel();
        } else if (mobileNetWork) {
            MessageModel.getInstance().showDialogWithNoTitle(this, getString(videoCall ? R.string.call_mobile_network_alert_video : R.string.call_mobile_network_alert_audio),
                    getString(R.string.cancel), getString(R.string.call_mobile_network_continue), true, new Resolve<Integer>() {
                        @Override
                        public void call(Integer result) {
                            // Result 2 ends the call and tells the peer with 102. Result 1
                            // continues the same way as the Wi-Fi path, and any other result
                            // leaves the screen waiting.
                            if (result == 2) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        sendOperationMessage(102);
                                        disableAllControl();
                                        showLongToast(getString(R.string.call_end_call));
                                        finish();
                                    }
                                });
                            } else if (result == 1) {
                                handler.sendEmptyMessageDelayed(CallHandler.MSG_30_SEC_NOTIFY, CallHandler.TIME_DELAY_NOTIFY_PEER_NOT_ANSWER);// 30秒后提示
                                handler.sendEmptyMessageDelayed(CallHandler.MSG_PEER_NOT_ANSWER_CLOSE_ACTIVITY, CallHandler.TIME_DELAY_CLOSE_ACTIVITY_PEER_NOT_ANSWER);// 60秒后对方仍未接听则结束通话
                                initAgoraEngineAndJoinChannel();
                            }
                        }
                    });
        }
    }

    /**
     * rtcInited makes this run once per screen, so a second permission callback cannot join twice.
     * For an incoming call the engine is only prepared and the channel is joined from
     * onAnswerClicked; a video call shows the local preview until then.
     */
    private void initAgoraEngineAndJoinChannel() {
        if (rtcInited)
            return;
        rtcInited = true;

        if (isVideoCall()) {
            initializeAgoraEngine();
            localOnLargeSurface = true;
            setupVideoProfile();
            setupPreviewVideo();

            if (callStatus == ConstantCall.CallStatus.INCOMING) {
                startPreview();
            } else {
                joinChannel();
            }

            // With a wired headset the speaker control is shown as off. Only the flag and the
            // control change here.
            if (isWiredHeadSet()){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handFree = false;
                        updateHandFreeControl();//耳机情况下，不开扬声器
                    }
                });
            }
        } else {
            initializeAgoraEngine();
            if (callStatus == ConstantCall.CallStatus.INCOMING) {
                showCenterPeerInfo();
            } else {
                joinChannel();
            }
        }
    }

    /**
     * A saved camera id of -1 means onSwitchCameraClicked never stored one, so the engine's
     * default camera stays. Any failure while getting the shared engine or setting the camera is
     * rethrown as a RuntimeException, which crashes the app.
     */
    private void initializeAgoraEngine() {
        try {
            int id = SharedPreferencesUtils.getInstance().getCameraId();
            mRtcEngine = ChatVideoHelper.getInstance().getRtcEngine();
            ChatVideoHelper.getInstance().addEventHandler(mRtcEventHandler);
            if(id != -1){
                ((RtcEngineImpl)mRtcEngine).setVideoCamera(id);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, Log.getStackTraceString(e));

            throw new RuntimeException("NEED TO check rtc sdk init fatal error\n" + Log.getStackTraceString(e));
        }
    }
    /**
     * Video must be enabled before the profile is set and before any surface is attached.
     */
    private void setupVideoProfile() {
        if(mRtcEngine != null){
            mRtcEngine.enableVideo();
            mRtcEngine.setVideoProfile(23, false);
        }
    }
    /**
     * The preview fills the large container, and the small one stays hidden until the first remote
     * frame. The canvas goes to setupLocalVideo with uid 0.
     */
    private void setupPreviewVideo() {
        if(mRtcEngine != null){
            findViewById(R.id.video_view_container_small).setVisibility(View.GONE);
            FrameLayout container = (FrameLayout) findViewById(R.id.video_view_container_large);
            SurfaceView surface = RtcEngine.CreateRendererView(getBaseContext());
            surface.setZOrderMediaOverlay(true);
            container.addView(surface);
            mRtcEngine.setupLocalVideo(new VideoCanvas(surface, 3, 0));
        }


    }
    private void startPreview() {
        if(mRtcEngine != null){
            mRtcEngine.startPreview();
        }
    }

    /**
     * Joins with a null token, channelId and this user's numeric id as uid, so a non-numeric user
     * id joins as -1. For an incoming call with no media yet, it also arms a 10 s check that
     * closes the screen unless a remote frame clears isNetError first.
     */
    private void joinChannel() {
        if(mRtcEngine != null){
            int uid = getMyUid();//使用自己的userId作为uid
            if(mRtcEngine != null){
                int res = mRtcEngine.joinChannel(null, channelId, "Extra Optional Data", uid);
                IMLog.log_d(LOG_TAG, "join channel status:" + res);
            }
            if(isNetError && !fromChat) {
                handler.sendEmptyMessageDelayed(CallHandler.MSG_10_SEC_NOTIFY, CallHandler.TIME_DELAY_NO_NET_CLOSE_ACTIVITY);// 10秒无网络连接，关闭视频通话界面
            }
        }
    }
    /**
     * Returns false when the audio service is unavailable.
     */
    public boolean isWiredHeadSet() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null)
            return false;
        else {
            return audioManager.isWiredHeadsetOn();
        }
    }
    /**
     * A null or non-numeric user id makes Integer.valueOf throw, and -1 is returned. "12345" gives
     * 12345.
     */
    static int getMyUid(){
        final String myUid = SharedPreferencesUtil.getInstance().getUserId();
        int uid = -1;
        try {
            uid = Integer.valueOf(myUid);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return uid;
    }

    public final void showToast(final String msg) {
        this.runOnUiThread(new Runnable() {
            @Override public void run() {
                ToastUtil.showVerboseToast(msg);
            }
        });
    }

    /**
     * Marks the ringing, in-call video and initiate control groups as disabled before a delayed
     * close.
     */
    void disableAllControl() {
        ViewGroup ll = (ViewGroup)findViewById(R.id.ll_ringing_control);
        ll.setEnabled(false);
        ll = (ViewGroup)findViewById(R.id.ll_video_in_call_control);
        ll.setEnabled(false);
        ll = (ViewGroup)findViewById(R.id.ll_initiate_control);
        ll.setEnabled(false);
    }

    public ConstantCall.CallStatus getCallStatus() {
        return callStatus;
    }

    public String getChannelId() {
        return channelId;
    }

    /**
     * True only for the two incoming operations. It reflects the latest operation, which
     * onNewIntent may have replaced.
     */
    public boolean isIncomingCall() {
        return callOperation == ConstantCall.CallOperation.INCOMING_AUDIO_CALL || callOperation == ConstantCall.CallOperation.INCOMING_VIDEO_CALL;
    }

    /**
     * The 100 ms delay lets the layout settle before the permission check. A screen already
     * finishing from onCreate skips the check.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    checkPermissionAndInit();
                }
            }
        }, 100);

    }

    /**
     * When patchCallPermission returns false, the peer gets 102 and the screen closes. A screen
     * that holds the permissions goes straight to checkMobileNetwork. Otherwise all three
     * permissions are requested at once, and the flow continues in onPermissionGranted or
     * onPermissionDenied.
     */
    void checkPermissionAndInit() {
        if (!CallUtils.patchCallPermission(this, true, videoCall)) {
            sendOperationMessage(102);
            finish();
            return;
        }
        if (videoCall && hasPermission(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)) {
            checkMobileNetwork();
        }else if (!videoCall && hasPermission(Manifest.permission.RECORD_AUDIO)) {
            checkMobileNetwork();
        }else {
            requestPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * ensureStatusOrExit only calls finish, so the setup below still runs after a status clash.
     * The caller hears the ringtone too. A video call shows the peer name at the top with a
     * waiting message. A voice call shows the peer avatar and name in the center with the same
     * text as its notice.
     */
    void onInitiateCall() {
        ensureStatusOrExit(callStatus, ConstantCall.CallStatus.IDLE);
        callStatus = ConstantCall.CallStatus.INITIATE;
        ringtoneManager.ringing(true);

        if (videoCall) {
            setTominiImageViewInvisible();
            showTopPeerInfo();

            showCenterMessage(getString(R.string.call_waiting_peer_accept));
            hideCenterPeerInfo();
            hideCenterPeerNotice();
        } else {
            hideTopPeerInfo();
            showCenterPeerInfo();
            showCenterPeerNotice(getString(R.string.call_waiting_peer_accept));
            hideCenterMessage();
        }

        showInitiateControl();
        hideInComingControl();
        hideInCallControl();
        updateMuteControl();
        updateHandFreeControl();
        // Video calls keep the screen on and show over the lock screen. Voice calls get a black
        // background and hide the video surfaces.
        if (isVideoCall()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        } else {
            setAudioCallBackground();
            hideVideoSurfaceAll();
        }
    }
    /**
     * Mirrors onInitiateCall with the ringing controls shown. It then arms the 60 s timer, which
     * closes the screen unless the answer button is tapped first.
     */
    void onIncomingCall() {
        ensureStatusOrExit(callStatus, ConstantCall.CallStatus.IDLE);
        callStatus = ConstantCall.CallStatus.INCOMING;
        ringtoneManager.ringing(true);
        hideTopPeerInfo();
        hideCenterMessage();
        showCenterPeerInfo();
        showCenterPeerNotice(videoCall ? getString(R.string.call_offline_invite_video_call) : getString(R.string.call_offline_invite_audio_call));

        hideInitiateControl();
        showInComingControl();
        hideInCallControl();
        updateMuteControl();
        updateHandFreeControl();
        if (isVideoCall()) {
            setTominiImageViewInvisible();
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        } else {
            setAudioCallBackground();
            hideVideoSurfaceAll();
        }

        handler.sendEmptyMessageDelayed(CallHandler.MSG_60_NO_ANSWER,CallHandler.TIME_DELAY_CLOSE_ACTIVITY_PEER_NOT_ANSWER);
    }

    /**
     * Runs at once when called on the UI thread, as it is from onCreate, so mTominiImageView must
     * already be set.
     */
    private void setTominiImageViewInvisible() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTominiImageView.setVisibility(View.INVISIBLE);
                mTominiImageView.setClickable(false);
            }
        });
    }

    /**
     * Called from an engine thread in onFirstRemoteVideoDecoded, so the change is posted to the UI
     * thread.
     */
    private void setTominiImageViewVisible() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTominiImageView.setVisibility(View.VISIBLE);
                mTominiImageView.setClickable(true);
            }
        });
    }

    /**
     * Showing the video controls also starts another elapsed-time counter and marks the call as
     * connected.
     */
    void onPeerSwitchVideoMode() {
        showLongToast(getString(R.string.call_peer_switch_to_video_mode));
        videoCall = true;
        hideInCallControlVoice();
        showInCallControlVideo();
    }

    /**
     * isSwitchToAudio is set before the check, so the counter keeps running. Video is disabled and
     * the surfaces torn down only while videoCall is still true, so a repeated call only sets the
     * flag.
     */
    void onPeerSwitchAudioMode() {
        isSwitchToAudio = true;
        if (videoCall && mRtcEngine != null) {
            mRtcEngine.disableVideo();
            videoCall = false;
            hideInCallControlVideo();
            showInCallControlVoice();
            resetLocalVideo();
            resetRemoteVideo();
            setAudioCallBackground();
            hideVideoSurfaceAll();
            setHandFree(false);

            showLongToast(getString(R.string.call_peer_switch_to_audio_mode));

            showCenterPeerInfo();
        }
    }

    void onPeerPauseVideo() {
    }

    void onPeerPauseAudio() {
    }

    void onPeerResumeVideo() {
    }

    void onPeerResumeAudio() {
    }

    @Override
    public void onBackPressed() {// back hangs up: the peer is told and this screen closes too
        sendOperationMessage(102);
        handler.sendEmptyMessage(CallHandler.MSG_CLOSE_ACTIVITY);
    }

    /**
     * Each intent replaces the session fields and operation, but peerFeed keeps the feed looked up
     * in onCreate. Peer answer switches to the in-call controls. Peer reject closes after 2 s. A
     * peer hangup is handled here only before the call connected and is ignored afterwards.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        IMLog.log_d(LOG_TAG, "operation:" + callOperation);
        sessionId = intent.getStringExtra("sessionId");
        myFeedId = intent.getStringExtra("myFeedId");
        talker = intent.getStringExtra("talker");
        singleChat = intent.getBooleanExtra("singleChat", true);
        channelId = intent.getStringExtra("sessionId");
        callOperation = ConstantCall.getCallOperation(intent.getStringExtra("operation"));
        peerTitle = intent.getStringExtra("operatorName");
        joiTime = intent.getLongExtra("time", 0);

        if (callOperation == ConstantCall.CallOperation.INVALID) {
            IMLog.log_e(LOG_TAG, "Invalid call operation");
            finish();
            return;
        } else if (callOperation == ConstantCall.CallOperation.PEER_ANSWER) {
            onPeerAnswer();
        } else if (callOperation == ConstantCall.CallOperation.PEER_REJECT) {
            // The reject event is recorded before the status check, so it is saved even when a
            // status clash closes the screen.
            setChatStatusEvent(1, 2, R.string.unconnect_refruse_by_other,false,-1);
            ensureStatusOrExit(callStatus, ConstantCall.CallStatus.INITIATE);
            onPeerReject();
        } else if (callOperation == ConstantCall.CallOperation.HANGUP) {
            if(!isChatConnectSuccess){
                setChatStatusEvent(0, 7, R.string.unconnect_cancle_by_other,true,-1);
                showLongToast(getString(R.string.call_peer_hangup));
                onPeerHangup();

            }
        } else if (callOperation == ConstantCall.CallOperation.PAUSE_VIDEO) {
            onPeerPauseVideo();
        } else if (callOperation == ConstantCall.CallOperation.PAUSE_AUDIO) {
            onPeerPauseAudio();
        } else if (callOperation == ConstantCall.CallOperation.RESUME_VIDEO) {
            onPeerResumeVideo();
        } else if (callOperation == ConstantCall.CallOperation.RESUME_AUDIO) {
            onPeerResumeAudio();
        } else if (callOperation == ConstantCall.CallOperation.SWITCH_VIDEO_MODE) {
        } else if (callOperation == ConstantCall.CallOperation.SWITCH_AUDIO_MODE) {
        }
        // The old float window is removed if it is showing. A new one is always created, with
        // fresh click listeners.
        if(isMiniWindow){
            ChatVideoHelper.getInstance().removeFloatingWindow(floatView);
        }
        createFloatWindow();
    }

    /**
     * Audio routing is set first. A headset turns the speaker control off. Otherwise a voice call
     * suggests headphones for 10 s and turns the engine speakerphone off, while a video call keeps
     * the current route.
     */
    void onPeerAnswer() {
        if (isWiredHeadSet()){
            handFree = false;
            updateHandFreeControl();
        }else {
            if(!videoCall){
                showRandomTimeToast(getString(R.string.call_suggest_use_headphone),10000);
                setHandFree(false);
            }
        }


        hideInitiateControl();
        hideInComingControl();
        showInCallControl();
        hideCenterPeerNotice();

        hideCenterMessage();
        // The peer has answered, so the 30 s hint and 60 s no-answer timers are cancelled.
        handler.removeMessages(CallHandler.MSG_30_SEC_NOTIFY);
        handler.removeMessages(CallHandler.MSG_PEER_NOT_ANSWER_CLOSE_ACTIVITY);
        callStatus = ConstantCall.CallStatus.IN_CALL;
    }

    /**
     * Logs under the PushReceiver tag and finishes without stopping the caller, so the code after
     * the call still runs on a mismatch.
     */
    void ensureStatusOrExit(ConstantCall.CallStatus currentStatus, ConstantCall.CallStatus expectedStatus) {
        if (currentStatus != expectedStatus) {
            IMLog.log_e("PushReceiver", "Initiate call, status conflict, current callStatus:" + callStatus + " expectedStatus: " + expectedStatus);
            finish();
        }
    }

    /**
     * A reject is valid only while this side is still calling out. In any other state the screen
     * closes at once.
     */
    void onPeerReject() {
        if (callStatus != ConstantCall.CallStatus.INITIATE) {
            IMLog.log_e("PushReceiver", "Initiate call, status conflict, current callStatus:" + callStatus + " expectedStatus: " + ConstantCall.CallStatus.INITIATE);
            finish();
            return;
        }

        showLongToast(getString(R.string.call_reject_invite));

        disableAllControl();
        handler.sendMessageDelayed(Message.obtain(handler, CallHandler.MSG_CLOSE_ACTIVITY), CallHandler.TIME_DELAY_CLOSE_ACTIVITY);
    }

    /**
     * Closes after 2 s so the toast already shown stays readable.
     */
    void onPeerHangup() {
        disableAllControl();
        handler.sendMessageDelayed(Message.obtain(handler, CallHandler.MSG_CLOSE_ACTIVITY), CallHandler.TIME_DELAY_CLOSE_ACTIVITY);
    }

    /**
     * Each call replaces floatView. Tapping the float view brings this task back to the front, and
     * the mini button hides the call into the float view.
     */
    private void createFloatWindow() {
        floatView = ChatVideoHelper.getInstance().createMiniWindow(AppContextUtils.getAppContext(), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moveTaskToFront();
            }
        });
        floatView.setSingleChat(true);
        mTominiImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isMiniWindow = true;
                applyOrShowFloatWindow(ChatVideoCallActivity.this,floatView);
            }
        });
    }

    void hideInitiateControl() {
        ViewGroup ll = (ViewGroup)findViewById(R.id.ll_initiate_control);
        ll.setVisibility(View.GONE);
    }

    void hideInComingControl() {
        ViewGroup ll = (ViewGroup)findViewById(R.id.ll_ringing_control);
        ll.setVisibility(View.GONE);
    }

    /**
     * Picks the video or voice in-call controls from the static call mode.
     */
    void showInCallControl() {
        if (isVideoCall()) {
            showInCallControlVideo();
        } else {
            showInCallControlVoice();
        }
    }

    void hideInCallControl() {
        hideInCallControlVideo();
        hideInCallControlVoice();
    }

    void hideInCallControlVideo() {
        ViewGroup ll = (ViewGroup)findViewById(R.id.ll_video_in_call_control);
        ll.setVisibility(View.GONE);
    }

    /**
     * Starts both the on-screen timer and the call-length counter. From here on, hangups are
     * treated as ending a connected call.
     */
    void showInCallControlVideo() {
        TimeUtils.getTimeOfSecond(mVideoTimeTextView);
        getTimeOfSecond();
        isChatConnectSuccess = true;
        ViewGroup ll = (ViewGroup)findViewById(R.id.ll_video_in_call_control);
        ll.setVisibility(View.VISIBLE);
    }

    void hideInCallControlVoice() {
        ViewGroup ll = (ViewGroup)findViewById(R.id.ll_voice_in_call_control);
        ll.setVisibility(View.GONE);
    }

    /**
     * The counter and the headphone hint are skipped after a video-to-audio switch, because the
     * counter already runs from the video part of the call.
     */
    void showInCallControlVoice() {
        //从视频切换到语音时不重新计时
        if(!isSwitchToAudio) {
            TimeUtils.getTimeOfSecond(mVideoTimeTextView);
            getTimeOfSecond();
            showRandomTimeToast(getString(R.string.call_suggest_use_headphone),10000);
        }
        isChatConnectSuccess = true;

        ViewGroup ll = (ViewGroup)findViewById(R.id.ll_voice_in_call_control);
        ll.setVisibility(View.VISIBLE);
    }

    void showInitiateControl() {
        ViewGroup ll = (ViewGroup)findViewById(R.id.ll_initiate_control);
        ll.setVisibility(View.VISIBLE);
    }

    void showInComingControl() {
        ViewGroup ll = (ViewGroup)findViewById(R.id.ll_ringing_control);
        ll.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the peer name at the top, as used for outgoing video calls.
     */
    void showTopPeerInfo() {
        ViewGroup vg = (ViewGroup)findViewById(R.id.ll_top_peer_info);
        vg.setVisibility(View.VISIBLE);

        TextView tv = (TextView)findViewById(R.id.tv_video_peer_name);
        tv.setText(peerTitle);
    }

    void hideTopPeerInfo() {
        ViewGroup vg = (ViewGroup)findViewById(R.id.ll_top_peer_info);
        vg.setVisibility(View.GONE);
    }

    void hideCenterPeerInfo() {
        LinearLayout vg = (LinearLayout)findViewById(R.id.ll_center_peer_info);
        vg.setVisibility(View.GONE);
    }

    /**
     * Name and avatar are filled only when the peer feed is known; otherwise the layout's own
     * content stays.
     */
    void showCenterPeerInfo() {
        LinearLayout vg = (LinearLayout)findViewById(R.id.ll_center_peer_info);
        vg.setVisibility(View.VISIBLE);

        TextView tv = (TextView)findViewById(R.id.tv_audio_peer_name);
        ShapeImageView iv_avatar = (ShapeImageView) findViewById(R.id.iv_audio_peer_avatar);
        if(peerFeed != null) {
            tv.setText(peerFeed.getTitle());
            String cardType = MessageModel.getInstance().getCardType(peerFeed.getFeedId(), peerFeed.getTag());
            MessageModel.getInstance().showAvatar(peerFeed.getFeedId(), cardType, peerFeed.getAvatarId(), iv_avatar);
        }
    }

    void hideCenterPeerNotice() {
        findViewById(R.id.tv_audio_peer_notice).setVisibility(View.GONE);
    }

    void showCenterPeerNotice(String notice) {
        TextView tv = (TextView)findViewById(R.id.tv_audio_peer_notice);
        tv.setVisibility(View.VISIBLE);
        tv.setText(notice);
    }

    void hideCenterMessage() {
        TextView tvCenterMessage = (TextView)findViewById(R.id.tv_center_message);
        tvCenterMessage.setVisibility(View.GONE);
    }

    void showCenterMessage(String notice) {
        TextView tvCenterMessage = (TextView)findViewById(R.id.tv_center_message);
        tvCenterMessage.setText(notice);
        tvCenterMessage.setVisibility(View.VISIBLE);
    }

    public String getMyFeedId(){
        return myFeedId;
    }

    public String getTalker(){
        return talker;
    }


    void setAudioCallBackground() {
        ViewGroup vg = (ViewGroup)findViewById(R.id.full_background);
        vg.setBackgroundColor(Color.BLACK);
    }

    void hideVideoSurfaceAll() {
        ViewGroup vg = (ViewGroup)findViewById(R.id.layout_surface_container);
        vg.setVisibility(View.GONE);
    }

    /**
     * Reads the Boolean tag set by onAnswerClicked. The view has no tag before the answer tap,
     * which reads as false.
     */
    public boolean isAnswerClicked(){
        View view = findViewById(R.id.iv_ringing_answer);
        if(view.getTag() != null){
            return (boolean)findViewById(R.id.iv_ringing_answer).getTag();
        }else{
            return false;
        }
    }

    /**
     * Records the busy status, shows a toast and closes after the 2 s delay.
     */
    public void onPeerBusy(){
        setChatStatusEvent(1, 4, R.string.unconnect_busy,false,-1);
        showLongToast(getString(R.string.call_peer_busy));
        if(handler != null){
            handler.sendEmptyMessageDelayed(CallHandler.MSG_CLOSE_ACTIVITY, CallHandler.TIME_DELAY_CLOSE_ACTIVITY);
        }
    }

    public void onCallCominginChat(){
    }

    /**
     * Sends 102, records status 8 with the elapsed time and closes through the static instance.
     */
    public void finishChatActivity(){
        sendOperationMessage(102);
        setChatStatusEvent(0, 8, R.string.connect_time,false,timeEnterAnswer);
        leaveChannel();
        instance.finish();
    }

    void sendOperationMessage(int operation) {
        sendOperationMessage(operation, null, "");
    }

    /**
     * Nothing is sent when either feed id is empty. sendOperationMessage(102) builds
     * {"cmd":102,"version":"1.0"}, because putting a null extra removes the ext key. The JSON text
     * and alert go out as a type 52 message from myFeedId to talker.
     */
    void sendOperationMessage(int operation, JSONObject extra, String alert) {
        if(TextUtils.isEmpty(myFeedId) || TextUtils.isEmpty(talker) ){
            return;
        }
        MessageSender sender = new MessageSender();
        sender.setSendInfo(52,myFeedId,talker);
        JSONObject message = new JSONObject();
        try {
            message.put("cmd",operation);
            message.put("version","1.0");
            message.put("ext",extra);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sender.sendCallVideo(message.toString(),alert);
    }

    /**
     * Making the button unclickable stops a second tap. Both branches send 102 and differ only in
     * the toast and the recorded status: 9 with the elapsed time once connected, or 1 with no time
     * before that. The screen closes after 2 s.
     */
    public void onHangupClicked(View view) {
        view.setClickable(false);
        if(isChatConnectSuccess){
            setChatStatusEvent(1, 9, R.string.connect_time,false,timeEnterAnswer);
            showLongToast(getString(R.string.call_end_call));
            sendOperationMessage(102);
        }else{
            setChatStatusEvent(1, 1, R.string.unconnect_cancle_by_user,false,-1);
            showLongToast(getString(R.string.call_end_cancle));
            sendOperationMessage(102);
        }
        disableAllControl();
        handler.sendMessageDelayed(Message.obtain(handler, CallHandler.MSG_CLOSE_ACTIVITY), CallHandler.TIME_DELAY_CLOSE_ACTIVITY);

    }

    /**
     * The selected state means local video is muted. The local surface is the first child of the
     * container it is shown in (the large one until the first remote frame, or after a swap).
     */
    public void onLocalVideoMuteClicked(View view) {
        if (mRtcEngine == null) {
            return;
        }
        ImageView iv = (ImageView) view;
        if (iv.isSelected()) {
            iv.setSelected(false);
            iv.clearColorFilter();
        } else {
            iv.setSelected(true);
            iv.setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
        }

        mRtcEngine.muteLocalVideoStream(iv.isSelected());

        FrameLayout container = (FrameLayout) findViewById(localOnLargeSurface ? R.id.video_view_container_large : R.id.video_view_container_small);
        SurfaceView surface = (SurfaceView) container.getChildAt(0);
        if (surface == null) {
            return;
        }
        // While the video is hidden the surface also drops its overlay z-order, and it regains it
        // when shown.
        surface.setZOrderMediaOverlay(!iv.isSelected());
        surface.setVisibility(iv.isSelected() ? View.GONE : View.VISIBLE);
    }

    /**
     * The mute state lives in the view's selected flag. It is separate from the muteAudio field
     * that onMuteAudio and updateMuteControl use.
     */
    public void onLocalAudioMuteClicked(View view) {
        if (mRtcEngine == null) {
            return;
        }
        ImageView iv = (ImageView) view;
        if (iv.isSelected()) {
            iv.setSelected(false);
            iv.clearColorFilter();
        } else {
            iv.setSelected(true);
            iv.setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
        }

        mRtcEngine.muteLocalAudioStream(iv.isSelected());
    }

    /**
     * Video is torn down locally first, and then the peer is sent 110. isSwitchToAudio is set
     * before the engine check, so showInCallControlVoice keeps the existing counter.
     */
    public void onSwitchToAudioModeClicked(View view) {
        isSwitchToAudio = true;
        if (mRtcEngine == null) {
            return;
        }
        videoCall = false;
        hideInCallControlVideo();
        showInCallControlVoice();

        mRtcEngine.disableVideo();
        resetLocalVideo();
        resetRemoteVideo();
        setAudioCallBackground();
        hideVideoSurfaceAll();

        hideTopPeerInfo();
        showCenterPeerInfo();
        setHandFree(false);

        showLongToast(getString(R.string.call_peer_switch_to_audio_mode));

        sendOperationMessage(110);
    }

    /**
     * muteAudio is toggled and sent to the engine before the control is redrawn from it.
     */
    public void onMuteAudio(View view) {
        if (mRtcEngine == null) {
            return;
        }
        muteAudio = !muteAudio;
        mRtcEngine.muteLocalAudioStream(muteAudio);

        updateMuteControl();
    }

    void updateMuteControl() {
        ((ImageView)findViewById(R.id.iv_mute))
                .setImageResource(muteAudio ? R.drawable.call_mute_status_true : R.drawable.call_mute_status_false);
        ((TextView)findViewById(R.id.tv_mute)).
                setText(getString(muteAudio ? R.string.call_un_mute : R.string.call_mute));
    }
    private long lastSwitchTime = 0;
    /**
     * Taps within 2 s of the last successful switch are ignored; with a switch at 1000 ms a tap at
     * 2500 ms does nothing and one at 3000 ms proceeds. lastSwitchTime moves only when the switch
     * and the camera id lookup both succeed. The new camera id is saved for the next call's engine
     * setup.
     */
    public void onSwitchCameraClicked(View view) {
        long currentClickTime = System.currentTimeMillis();
        if((currentClickTime - lastSwitchTime) < 2 * 1000){
            return;
        }
        // A switchCamera result of 0 counts as success. Only then is the new camera id read and
        // stored.
        if(mRtcEngine != null && mRtcEngine.switchCamera() == 0){
           try {
                int id = Utils.getCameraId((RtcEngineImpl)mRtcEngine);
                SharedPreferencesUtils.getInstance().putCameraId(id);
                lastSwitchTime = currentClickTime;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Toggles the engine between speaker and earpiece, unlike the route callback, which only
     * updates the control.
     */
    public void onHandFreeClicked(View view) {
        if (mRtcEngine == null) {
            return;
        }
        handFree = !handFree;
        mRtcEngine.setEnableSpeakerphone(handFree);

        updateHandFreeControl();
    }

    void updateHandFreeControl() {
        ((ImageView)findViewById(R.id.iv_voice_hand_free))
                .setImageResource(handFree ? R.drawable.call_hand_free_status_opened : R.drawable.call_hand_free_status_closed);
        ((TextView)findViewById(R.id.tv_voice_hand_free)).
                setText(getString(handFree ? R.string.call_close_hand_free : R.string.call_open_hand_free));
    }

    /**
     * Unlike onHangupClicked, this always records the connected status 9 with the elapsed time and
     * closes without the 2 s delay.
     */
    public void onEndCallClicked(View view) {
        view.setClickable(false);
        showLongToast(getString(R.string.call_end_call));
        setChatStatusEvent(1, 9, R.string.connect_time,false,timeEnterAnswer);
        sendOperationMessage(102);
        finish();
    }

    /**
     * The float window is rebuilt on answer. Cancelling MSG_60_NO_ANSWER and any pending close
     * keeps the screen open. The peer is told with 103 before the channel is joined. This is the
     * only join for an incoming call, since initAgoraEngineAndJoinChannel only prepared the
     * engine.
     */
    public void onAnswerClicked(View view) {
        createFloatWindow();
        view.setTag(new Boolean(true));
        isAnswer = true;
        handler.removeMessages(CallHandler.MSG_60_NO_ANSWER);
        handler.removeMessages(CallHandler.MSG_CLOSE_ACTIVITY);
        callStatus = ConstantCall.CallStatus.ANSWERING;
        ringtoneManager.stopRinging();
        sendOperationMessage(103);

        hideInitiateControl();
        hideInComingControl();
        showInCallControl();
        hideTopPeerInfo();
        showCenterPeerInfo();
        hideCenterPeerNotice();


        if (isWiredHeadSet()) {
            handFree = false;
            updateHandFreeControl();

        } else {
            if (!isVideoCall()) {
                showRandomTimeToast(getString(R.string.call_suggest_use_headphone), 10000);
                handFree = false;
                setHandFree(handFree);
            }
        }

        // Joining here also arms the 10 s no-media check, because isNetError is still true for an
        // incoming call at this point.
        joinChannel();
    }

    //设置handFree的状态
    public void setHandFree(boolean handFree){//值为false的时候，不开扬声器
        // Also works before the engine exists: the flag and the control change, and the engine
        // step is skipped.
        this.handFree = handFree;
        if (mRtcEngine != null) {
            mRtcEngine.setEnableSpeakerphone(this.handFree);
        }
        updateHandFreeControl();
    }


    /**
     * Records status 6, stops the ringtone, sends 104 and leaves the channel if there is an
     * engine. The screen then closes after 2 s.
     */
    public void onRejectClicked(View view) {
        view.setClickable(false);
        setChatStatusEvent(0, 6, R.string.unconnect_refruse_by_user,false,-1);
        ringtoneManager.stopRinging();
        sendOperationMessage(104);
        showLongToast(getString(R.string.call_end_call));
        if(mRtcEngine != null) {
            mRtcEngine.leaveChannel();
        }
        handler.sendMessageDelayed(Message.obtain(handler, CallHandler.MSG_CLOSE_ACTIVITY), CallHandler.TIME_DELAY_CLOSE_ACTIVITY);
    }

    public void onSwitchSurface() {
        // Swap local and remote video between the large and small containers
        resetLocalVideo();
        resetRemoteVideo();
        // Both containers were emptied above, so the child check in setupRemoteVideo never blocks
        // the new remote surface.
        localOnLargeSurface = !localOnLargeSurface;
        setupInCallLocalVideo(localOnLargeSurface);
        setupRemoteVideo(!localOnLargeSurface);
    }

    /**
     * Always clears the small container, whichever video it holds. Callers pair it with
     * resetRemoteVideo so that both containers end up empty.
     */
    private void resetLocalVideo() {
        if(mRtcEngine != null){
            mRtcEngine.setupLocalVideo(null);
            FrameLayout container = (FrameLayout) findViewById(R.id.video_view_container_small);
            container.removeAllViews();
        }
    }
    /**
     * Always clears the large container, whichever video it holds.
     */
    private void resetRemoteVideo() {
        if(mRtcEngine != null){
            mRtcEngine.setupRemoteVideo(null);
            FrameLayout container = (FrameLayout) findViewById(R.id.video_view_container_large);
            container.removeAllViews();
        }
    }
    /**
     * The small container's surface is set as a media overlay so it draws above the large one.
     */
    private void setupInCallLocalVideo(boolean onLargeSurface) {
        if(mRtcEngine != null){
            FrameLayout container = (FrameLayout) findViewById(onLargeSurface ?  R.id.video_view_container_large : R.id.video_view_container_small);
            SurfaceView surface = RtcEngine.CreateRendererView(getBaseContext());
            container.addView(surface);
            if (!onLargeSurface) {
                surface.setZOrderMediaOverlay(true);
            }
            mRtcEngine.setupLocalVideo(new VideoCanvas(surface, 3, 0));
        }
    }







    /**
     * A container that already has a view is left alone. With agoraRemoteUid 5 the surface tag
     * becomes 5, which onRemoteUserVideoMuted compares against.
     */
    private void setupRemoteVideo(boolean onLargeSurface) {
        FrameLayout container = (FrameLayout) findViewById(onLargeSurface ? R.id.video_view_container_large : R.id.video_view_container_small);
        if (container.getChildCount() >= 1) {
            return;
        }
        if(mRtcEngine != null) {
            SurfaceView surface = RtcEngine.CreateRendererView(getBaseContext());
            container.addView(surface);
            if (!onLargeSurface) {
                surface.setZOrderMediaOverlay(true);
            }
            mRtcEngine.setupRemoteVideo(new VideoCanvas(surface, 3, agoraRemoteUid));
            surface.setTag(agoraRemoteUid); // for mark purpose
        }
    }

    /**
     * Only the first child of the large container is checked, and its tag from setupRemoteVideo
     * decides whether it belongs to uid.
     */
    private void onRemoteUserVideoMuted(int uid, boolean muted) {
        FrameLayout container = (FrameLayout) findViewById(R.id.video_view_container_large);

        SurfaceView surface = (SurfaceView) container.getChildAt(0);

        Object tag = surface.getTag();
        if (tag != null && (Integer) tag == uid) {
            surface.setVisibility(muted ? View.GONE : View.VISIBLE);
        }
    }
    private void hidePreviewCover() {
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.preview_video_cover);
        frameLayout.setVisibility(View.GONE);
    }

    /**
     * Stops the ringtone whatever operation is passed.
     */
    public void stopRinging(ChatModel.VideoCallBundleOperation operation) {
        ringtoneManager.stopRinging();
    }

    public void moveToFront() {
        final ActivityManager activityManager = (ActivityManager) getSystemService(Activity.ACTIVITY_SERVICE);

        if (activityManager != null) {
            activityManager.moveTaskToFront(getTaskId(), 0);
        }
    }

    private void moveTaskToFront() {
        final ActivityManager activityManager = (ActivityManager) getSystemService(Activity.ACTIVITY_SERVICE);

        if (activityManager != null) {
            activityManager.moveTaskToFront(getTaskId(), 0);
        }
    }


    /**
     * Every timer is posted to this one handler, so onDestroy can cancel them by message id. The
     * delays are 2 s for a close, 10 s for no media, 30 s for the hint and 60 s for no answer.
     */
    @UiThread
    class CallHandler extends Handler {
        public static final int MSG_CLOSE_ACTIVITY = 0;
        public static final int TIME_DELAY_CLOSE_ACTIVITY = 2000;
        public static final int MSG_PEER_NOT_ANSWER_CLOSE_ACTIVITY = 1;
        public static final int MSG_30_SEC_NOTIFY = 2;
        public static final int MSG_10_SEC_NOTIFY = 3;
        public static final int MSG_60_NO_ANSWER = 4;
        public static final int TIME_DELAY_CLOSE_ACTIVITY_PEER_NOT_ANSWER= 60*1000;
        public static final int TIME_DELAY_NOTIFY_PEER_NOT_ANSWER= 30*1000;
        public static final int TIME_DELAY_NO_NET_CLOSE_ACTIVITY = 10*1000;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Shared by every delayed close; leaving the channel here also covers paths that
                // did not leave before.
                case MSG_CLOSE_ACTIVITY:
                    leaveChannel();
                    finish();
                    break;
                // An outgoing call still unanswered after 60 s records status 3, tells the peer
                // with 102 and closes at once.
                case MSG_PEER_NOT_ANSWER_CLOSE_ACTIVITY:
                    setChatStatusEvent(1, 3, R.string.unconnect_no_answer,false,-1);
                    showLongToast(getString(R.string.call_peer_not_answer));
                    sendOperationMessage(102);
                    leaveChannel();
                    finish();
                    break;
                case MSG_30_SEC_NOTIFY:
                    showToast(getString(R.string.call_suggest_call_later));
                    break;
                case MSG_10_SEC_NOTIFY:
                    if (isNetError) {//10秒后仍未收到对方音视频
                        showToast(getString(R.string.call_connection_lost));
                        leaveChannel();
                        finish();
                    }
                    break;
                // An incoming call still unanswered after 60 s records status 3 and closes at once
                // through MSG_CLOSE_ACTIVITY. An answer tap both removes this message and sets
                // isAnswer.
                case MSG_60_NO_ANSWER:
                    if(!isAnswer){
                        setChatStatusEvent(0, 3, R.string.unconnect_cancle_by_other,true,-1);
                        showLongToast(getString(R.string.call_peer_hangup));
                        handler.sendEmptyMessage(CallHandler.MSG_CLOSE_ACTIVITY);
                    }
                    break;
            }
        }
    }


    //悬浮窗口
    private boolean isFromMini;


    /**
     * With overlay permission, the mini window is shown and the task moves to the back while the
     * call continues. Without it, the permission request starts and the call screen stays in
     * front.
     */
    public void applyOrShowFloatWindow(Context context,VideoChatFloatView floatView) {
        if (FloatWindowPremissionManger.getInstance().checkPermission(context)) {
            ChatVideoHelper.getInstance().showMiniWindow(floatView);
            moveTaskToBack(true);
        } else {
            FloatWindowPremissionManger.getInstance().applyPermission(context);
        }
    }

    private ImageView mTominiImageView;

    /**
     * interval(0, 1 s) emits 0 at once and then 1, 2, and so on each second, so 65 s after the
     * start timeEnterAnswer is 65. Each call replaces subscription, which onDestroy unsubscribes.
     */
    public void getTimeOfSecond(){
         subscription  = Observable.interval(0,1, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Long>() {
                        @Override
                        public void call(Long seconds) {
                            timeEnterAnswer = seconds.intValue();
                        }
                    });
    }

    /**
     * Posts to the UI thread so engine callbacks can call it; the time argument is passed through
     * unchanged.
     */
    public final void showRandomTimeToast(final String msg, final int time) {
        this.runOnUiThread(new Runnable() {
            @Override public void run() {
                ToastUtil.showRandomTimeToast(msg,time);
            }
        });
    }

}
