// Stand-in for the Agora RTC SDK's engine implementation (io.agora.rtc.internal.RtcEngineImpl).
// Engines of this process that join the same channel name see each other: joining, leaving,
// video on/off and audio/video mute reach the others' handlers as the SDK's callbacks, posted on the
// main thread. No audio or video is carried; the first remote audio frame (and, when the sender
// has video on, the first remote video frame) is reported as soon as two users meet.
package io.agora.rtc.internal;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK also reports onRtcStats and onNetworkQuality while in a channel; this stub never raises
 * them.
 */
public class RtcEngineImpl extends RtcEngine {

    private static final Map<String, List<RtcEngineImpl>> CHANNELS = new HashMap<>();
    private static final int ERR_INVALID_APP_ID = 101;
    private static final int ERR_JOIN_CHANNEL_REJECTED = -17;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final AudioManager audioManager;
    private final IRtcEngineEventHandler handler;
    private final String appId;
    private String channel;
    private int uid;
    private boolean video;
    private boolean videoMuted;
    /** 1 front, 0 back; read by the app through reflection */
    private int mCameraId = 1;
    private VideoCanvas localCanvas;

    public RtcEngineImpl(Context context, String appId, IRtcEngineEventHandler handler) {
        this.audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        this.appId = appId;
        this.handler = handler;
    }

    /**
     * Callbacks run on the main thread here, while the SDK calls handlers on a thread of its own.
     */
    private void post(final RtcEngineImpl to, final Event event) {
        main.post(new Runnable() {
            @Override
            public void run() {
                event.raise(to.handler);
            }
        });
    }

    private interface Event {
        void raise(IRtcEngineEventHandler h);
    }

    private List<RtcEngineImpl> others() {
        List<RtcEngineImpl> list = new ArrayList<>();
        synchronized (CHANNELS) {
            if (channel != null) {
                list.addAll(CHANNELS.get(channel));
                list.remove(this);
            }
        }
        return list;
    }

    @Override
    public int joinChannel(String token, final String channelName, String optionalInfo, final int optionalUid) {
        if (TextUtils.isEmpty(appId)) {
            post(this, new Event() {
                public void raise(IRtcEngineEventHandler h) {
                    h.onError(ERR_INVALID_APP_ID);
                }
            });
            return -ERR_INVALID_APP_ID;
        }
        if (channel != null) {
            return ERR_JOIN_CHANNEL_REJECTED;
        }
        synchronized (CHANNELS) {
            channel = channelName;
            // A uid of 0 stays 0 here, while the SDK would assign one and report it in
            // onJoinChannelSuccess.
            uid = optionalUid;
            if (!CHANNELS.containsKey(channelName)) {
                CHANNELS.put(channelName, new ArrayList<RtcEngineImpl>());
            }
            CHANNELS.get(channelName).add(this);
        }
        post(this, new Event() {
            public void raise(IRtcEngineEventHandler h) {
                h.onJoinChannelSuccess(channelName, optionalUid, 0);
            }
        });
        for (RtcEngineImpl other : others()) {
            meet(other, this);
            meet(this, other);
        }
        return 0;
    }

    /** what {@code to} learns when {@code from} is in its channel */
    private void meet(RtcEngineImpl to, final RtcEngineImpl from) {
        final int fromUid = from.uid;
        final boolean withVideo = from.video && !from.videoMuted;
        post(to, new Event() {
            public void raise(IRtcEngineEventHandler h) {
                h.onUserJoined(fromUid, 0);
                h.onFirstRemoteAudioFrame(fromUid, 0);
                if (withVideo) {
                    // The size is a fixed 640x360 here, while the SDK reports the stream's real
                    // size.
                    h.onFirstRemoteVideoDecoded(fromUid, 640, 360, 0);
                }
            }
        });
    }

    @Override
    public int leaveChannel() {
        List<RtcEngineImpl> others = others();
        synchronized (CHANNELS) {
            if (channel == null) {
                return 0;
            }
            CHANNELS.get(channel).remove(this);
            channel = null;
        }
        final int leftUid = uid;
        for (RtcEngineImpl other : others) {
            post(other, new Event() {
                public void raise(IRtcEngineEventHandler h) {
                    h.onUserOffline(leftUid, 0);
                }
            });
        }
        return 0;
    }

    private void toOthers(Event event) {
        for (RtcEngineImpl other : others()) {
            post(other, event);
        }
    }

    @Override
    public int enableVideo() {
        video = true;
        final int me = uid;
        toOthers(new Event() {
            public void raise(IRtcEngineEventHandler h) {
                h.onUserEnableVideo(me, true);
            }
        });
        return 0;
    }

    @Override
    public int disableVideo() {
        video = false;
        final int me = uid;
        toOthers(new Event() {
            public void raise(IRtcEngineEventHandler h) {
                h.onUserEnableVideo(me, false);
            }
        });
        return 0;
    }

    @Override
    public int setVideoProfile(int profile, boolean swapWidthAndHeight) {
        // Ignored here, while the SDK sets resolution, frame rate and bitrate from the profile.
        return 0;
    }

    @Override
    public int setupLocalVideo(VideoCanvas local) {
        localCanvas = local;
        return 0;
    }

    @Override
    public int setupRemoteVideo(VideoCanvas remote) {
        // Ignored here, while the SDK renders that user into the view.
        return 0;
    }

    @Override
    public int startPreview() {
        // Only checks that a local canvas was set, while the SDK starts the camera preview.
        return localCanvas == null ? -1 : 0;
    }

    @Override
    public int muteLocalVideoStream(final boolean muted) {
        videoMuted = muted;
        final int me = uid;
        toOthers(new Event() {
            public void raise(IRtcEngineEventHandler h) {
                h.onUserMuteVideo(me, muted);
            }
        });
        return 0;
    }

    /** no audio is carried; the others learn that this user's audio is (un)muted */
    @Override
    public int muteLocalAudioStream(final boolean muted) {
        final int me = uid;
        toOthers(new Event() {
            public void raise(IRtcEngineEventHandler h) {
                h.onUserMuteAudio(me, muted);
            }
        });
        return 0;
    }

    /** no audio is carried, so there are no volumes to report */
    @Override
    public int enableAudioVolumeIndication(int interval, int smooth) {
        return 0;
    }

    @Override
    public int switchCamera() {
        // Only the stored id flips; unlike in the SDK, no camera switches.
        mCameraId = 1 - mCameraId;
        return 0;
    }

    public int setVideoCamera(int cameraId) {
        mCameraId = cameraId;
        return 0;
    }

    /** turns the phone's speaker on or off and reports the new route: speakerphone or earpiece */
    @Override
    public int setEnableSpeakerphone(boolean enabled) {
        audioManager.setSpeakerphoneOn(enabled);
        final int route = enabled ? 3 : 1;
        post(this, new Event() {
            public void raise(IRtcEngineEventHandler h) {
                h.onAudioRouteChanged(route);
            }
        });
        return 0;
    }
}
