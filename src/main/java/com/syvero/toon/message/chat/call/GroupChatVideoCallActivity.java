/*
 * Runs a multi-party audio or video conference screen. onCreate reads the intent extras, moves the
 * local feed to the end of the member list and takes either the initiator path, which shows the
 * conference layout at once, or the invitee path, which shows a ringing layout with a 45 s
 * no-answer timer. After the permission and network checks in onPostCreate,
 * initAgoraEngineAndJoinChannel sets up the shared RtcEngine and joins the channel, and the
 * initiator sends the invitation from onJoinChannelSuccess. RTC callbacks update the
 * VideoStatusData tiles through runOnUiThread or ConfHandler, and offlineList records departed
 * members so exitIfConferenceEmpty can end the call. Peers get call commands through
 * sendOperationMessage, status lines are posted by initChatStatus, and onDestroy releases the
 * engine handler, timers and stored preferences.
 */
package com.syvero.toon.message.chat.call;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.UiThread;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvero.toon.common.base.BaseActivity;
import com.syvero.toon.common.base.RxBus;
import com.syvero.toon.common.ui.view.ShapeImageView;
import com.syvero.toon.common.utils.NetWorkUtils;
import com.syvero.toon.common.utils.ToastUtil;
import com.syvero.toon.message.chat.utils.ChatStatusEvent;
import com.syvero.toon.message.chat.utils.ChatVideoHelper;
import com.syvero.toon.message.chat.utils.ChatVideoMsgDBHelper;
import com.syvero.toon.message.chat.utils.FloatWindowPremissionManger;
import com.syvero.toon.message.chat.utils.MessageSender;
import com.syvero.toon.message.chat.view.VideoChatFloatView;
import com.syvero.toon.message.moudle.MessageModel;
import com.syvero.toon.message.utils.ForceOffineReceiver;
import com.syvero.toon.message.utils.SharedPreferencesUtils;
import com.syvero.toon.message.utils.TimeUtils;
import com.syvero.toon.message.utils.Utils;
import com.syvero.toon.router.provider.feed.TNPFeed;
import com.solbeto.router.Resolve;
import com.toon.im.R;
import com.toon.im.utils.log.IMLog;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.internal.RtcEngineImpl;
import io.agora.rtc.video.VideoCanvas;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupChatVideoCallActivity extends BaseActivity {



    /**
     * Set at the start of onCreate, before any early finish, and cleared in onDestroy, so
     * getInstance returns null whenever no conference screen is alive.
     */
    private static GroupChatVideoCallActivity instance = null;
    private String myFeedId;
    private String talker;
    /**
     * Read from the same "sessionId" extra as sessionId, so the two start out equal. onNewIntent
     * updates only sessionId, which lets a later destroy notice be checked against this
     * conference's channel.
     */
    private String channelId;
    private String fromId;
    private String toId;
    private String sessionId;
    /**
     * Invited feed ids with the local id moved to the end by sort. The initiator sends the whole
     * list, local id included, in the invitation.
     */
    private List<String> feeds;
    private boolean isFromMini;
    public static final String LOG_TAG = "GroupCall";

    /**
     * Set only when the to-mini button is tapped. onDestroy removes the float window only when
     * this is true.
     */
    private boolean isMiniWindow;

    private VideoChatFloatView floatView;

    private ImageView mTominiImageView;

    private TNPFeed lanucherTNPFeed;

    private TextView mChatTimeText;

    public static GroupChatVideoCallActivity getInstance() {
        return instance;
    }

    // Settings
    private final List<VideoStatusData> mUserDataList = new ArrayList<VideoStatusData>();
    private final Map<Integer, VideoStatusData> mUserDataMap = new HashMap<Integer, VideoStatusData>();
    public static final int VIEW_TYPE_DEFAULT = 0;
    public static final int VIEW_TYPE_SMALL = 1;

    public int mViewType = VIEW_TYPE_DEFAULT;
    private RtcEngine mRtcEngine;
    private GridVideoViewContainer mGridVideoViewContainer;

    /**
     * Track the on-screen state of the mute and speaker buttons. handFree starts true. It is
     * flipped by onHandFreeClicked and overwritten by audio-route changes or a wired headset at
     * join time.
     */
    private boolean muteAudio = false;
    private boolean handFree = true;
    private String exContent;
    private ConstantCall.CallOperation callOperation;
    /**
     * Moves from IDLE to INITIATE or INCOMING in onCreate, to ANSWERING when the call is answered,
     * and to DISCONNECTED on reject or destroy.
     */
    private ConstantCall.CallStatus callStatus = ConstantCall.CallStatus.IDLE;
    /**
     * Starts from the call operation (video or audio) and is toggled later by the camera button.
     * It decides whether the local video stream is muted and which camera controls are shown.
     */
    private boolean videoCall = false;
    /**
     * Constructed along with the activity, so it runs on the main looper. Every delayed timeout
     * (no answer, no response, close) and every volume reset goes through it.
     */
    private ConfHandler handler = new ConfHandler();
    private ChatVideoHelper.MyRingtoneManager ringtoneManager = ChatVideoHelper.getInstance().getRingtoneManager();

    private boolean isInitiator = false;
    private List<TNPFeed> tnpFeedList;
    /**
     * Synchronized because RTC callbacks and onNewIntent both append to it. It holds the feed ids
     * of members who left, rejected or were busy. Each add checks contains first, so an id appears
     * at most once, which keeps the size comparison in exitIfConferenceEmpty meaningful.
     */
    private List<String> offlineList = Collections
            .synchronizedList(new ArrayList<String>());
    /**
     * Set only by a confirmed local hang-up, which has already recorded its own finish status.
     */
    private boolean isFinishChat = false;//是否已经结束了当前会话
    /**
     * Becomes true when the first remote member joins, so the call timer is started only once.
     */
    private boolean isHideWaitingText = false;


    //当发现这个ui中的几个人都因各种原因而离席
    //了，这时让弹个窗提示说，我去结束这个会议了
    private boolean isEndHandled = false;//标记会议结束的处理只执行一次

    /**
     * Registers ForceOffineReceiver for the finish broadcast and sets the flag that lets onDestroy
     * unregister it. If onCreate finishes early on an invalid operation, this never runs and the
     * flag stays false.
     */
    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        offineReceiver = new ForceOffineReceiver();
        intentFilter.addAction("broadcastnoticefinishchatactivity");
        registerReceiver(offineReceiver, intentFilter);
        isRegistFinishChatActivityReceiver = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_chat_video_call);

        instance = this;

        Intent i = getIntent();
        myFeedId = i.getStringExtra("myFeedId");
        channelId = i.getStringExtra("sessionId");
        talker = i.getStringExtra("talker");
        fromId = i.getStringExtra("fromId");
        toId = i.getStringExtra("toId");
        sessionId = i.getStringExtra("sessionId");
        callOperation = ConstantCall.getCallOperation(i.getStringExtra("operation"));
        exContent = i.getStringExtra("exContent");
        feeds = i.getStringArrayListExtra("feeds");
        isFromMini = i.getBooleanExtra("fromMiniW", false);
        mTominiImageView = (ImageView) findViewById(R.id.to_mini);
        if (feeds != null) {
            // Sorting before building tnpFeedList means both the member list and the grid put the
            // local user last. When feeds is absent, tnpFeedList stays null.
            sort(feeds);
            tnpFeedList = getFeedList(feeds);
            for (String f : feeds) {
                IMLog.log_d(LOG_TAG, "feedId: " + f);
            }
        }
        // fromId is the inviter's feed id. Its title is put in front of the status lines posted
        // during the network check.
        lanucherTNPFeed = getFeedByFeedId(fromId);
        // check operation
        if (callOperation == ConstantCall.CallOperation.INVALID) {
            IMLog.log_e(LOG_TAG, "Invalid call operation");
            finish();
            return;
        }
        if (callOperation == ConstantCall.CallOperation.CONF_INITIATE_VIDEO_CALL ||
                callOperation == ConstantCall.CallOperation.CONF_INITIATE_AUDIO_CALL
                ) {
            // initiate group call
            videoCall = callOperation == ConstantCall.CallOperation.CONF_INITIATE_VIDEO_CALL;
            onInitiateCall();
        } else if (callOperation == ConstantCall.CallOperation.CONF_INCOMING_VIDEO_CALL
                || callOperation == ConstantCall.CallOperation.CONF_INCOMING_AUDIO_CALL
                ) {
            // incoming group call
            videoCall = callOperation == ConstantCall.CallOperation.CONF_INCOMING_VIDEO_CALL;
            onIncomingCall();
        } else {
            IMLog.log_e(LOG_TAG, "Invalid call operation: " + callOperation);
            finish();
            return;
        }

        // 绘制悬浮窗view
        floatView = ChatVideoHelper.getInstance().createMiniWindow(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                if (am != null) {
                    am.moveTaskToFront(getTaskId(), 0);
                }
            }
        });
        floatView.setSingleChat(false);

        mTominiImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is set before the overlay permission is checked, so onDestroy also
                // tries to remove the float window if only the permission request ran.
                isMiniWindow = true;
                applyOrShowFloatWindow(GroupChatVideoCallActivity.this, floatView);
            }
        });
        ChatVideoHelper.getInstance().initAudioManager();
        registerReceiver();
        // Stores this task id and single-chat flag 2 so other screens can find the running group
        // call. onDestroy resets them to -1 and 0.
        SharedPreferencesUtils.getInstance().putChatTaskId(getTaskId());
        SharedPreferencesUtils.getInstance().putIsSingleChat(2);
    }


    private boolean isRegistFinishChatActivityReceiver = false;
    private ForceOffineReceiver offineReceiver;


    @Override
    public void onPermissionDenied(List<String> permissions) {
        super.onPermissionDenied(permissions);
        for (int i = 0; i < permissions.size(); i++) {
            switch (permissions.get(i)) {
                case Manifest.permission.RECORD_AUDIO:
                case Manifest.permission.CAMERA:
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                    if (isInitiator)
                        sendOperationMessage(155);
                    else
                        sendOperationMessage(153);
                    disableAllControl();
                    showLongToast(getString(R.string.call_conf_fail_check_permission));
                    finish();
                    return;
                default:
                    break;
            }
        }
    }

    @Override
    public void onPermissionGranted(List<String> permissions) {
        super.onPermissionGranted(permissions);
        if (hasPermission(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            checkMobileNetwork();
        }

    }

    /**
     * Decides whether and when the engine starts. With no network the screen closes. On Wi-Fi the
     * initiator posts the launch status, arms the 50 s no-response check and joins at once, while
     * an invitee only posts the status and joins later from onAnswerClicked. On mobile data a
     * confirm dialog is shown first. A connection that is neither Wi-Fi nor mobile starts nothing
     * here.
     */
    void checkMobileNetwork() {
        boolean hasNetWork = NetWorkUtils.isNetworkAvailable(this);//是否连接上网络
        boolean isWiFi = NetWorkUtils.isWifi(this);//是否WiFi
        boolean isMobile = NetWorkUtils.isMOBILE(this);

        if (!hasNetWork) {
            showLongToast(getString(R.string.call_no_network));
            finish();
            return;
        }
        if (hasNetWork && isWiFi) {
            if(isInitiator) {
                initChatStatus(R.string.launch_group_voice_chat, lanucherTNPFeed.getTitle());
                handler.sendEmptyMessageDelayed(ConfHandler.MSG_CHECK_NO_RESPONSE, ConfHandler.TIME_DELAY_MSG_CHECK_NO_RESPONSE);
                initAgoraEngineAndJoinChannel();
                return;
            }
            initChatStatus(R.string.launch_group_voice_chat, lanucherTNPFeed.getTitle());
        }
        if (isMobile) {
            // In the dialog callback, 2 is the cancel button and 1 is the continue button, as the
            // inline comments say.
            MessageModel.getInstance().showDialogWithNoTitle(GroupChatVideoCallActivity.this, getString(videoCall ? R.string.call_mobile_network_alert_video : R.string.call_mobile_network_alert_audio),
                    getString(R.string.cancel), getString(R.string.call_mobile_network_continue), true, new Resolve<Integer>() {
                        @Override
                        public void call(Integer result) {

                            if(result == 2) {
                                //取消：被邀请者需通知其余端离开，然后退出
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                            if(!isInitiator) {
                                sendOperationMessage(153);
                                initChatStatus(R.string.launch_group_voice_chat, lanucherTNPFeed.getTitle());
                                initChatStatus(R.string.group_voice_chat_finish, "");
                            }
                                        disableAllControl();
                                        showLongToast(getString(R.string.call_end_call));
                                        finish();
                                    }
                                });
                            }else if(result == 1){
                                //继续：只有发起者在这里加入频道
                                if(!isIncomingCall()) {
                                    initChatStatus(R.string.launch_group_voice_chat, lanucherTNPFeed.getTitle());
                                    handler.sendEmptyMessageDelayed(ConfHandler.MSG_CHECK_NO_RESPONSE, ConfHandler.TIME_DELAY_MSG_CHECK_NO_RESPONSE);
                                    initAgoraEngineAndJoinChannel();
                                }
                            }

                        }
                    });
        }

    }

    /**
     * Builds a type-53 status event from fromId, toId and myFeedId. The text is name followed by
     * the resource string when name is non-empty, otherwise just the resource string. The database
     * save runs on a new thread and is not awaited, while the RxBus event and the session refresh
     * run right away on the caller's thread.
     */
    private void initChatStatus(int res, String name) {
        final ChatStatusEvent statusEvent = new ChatStatusEvent();
        statusEvent.setFromID(fromId);
        statusEvent.setTaker(toId);
        statusEvent.setMyFeedId(myFeedId);
        statusEvent.setType(53);
        if(TextUtils.isEmpty(name)){
            statusEvent.setChatStatusTxt(getString(res));
        }else {
            statusEvent.setChatStatusTxt(new StringBuilder(name).append(getString(res)).toString());
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                ChatVideoMsgDBHelper.getInstance().saveGroupMsgToDB(statusEvent, true);
            }
        }).start();
        RxBus.getInstance().send(statusEvent);
        ChatVideoMsgDBHelper.getInstance().updataSession();
    }

    /**
     * The order matters. The engine and event handler come first so onJoinChannelSuccess is
     * delivered, then the video profile and the local surface, then the mute for audio-only calls,
     * and the join comes last. Afterwards the grid is redrawn and, if a wired headset is plugged
     * in, the speaker flag and button switch off. setEnableSpeakerphone is not called there.
     */
    private void initAgoraEngineAndJoinChannel() {
        initializeAgoraEngine();
        setupVideoProfile();
        setupInCallLocalVideo();
        if(!videoCall) {
            //muted
            muteLocalVideoStream(true);
        }
        joinChannel();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mGridVideoViewContainer.notifyDataSetChanged();
                //插着有线耳机时关闭免提
                if(isWiredHeadSet()){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handFree = false;
                            updateHandFreeControl();
                        }
                    });
                }
            }
        });
    }
    //是否是被拨打的对端，而不是发起者
    public boolean isIncomingCall() {
        // True for the two CONF_INCOMING operations. The initiator and every other operation give
        // false.
        return callOperation == ConstantCall.CallOperation.CONF_INCOMING_VIDEO_CALL
                || callOperation == ConstantCall.CallOperation.CONF_INCOMING_AUDIO_CALL;
    }

    @Override
    public void onBackPressed() {
        if (handler.hasMessages(ConfHandler.MSG_CLOSE_ACTIVITY)) {
            super.onBackPressed();
        } else {
            //先弹窗确认是否退出
            MessageModel.getInstance().showDialogWithNoTitle(this, getString(R.string.conf_confirm_exit),
                    getString(R.string.cancel), getString(R.string.ok), true, new Resolve<Integer>() {
                        @Override
                        public void call(Integer result) {
                            if (1 == result) {
                                if (isInitiator) {
                                    sendOperationMessage(155);
                                } else {
                                    sendOperationMessage(154);
                                }
                                showLongToast(getString(R.string.conf_end_call));
                                disableAllControl();
                                handler.sendMessageDelayed(Message.obtain(handler,
                                        ConfHandler.MSG_CLOSE_ACTIVITY), ConfHandler.TIME_DELAY_CLOSE_ACTIVITY);
                                finish();
                            }
                        }
                    });
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        intent.getStringExtra("myFeedId");
        intent.getStringExtra("talker");
        fromId = intent.getStringExtra("fromId");
        toId = intent.getStringExtra("toId");
        sessionId = intent.getStringExtra("sessionId");
        ConstantCall.CallOperation callOperation = ConstantCall.getCallOperation(intent.getStringExtra("operation"));
        exContent = intent.getStringExtra("exContent");
        List<String> feeds = intent.getStringArrayListExtra("feeds");
        getFeedList(feeds);
        if (callOperation == ConstantCall.CallOperation.CONF_INITIATOR_DESTROY) {
            if (channelId != null && channelId.equals(sessionId)) {
                initChatStatus(R.string.group_voice_chat_finish, "");
                if(!isAnswered) {
                    initChatStatus(R.string.group_voice_chat_unanswer, "");
                }
                showLongToast(getString(R.string.group_call_end_call));
                finish();
            }
        } else if (callOperation == ConstantCall.CallOperation.PEER_REJECT
                || callOperation == ConstantCall.CallOperation.HANGUP) {
            if (!TextUtils.isEmpty(fromId) && !offlineList.contains(fromId)) {
                offlineList.add(fromId);
                TNPFeed feed = getFeedByFeedId(fromId);
                VideoStatusData data;
                if (null != feed) {
                    data = getUserDataByUserId(string2Int(feed.getUserId()));
                    if (data != null) {
                        data.leave();
                        mGridVideoViewContainer.notifyDataSetChanged();
                    }
                }
                exitIfConferenceEmpty();
            }
        }
    }

    /**
     * Looks up the feed and parses its user id, so an unparsable id gives -1.
     */
    public static int feedId2Uid(String feed) {
        TNPFeed feedObject = MessageModel.getInstance().getFeedByFeedId(feed);
        String uid = feedObject.getUserId();
        return string2Int(uid);
    }

    //无法解析时返回-1
    public static int string2Int(String str) {
        int result = -1;
        try {
            result = Integer.valueOf(str);
        } catch (NumberFormatException e) {
        }
        return result;
    }

    private boolean isAnswered = false;

    /**
     * A null list gives null. Otherwise there is one lookup result per id, in the same order,
     * added exactly as MessageModel returns it.
     */
    List<TNPFeed> getFeedList(List<String> feedIds) {
        List<TNPFeed> feedList = null;
        if (null != feedIds) {
            feedList = new ArrayList<TNPFeed>();
            for (String f : feedIds) {
                TNPFeed feed = MessageModel.getInstance().getFeedByFeedId(f);
                feedList.add(feed);
            }
        }
        return feedList;
    }

    public TNPFeed getFeedByFeedId(String feedId) {
        TNPFeed feed = null;
        if (null != feedId) {
            feed = MessageModel.getInstance().getFeedByFeedId(feedId);
        }
        return feed;
    }

    /**
     * Linear scan that returns the first member whose parsed user id equals uid. A uid of -1 would
     * match the first member whose id does not parse.
     */
    public VideoStatusData getUserDataByUserId(int uid) {
        for (VideoStatusData data : mUserDataList) {
            int myUid = string2Int(data.getFeed().getUserId());
            if (myUid == uid) {
                return data;
            }
        }
        return null;
    }


    /**
     * Does nothing once a close is queued or before the lists exist. The end condition counts
     * every other member as gone. Example: 4 members and 3 ids in offlineList gives 3 == 4 - 1, so
     * the finish line is posted and the screen closes after 3000 ms.
     */
    void exitIfConferenceEmpty() {
        //如果会议参与者都退出了，那么结束会议
        if (!handler.hasMessages(ConfHandler.MSG_CLOSE_ACTIVITY)) {
            if(offlineList!=null&&tnpFeedList!=null) {
                //除自己以外的人都已离开
                if(offlineList.size()==tnpFeedList.size()-1){

                    // isEndHandled makes the finish status and the delayed close run only once.
                    // isFinishChat skips them after a local hang-up, which has already recorded
                    // the finish status.
                    if(isFinishChat||isEndHandled){
                        return;
                    }
                    isEndHandled = true;

                    initChatStatus(R.string.group_voice_chat_finish,"");
                    showLongToast("会议参与者都已离开，会议结束");
                    handler.sendEmptyMessageDelayed(ConfHandler.MSG_CLOSE_ACTIVITY,3000);
                }
            }
        }
    }

    /**
     * Shows every member except the inviter, the local user included, on the ringing screen.
     */
    void showIncomingMembers() {
        ChatConferenceIncomingMemberContainer incomingMemberContainer = (ChatConferenceIncomingMemberContainer) findViewById(R.id.grid_conf_member_container);
        List<TNPFeed> list = new ArrayList<>();
        for(TNPFeed feed : tnpFeedList){
            if(!feed.getFeedId().equals(fromId)){
                list.add(feed);
            }
        }
        incomingMemberContainer.initViewContainer(this, list);
    }

    /**
     * Scans all members and keeps the last one whose feed id equals fromId. With no match, the
     * title and avatar views stay as laid out.
     */
    void showIncomingInitiatorInfo() {
        ViewGroup viewGroup = (ViewGroup) findViewById(R.id.video_user_info_container);
        TextView tv_title = (TextView) viewGroup.findViewById(R.id.conf_initiator_info_title);
        ShapeImageView iv_avatar = (ShapeImageView) viewGroup.findViewById(R.id.conf_initiator_info_avatar);
        TNPFeed feed = null;
        for(TNPFeed f :tnpFeedList){
            if(f.getFeedId().equals(fromId)){
                feed = f;
            }
        }
        if(feed!=null){
            tv_title.setText(feed.getTitle());
            String cardType = MessageModel.getInstance().getCardType(feed.getFeedId(), feed.getTag());
            MessageModel.getInstance().showAvatar(feed.getFeedId(), cardType, feed.getAvatarId(), iv_avatar);

        }

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!isFinishing()) {
                    checkPermissionAndInit();
                }
            }
        }, 100);

    }
    /**
     * When CallUtils.patchCallPermission refuses, an invitee sends 153 and the screen closes. Only
     * audio and camera gate this path, but storage is requested with them, and onPermissionGranted
     * continues only when all three are held.
     */
    void checkPermissionAndInit() {
        if(!CallUtils.patchCallPermission(this, true, true)) {
            if(!isInitiator)
                sendOperationMessage(153);
            finish();
            return;
        }
        //相机和麦克风是进入VC的基础，放开依赖
        if(!hasPermission(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)) {
            requestPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            return;
        }
        checkMobileNetwork();
    }

    /**
     * The initiator rings until the first remote member joins (onUserJoined stops it). The
     * conference controls show from the start and the grid is built now, but the engine waits for
     * the network check.
     */
    public void onInitiateCall() {
        callStatus = ConstantCall.CallStatus.INITIATE;
        isInitiator = true;
        ringtoneManager.ringing(true);
        hideIncomingLayout();
        showConferenceLayout();
        updateMuteControl();
        updateCameraToggleControl();
        updateHandFreeControl();
        initGridVideoContainer();
    }

    /**
     * The mini-window button stays hidden until remote media arrives. The 45 s timer ends the
     * invitation if answer is not tapped, and onAnswerClicked removes it.
     */
    public void onIncomingCall() {
        isInitiator = false;
        setTominiImageViewInvisible();

        callStatus = ConstantCall.CallStatus.INCOMING;
        ringtoneManager.ringing(true);

        hideConferenceLayout();
        showIncomingLayout();
        showIncomingInitiatorInfo();
        showIncomingMembers();
        updateMuteControl();
        updateCameraToggleControl();
        updateHandFreeControl();
        initGridVideoContainer();
        // set delay message
        handler.sendEmptyMessageDelayed(ConfHandler.MSG_NO_ANSWER_CLOSE_ACTIVITY, ConfHandler.TIME_DELAY_CLOSE_ACTIVITY_PEER_NOT_ANSWER);


    }

    /**
     * Wrapped in runOnUiThread because RTC callbacks also call the visible variant.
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

    private void setTominiImageViewVisible() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTominiImageView.setVisibility(View.VISIBLE);
                mTominiImageView.setClickable(true);
            }
        });
    }

    void hideConferenceLayout() {
        ViewGroup viewGroup = (ViewGroup) findViewById(R.id.conf_full_background);
        viewGroup.setVisibility(View.GONE);
    }

    void showIncomingLayout() {
        ViewGroup viewGroup = (ViewGroup) findViewById(R.id.rl_incoming_layout);
        viewGroup.setVisibility(View.VISIBLE);
    }

    /**
     * Creates one renderer SurfaceView per member, placed above other surfaces, with state invited
     * and video muted. The local entry is marked joined at once, and its video follows videoCall.
     * The map and the handler's volume-reset hashes are then built from the same uids. Needs
     * tnpFeedList and myFeedId to be non-null.
     */
    void initGridVideoContainer() {

        mGridVideoViewContainer = (GridVideoViewContainer) findViewById(R.id.grid_video_view_container);
        mGridVideoViewContainer.setItemEventHandler(new VideoViewEventListener() {
            @Override
            public void onItemDoubleClick(View v, Object item) {
                IMLog.log_d(LOG_TAG, "onItemDoubleClick " + v + " " + item);
            }
        });

        // create a video view for every member and add to global user map
        for (TNPFeed f : tnpFeedList) {
            SurfaceView surfaceV = RtcEngine.CreateRendererView(getApplicationContext());

            surfaceV.setZOrderOnTop(true);
            surfaceV.setZOrderMediaOverlay(true);
            VideoStatusData userData = new VideoStatusData(string2Int(f.getUserId()), f, surfaceV, VideoStatusData.STATE_INVITED);
            userData.muteVideo();
            // add local user
            if (myFeedId.equals(userData.getFeed().getFeedId())) {
                userData.join();
                if (videoCall) {
                    userData.unMuteVideo();
                } else {
                    userData.muteVideo();
                }
            }
            mUserDataList.add(userData);
        }
        for (VideoStatusData d : mUserDataList) {
            mUserDataMap.put(d.getUid(), d);
        }
        List<Integer> uidList = new ArrayList<Integer>(mUserDataMap.keySet());
        handler.initUidList(uidList);
        mGridVideoViewContainer.initViewContainer(getApplicationContext(), mUserDataList);
        TextView textRoomName = (TextView) findViewById(R.id.room_name);
        textRoomName.setText(getChannelId());
    }
    //把自己移到列表末尾，其余保持原顺序
    void sort(List<String> listFeeds) {
        if (myFeedId == null || TextUtils.isEmpty(myFeedId)) {
            return ;
        }
        boolean found = false;
        for (Iterator<String> iterator = listFeeds.iterator(); iterator.hasNext(); ) {
            final String feed = iterator.next();
            if (myFeedId.equals(feed)) {
                iterator.remove();
                found = true;
            }
        }
        if (found) {
            listFeeds.add(myFeedId);
        }
    }

    protected RtcEngine rtcEngine() {
        return mRtcEngine;
    }

    public String getMyFeedId() {
        return myFeedId;
    }

    public String getTalker() {
        return talker;
    }

    /**
     * Returns an empty string rather than null, so the room-name TextView always gets text.
     */
    public String getChannelId() {
        return channelId != null ? channelId : "";
    }

    /**
     * The tapped view is made unclickable so the reject cannot be sent twice. It records the
     * finish line, sends 153 and closes after 2000 ms. The engine was never started on this path.
     */
    public void onRejectClicked(View view) {
        view.setClickable(false);
        callStatus = ConstantCall.CallStatus.DISCONNECTED;
        initChatStatus(R.string.group_voice_chat_finish, "");
        sendOperationMessage(153);
        showLongToast(getString(R.string.conf_end_call));
        handler.sendMessageDelayed(Message.obtain(handler,
                ConfHandler.MSG_CLOSE_ACTIVITY), ConfHandler.TIME_DELAY_CLOSE_ACTIVITY);
    }



    /**
     * The Boolean tag is what isAnswerClicked reads later. The join starts before 152 is sent, and
     * removing the 45 s timer stops the no-answer close from firing after answering.
     */
    public void onAnswerClicked(View view) {
        isAnswered = true;
        view.setTag(new Boolean(true));
        callStatus = ConstantCall.CallStatus.ANSWERING;
        ringtoneManager.stopRinging();
        hideIncomingLayout();
        showConferenceLayout();
        initAgoraEngineAndJoinChannel();
        // message delay invalid
        handler.removeMessages(ConfHandler.MSG_NO_ANSWER_CLOSE_ACTIVITY);
        sendOperationMessage(152);
    }

    void hideIncomingLayout() {
        ViewGroup viewGroup = (ViewGroup) findViewById(R.id.rl_incoming_layout);
        viewGroup.setVisibility(View.GONE);
    }

    void showConferenceLayout() {
        ViewGroup viewGroup = (ViewGroup) findViewById(R.id.conf_full_background);
        viewGroup.setVisibility(View.VISIBLE);
    }

    /**
     * Uses runOnUiThread because it is also reached from dialog callbacks and RTC-driven paths.
     */
    void disableAllControl() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.ll_voice_in_call_control).setEnabled(false);
                findViewById(R.id.ll_initiate_control).setEnabled(false);
            }
        });
    }

    /**
     * No effect before the engine exists. Otherwise it flips the flag, updates the local tile,
     * mutes or unmutes the engine stream and redraws the button.
     */
    public void onMuteAudio(View view) {
        if (mRtcEngine != null) {
            muteAudio = !muteAudio;
            if (muteAudio) {
                getLocalUserData().muteAudio();
            } else {
                getLocalUserData().unMuteAudio();
            }
            mRtcEngine.muteLocalAudioStream(muteAudio);
            updateMuteControl();
        }
    }

    /**
     * Matches on feed id rather than uid, so it finds the local tile even when the user id does
     * not parse.
     */
    public VideoStatusData getLocalUserData() {
        for (VideoStatusData data : mUserDataList) {
            if (data.getFeed().getFeedId().equals(myFeedId)) {
                return data;
            }
        }
        return null;
    }

    /**
     * Ignored before the engine exists, since the speaker route can only be set on a live engine.
     */
    public void onHandFreeClicked(View view) {
        if (mRtcEngine != null) {
            handFree = !handFree;
            mRtcEngine.setEnableSpeakerphone(handFree);
            updateHandFreeControl();
        }
    }

    @UiThread
    public void onHangupClicked(View view) {
        MessageModel.getInstance().showDialogWithNoTitle(this, getString(R.string.conf_confirm_exit),
                getString(R.string.cancel), getString(R.string.ok), true, new Resolve<Integer>() {
                    @Override
                    public void call(Integer result) {
                        if (1 == result) {
                            if (isInitiator) {
                                sendOperationMessage(155);
                            } else {
                                sendOperationMessage(154);
                            }
                            initChatStatus(R.string.group_voice_chat_finish, "");
                            isFinishChat = true;
                            showLongToast(getString(R.string.conf_end_call));
                            disableAllControl();
                            handler.sendMessageDelayed(Message.obtain(handler,
                                    ConfHandler.MSG_CLOSE_ACTIVITY), ConfHandler.TIME_DELAY_CLOSE_ACTIVITY);
                        }
                    }
                });
    }


    public boolean isWiredHeadSet() {

        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            return audioManager.isWiredHeadsetOn();
        } else {
            return false;
        }
    }

    /**
     * switchCamera returns 0 on success. Only then is the new camera id stored, so the next
     * initializeAgoraEngine reopens the same camera. If reading it throws IllegalAccessException,
     * the stack is printed and nothing is stored.
     */
    public void onSwitchCameraFacing(View view) {

        if (mRtcEngine != null) {
            int result = mRtcEngine.switchCamera();
            if (result == 0) {
                try {
                    int cameraId = Utils.getCameraId((RtcEngineImpl) mRtcEngine);
                    SharedPreferencesUtils.getInstance().putGroupCameraId(cameraId);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Joins with no token and with the local user's parsed id as uid. That id must match the uids
     * the grid was built from, or onUserJoined lookups on other clients will not find this member.
     */
    private void joinChannel() {
        if (mRtcEngine != null) {
            TNPFeed feed = MessageModel.getInstance().getFeedByFeedId(myFeedId);
            mRtcEngine.joinChannel(null, channelId, "Extra Optional Data", string2Int(feed.getUserId()));
        }
    }

    /**
     * The engine instance is shared from ChatVideoHelper, and this screen's handler is added
     * before any join. A stored camera id of -1 means none was saved. Any failure is logged and
     * rethrown as a RuntimeException, which ends the process rather than continuing without an
     * engine.
     */
    private void initializeAgoraEngine() {
        try {
            int cameraId = SharedPreferencesUtils.getInstance().getGroupCameraId();
            mRtcEngine = ChatVideoHelper.getInstance().getRtcEngine();
            ChatVideoHelper.getInstance().addEventHandler(mRtcEventHandler);
            mRtcEngine.enableAudioVolumeIndication(500, 3);//500ms报告一次，平滑因子3
            if(cameraId != -1) {
                RtcEngineImpl rtcEngine = (RtcEngineImpl) mRtcEngine;
                rtcEngine.setVideoCamera(cameraId);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, Log.getStackTraceString(e));

            throw new RuntimeException("NEED TO check rtc sdk init fatal error\n" + Log.getStackTraceString(e));
        }
    }
    //设置视频属性
    private void setupVideoProfile() {
        if (mRtcEngine != null) {
            mRtcEngine.enableVideo();
            mRtcEngine.setVideoProfile(22, false);
        }
    }

    //设置本地视频窗口
    private void setupInCallLocalVideo() {
        if (mRtcEngine != null) {
            for (VideoStatusData userData : mUserDataList) {
                if (myFeedId.equals(userData.getFeed().getFeedId())) {
                    SurfaceView surfaceView = userData.getView();
                    mRtcEngine.setupLocalVideo(new VideoCanvas(surfaceView, 3, 0));
                }
            }
        }
    }

    void muteLocalVideoStream(boolean muted) {
        if (mRtcEngine != null) {
            mRtcEngine.muteLocalVideoStream(muted);
        }
    }

    /**
     * Flips videoCall, updates the local tile and mutes or unmutes the engine stream. Before the
     * engine exists, only the tile and buttons change.
     */
    public void onMuteLocalVideoStream(View view) {
        videoCall = !videoCall;
        if (!videoCall) {
            getLocalUserData().muteVideo();
            muteLocalVideoStream(true);
        } else {
            getLocalUserData().unMuteVideo();
            muteLocalVideoStream(false);
        }
        updateCameraToggleControl();
        mGridVideoViewContainer.notifyDataSetChanged();
    }

    /**
     * Reads the tag set by onAnswerClicked. With no tag, meaning answer was never tapped, it
     * returns false.
     */
    public boolean isAnswerClicked() {
        View answerView = findViewById(R.id.iv_ringing_answer);
        return answerView.getTag() != null ?
                ((Boolean) answerView.getTag()).booleanValue()
                : false;
    }

    public RtcEngine getRtcEngine() {
        return mRtcEngine;
    }

    /**
     * Marks the busy member's tile busy and left, then redraws on the UI thread. The feed is
     * counted once in offlineList, and the conference may end if that leaves no one else.
     */
    public void onPeerBusy(String feedId) {

        TNPFeed feed = MessageModel.getInstance().getFeedByFeedId(feedId);
        if (feed != null) {
            VideoStatusData data = getUserDataByUserId(string2Int(feed.getUserId()));
            if (data != null) {
                data.busy();
                data.leave();
            }
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mGridVideoViewContainer.notifyDataSetChanged();
            }
        });
        if (!TextUtils.isEmpty(feedId) && !offlineList.contains(feedId)) {
            offlineList.add(feedId);
            exitIfConferenceEmpty();
        }
    }

    /**
     * Registered with ChatVideoHelper in initializeAgoraEngine and removed in onDestroy. UI work
     * is sent to the main thread or to ConfHandler.
     */
    private final IRtcEngineEventHandler mRtcEventHandler = new IRtcEngineEventHandler() {
        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            if (callOperation == ConstantCall.CallOperation.CONF_INITIATE_AUDIO_CALL
                    || callOperation == ConstantCall.CallOperation.CONF_INITIATE_VIDEO_CALL) {
                JSONArray jsonFeeds = new JSONArray();
                for (String m : feeds) {
                    jsonFeeds.put(m);
                }
                JSONObject extObj = new JSONObject();
                try {
                    extObj.put("feedIds", jsonFeeds);
                    extObj.put("channelId", channelId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                TNPFeed myFeed = MessageModel.getInstance().getFeedByFeedId(myFeedId);
                String title = "";
                if (myFeed != null) {
                    title = myFeed.getTitle();
                }

                sendOperationMessage(callOperation == ConstantCall.CallOperation.CONF_INITIATE_AUDIO_CALL ? 151 : 150, extObj, title +
                        getString(R.string.conf_offline_invite));
            }
        }

        @Override
        public void onError(int err) {
            super.onError(err);
            if (err == 101) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {


                        MessageModel.getInstance().showDialogWithNoBtn(GroupChatVideoCallActivity.this, "",
                                getString(R.string.conf_service_stop_and_exit), new Resolve<Integer>() {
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
        public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
            Message msg = handler.obtainMessage();
            msg.what = ConfHandler.MSG_ON_VOLUME_INDICATOR;
            msg.obj = speakers;
            handler.sendMessage(msg);
        }

        @Override
        public void onUserJoined(int uid, int elapsed) {
            ringtoneManager.stopRinging();
            setTominiImageViewVisible();

            VideoStatusData data = getUserDataByUserId(uid);
            if (null != data) {
                data.join();
                //第一个人加入时隐藏等待文案
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isHideWaitingText) {
                            hiddenWaitingText();
                        }
                        mGridVideoViewContainer.notifyDataSetChanged();
                    }
                });
            }
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            VideoStatusData data = getUserDataByUserId(uid);
            if (null != data) {
                data.leave();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mGridVideoViewContainer.notifyDataSetChanged();
                    }
                });

                String strUid = "" + uid;
                // 记录离开的成员
                for (TNPFeed feed : tnpFeedList) {
                    if (feed != null && feed.getUserId().equals(strUid)) {
                        if (!offlineList.contains(feed.getFeedId())) {
                            offlineList.add(feed.getFeedId());
                            break;
                        }
                    }
                }
                exitIfConferenceEmpty();
            }
        }

        @Override
        public void onUserMuteAudio(final int uid, final boolean muted) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    VideoStatusData data = getUserDataByUserId(uid);
                    if (null != data) {
                        if(muted) {
                            data.muteAudio();
                        }else {
                            data.unMuteAudio();
                        }
                        mGridVideoViewContainer.notifyDataSetChanged();
                    }
                }
            });
        }

        @Override
        public void onUserMuteVideo(final int uid, final boolean muted) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    VideoStatusData data = getUserDataByUserId(uid);
                    if (null != data) {
                        if(muted) {
                            data.muteVideo();
                        }else {
                            data.unMuteVideo();
                        }
                        mGridVideoViewContainer.notifyDataSetChanged();
                    }
                }
            });
        }

        @Override
        public void onFirstRemoteVideoDecoded(final int uid, int width, int height, int elapsed) {
            setTominiImageViewVisible();

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final VideoStatusData data = getUserDataByUserId(uid);
                    if (null != data) {
                        data.unMuteVideo();
                        //设置远端节点视频
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                rtcEngine().setupRemoteVideo(new VideoCanvas(data.getView(), 3, uid));
                                data.getView().setZOrderMediaOverlay(true);
                                mGridVideoViewContainer.notifyDataSetChanged();
                            }
                        });
                    }
                }
            });
        }

        @Override
        public void onConnectionLost() {
            super.onConnectionLost();
            //显示会议结束的通知
            initChatStatus(R.string.group_voice_chat_finish,"");
            showLongToast(getString(R.string.conf_connection_lost));
            handler.sendEmptyMessageDelayed(ConfHandler.MSG_CLOSE_ACTIVITY, ConfHandler.TIME_DELAY_CLOSE_ACTIVITY);
        }

        @Override
        public void onAudioRouteChanged(final int routing) {
            super.onAudioRouteChanged(routing);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (routing) {
                        case 0:
                        case 1:
                        case 2:
                        case 5:
                            handFree = false;
                            updateHandFreeControl();
                            break;
                        case -1:
                        case 3:
                        case 4:
                            handFree = true;
                            updateHandFreeControl();
                            break;
                    }
                }
            });
        }
    };



    /**
     * Shows the action the button will take next, so when muted it offers unmute.
     */
    void updateMuteControl() {
        ImageView iv = ((ImageView) findViewById(R.id.iv_mute));
        iv.setImageResource(muteAudio ? R.drawable.call_mute_status_true : R.drawable.call_mute_status_false);
        TextView textView = ((TextView) findViewById(R.id.tv_mute));
        textView.setText(getString(muteAudio ? R.string.call_un_mute : R.string.call_mute));
    }

    void updateHandFreeControl() {
        ImageView iv = ((ImageView) findViewById(R.id.iv_voice_hand_free));
        iv.setImageResource(handFree ? R.drawable.call_hand_free_status_opened : R.drawable.call_hand_free_status_closed);
        ((TextView) findViewById(R.id.tv_voice_hand_free)).setText(getString(handFree ? R.string.call_close_hand_free : R.string.call_open_hand_free));
    }

    /**
     * The facing button is repositioned before its visibility changes. When it ends up visible, an
     * invalidate is posted so it redraws with the new margin after the current layout pass.
     */
    void updateCameraToggleControl() {
        ((ImageView) findViewById(R.id.iv_voice_switch_camera)).setImageResource(videoCall ? R.drawable.call_close_camera : R.drawable.call_open_camera);
        ((TextView) findViewById(R.id.tv_voice_switch_camera)).setText(getString(videoCall ? R.string.call_close_camera : R.string.call_open_camera));
        adjustCameraFacingBtnPos();
        findViewById(R.id.iv_switch_camera_facing).setVisibility(videoCall ? View.VISIBLE : View.GONE);

        if (findViewById(R.id.iv_switch_camera_facing).getVisibility() == View.VISIBLE) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    findViewById(R.id.iv_switch_camera_facing).invalidate();
                }
            });
        }
    }


    @Override
    protected void onDestroy() {
        if (isMiniWindow) {
            ChatVideoHelper.getInstance().removeFloatingWindow(floatView);
        }

        leaveChannel();
        ringtoneManager.stopRinging();
        if (isRegistFinishChatActivityReceiver) {
            unregisterReceiver(offineReceiver);
        }
        //activiy退出时清空回调
        ChatVideoHelper.getInstance().removeCurEvent(mRtcEventHandler);
        ChatVideoHelper.getInstance().destroy();

        instance = null;

        callStatus = ConstantCall.CallStatus.DISCONNECTED;

        handler.removeMessages(ConfHandler.MSG_CLOSE_ACTIVITY);
        handler.removeMessages(ConfHandler.MSG_HIDE_VOLUME_INDICATOR);
        handler.removeMessages(ConfHandler.MSG_ON_VOLUME_INDICATOR);
        handler.removeMessages(ConfHandler.MSG_NO_ANSWER_CLOSE_ACTIVITY);
        handler.removeMessages(ConfHandler.MSG_CHECK_NO_RESPONSE);
        handler = null;

        TimeUtils.onDestory();
        SharedPreferencesUtils.getInstance().putChatTaskId(-1);
        SharedPreferencesUtils.getInstance().putIsFloatWindow(false);
        SharedPreferencesUtils.getInstance().putIsSingleChat(0);

        super.onDestroy();
    }


    void leaveChannel() {
        if (mRtcEngine != null) {
            mRtcEngine.leaveChannel();
        }
    }

    /**
     * The ext holds only channelId and the push text is empty. Used for the reject, answer and
     * leave commands.
     */
    void sendOperationMessage(int operation) {
        JSONObject extObj = new JSONObject();
        try {
            extObj.put("channelId", channelId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendOperationMessage(operation, extObj, "");
    }

    /**
     * Sends nothing when myFeedId or toId is empty. Example: operation 154 with channel "c1" sends
     * {"cmd":154,"version":"1.0","ext":{"channelId":"c1"}} as a type-53 message from myFeedId to
     * toId.
     */
    void sendOperationMessage(int operation, JSONObject ext, String pushInfo) {
        if (TextUtils.isEmpty(myFeedId) || TextUtils.isEmpty(toId)) {
            return;
        }
        MessageSender sender = new MessageSender();
        sender.setSendInfo(53,
                myFeedId, toId);
        JSONObject obj = new JSONObject();
        try {
            obj.put("cmd", operation);
            obj.put("version", "1.0");
            obj.put("ext", ext);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sender.sendCallVideo(obj.toString(), pushInfo);
    }


    /**
     * Posts to the UI thread so RTC callbacks and handler code can show toasts directly.
     */
    public final void showLongToast(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
               ToastUtil.showVerboseToastLong(msg);
            }
        });
    }

    /**
     * Codes 0 to 4 are fixed messages. Per-speaker volume resets use the hash of "HIDE_INDICATOR_"
     * plus the uid as their what value, so each member's reset can be replaced on its own.
     */
    class ConfHandler extends Handler {
        public static final int MSG_CLOSE_ACTIVITY = 0;
        public static final int MSG_ON_VOLUME_INDICATOR = 1;
        public static final int MSG_HIDE_VOLUME_INDICATOR = 2;

        public static final int MSG_NO_ANSWER_CLOSE_ACTIVITY = 3;
        //如果50s内除自己外还没任何人接入，就结束会议
        public static final int MSG_CHECK_NO_RESPONSE = 4;
        public static final int TIME_DELAY_CLOSE_ACTIVITY = 2000;
        public static final int TIME_DELAY_CLOSE_VOLUME_INDICATOR = 2000;
        public static final int TIME_DELAY_CLOSE_ACTIVITY_PEER_NOT_ANSWER = 45000;
        public static final int TIME_DELAY_MSG_CHECK_NO_RESPONSE = 50000;

        /**
         * Forward map from uid to reset hash and reverse map from hash back to uid. Both are
         * filled together in initUidList.
         */
        Map<Integer, Integer> mapUidHash = new HashMap<Integer, Integer>();
        Map<Integer, Integer> rMapUidHash = new HashMap<Integer, Integer>();

        public ConfHandler() {
        }

        /*
         * init uid list
         */
        public void initUidList(List<Integer> uidList) {
            for (Integer i : uidList) {
                mapUidHash.put(i, ("HIDE_INDICATOR_" + i).hashCode());
                rMapUidHash.put(("HIDE_INDICATOR_" + i).hashCode(), i);
            }
        }

        /**
         * Set after the first no-response check runs, whether or not the call ended then.
         */
        boolean answerExpired = false;

        public boolean isAnswerExpired() {
            return answerExpired;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CLOSE_ACTIVITY:
                    finish();
                    break;
                case MSG_ON_VOLUME_INDICATOR: {
                    // The grid container receives the whole report first. The matching tile
                    // volumes are then stored per uid before the redraw.
                    mGridVideoViewContainer.updateVolume((IRtcEngineEventHandler.AudioVolumeInfo[])msg.obj);
                    IRtcEngineEventHandler.AudioVolumeInfo[] speakers = (IRtcEngineEventHandler.AudioVolumeInfo[]) msg.obj;
                    for (IRtcEngineEventHandler.AudioVolumeInfo info : speakers) {
                        int hash = uidToHash(info.uid);
                        VideoStatusData data = mUserDataMap.get(info.uid);
                        if (data != null) {
                            data.setVolume(info.volume);
                        }

                        // A zero volume clears that uid's pending reset and applies it at once. A
                        // non-zero volume queues a reset for TIME_DELAY_CLOSE_VOLUME_INDICATOR
                        // (2000 ms) later in place of the pending one, so a speaker's level drops
                        // to 0 about two seconds after the reports stop.
                        removeMessages(hash);
                        if (info.volume == 0) {
                            sendMessage(obtainMessage(hash));
                        } else {
                            sendMessageDelayed(obtainMessage(hash),
                                    TIME_DELAY_CLOSE_VOLUME_INDICATOR);
                        }
                    }
                    mGridVideoViewContainer.notifyDataSetChanged();

                    break;
                }
                // The 45 s ringing window ran out without an answer. It posts finish and
                // unanswered lines, sends 153 and closes.
                case MSG_NO_ANSWER_CLOSE_ACTIVITY: {
                    showLongToast(getString(R.string.call_peer_hangup));
                    initChatStatus(R.string.group_voice_chat_finish, "");
                    initChatStatus(R.string.group_voice_chat_unanswer, "");

                    sendOperationMessage(153);
                    finish();
                    break;
                }
                case MSG_CHECK_NO_RESPONSE:
                    // The local entry is always joined, so a count of 1 means no remote member
                    // joined within 50 s. Example: with 3 members and only self joined, the count
                    // is 1, so the initiator sends 155 and leaves. A count of 2 or more keeps the
                    // call.
                    int aliveCount = 0;
                    for (VideoStatusData data : mUserDataList) {
                        aliveCount += data.isJoined() ? 1 : 0;
                    }
                    if (aliveCount == 1) {

                        showLongToast("会议参与者都已离开，会议结束");
                        initChatStatus(R.string.group_voice_chat_finish,"");
                        sendOperationMessage(155);
                        finish();
                    }
                    answerExpired = true;
                    break;

                // Only hashes registered for known members reach a tile, which is then set to zero
                // volume and redrawn.
                default:
                    if (rMapUidHash.containsKey(msg.what)) {
                        int uid = hashToUid(msg.what);
                        VideoStatusData data = mUserDataMap.get(uid);
                        data.setVolume(0);
                        mGridVideoViewContainer.notifyDataSetChanged();
                    }
                    break;
            }
        }

        /**
         * Uids missing from the map still get a computed hash so their timers can be queued.
         * Because the reverse map lacks them, the default branch ignores those messages.
         */
        int uidToHash(int uid) {
            int result = -1;
            if (mapUidHash.containsKey(uid)) {
                result = mapUidHash.get(uid);
            } else {
                result = ("HIDE_INDICATOR_" + uid).hashCode();
            }
            return result;
        }

        /**
         * Returns -1 for a hash that was never registered.
         */
        int hashToUid(int hash) {
            return rMapUidHash.containsKey(hash) ? rMapUidHash.get(hash) : -1;
        }
    }

    /**
     * Starts the elapsed-time display on first join. The flag keeps later joins from restarting
     * it.
     */
    private void hiddenWaitingText() {
        setGroupChatTime();
        isHideWaitingText = true;
    }

    private void setGroupChatTime() {
        mChatTimeText = (TextView) findViewById(R.id.tv_group_chat_time);
        TimeUtils.getTimeOfSecond(mChatTimeText);
    }

    /**
     * With overlay permission it shows the mini window and sends the task to the back, so the call
     * keeps running. Without it, only the permission request is made, and the user taps again
     * after granting.
     */
    public void applyOrShowFloatWindow(Context context, VideoChatFloatView floatView) {
        if (FloatWindowPremissionManger.getInstance().checkPermission(context)) {
            ChatVideoHelper.getInstance().showMiniWindow(floatView);
            moveTaskToBack(true);
        } else {
            FloatWindowPremissionManger.getInstance().applyPermission(context);
        }
    }

    /**
     * Entry point for other screens. It sends 154 regardless of role, records the finish line, and
     * leaves the channel before finishing.
     */
    public void finishChatActivity() {
        //通知其余端离开，记录结束状态并退出
        sendOperationMessage(154);
        initChatStatus(R.string.group_voice_chat_finish, "");
        leaveChannel();
        finish();
    }

    /**
     * Rounds half up. Example: 40 dp at density 1.5 gives 40 * 1.5 + 0.5 = 60.5, which becomes 60
     * px.
     */
    int dpToPixel(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }


    /**
     * Adds the view's left edge, half its width and the left offsets of each ViewGroup ancestor. A
     * null view gives 0.
     */
    private float getCenterX(View view) {
        if (view != null)
            return (view.getLeft() + getParentX(view.getParent())
                    + view.getWidth() / 2);
        else
            return 0.0f;
    }

    /**
     * Recursion stops at the first parent that is not a ViewGroup, which ends the sum at the view
     * hierarchy's root.
     */
    private float getParentX(ViewParent view) {
        if (view != null && view instanceof ViewGroup) {
            return (((ViewGroup) view).getLeft() + getParentX(view.getParent()));
        }
        return 0.0f;
    }
    private float getSystemWidth() {
        Display display = getWindowManager().getDefaultDisplay();
        return display.getWidth();
    }

    /**
     * Sets the right margin so the facing button's center lines up over the camera toggle.
     * Example: screen width 1080, toggle center 540 and button width 120 give 1080 - (60 + 540) =
     * 480. A center of 0 skips the update.
     */
    private void adjustCameraFacingBtnPos() {
        float centerX = getCenterX(findViewById(R.id.iv_voice_switch_camera));

        if (centerX != 0) {
            View cameraFacing = findViewById(R.id.iv_switch_camera_facing);

            // Before the first layout the measured width is 0, so a fallback of dpToPixel(40) is
            // used. At density 3.0 that is 120.
            int width = cameraFacing.getMeasuredWidth() != 0 ? cameraFacing.getMeasuredWidth() : dpToPixel(40);

            float newRightOffset;
            newRightOffset = getSystemWidth() - ((width / 2) + centerX);

            if (cameraFacing.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) cameraFacing.getLayoutParams()).rightMargin = (int) newRightOffset;

                cameraFacing.setLayoutParams(cameraFacing.getLayoutParams());
            }

        }
    }
}
