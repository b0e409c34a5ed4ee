// Stand-in for the Agora RTC SDK's engine (io.agora.rtc.RtcEngine): the members the call screens
// and ChatVideoHelper use. The work is done by internal.RtcEngineImpl; no media is carried.
package io.agora.rtc;

import android.content.Context;
import android.view.SurfaceView;

import io.agora.rtc.internal.RtcEngineImpl;
import io.agora.rtc.video.VideoCanvas;

public abstract class RtcEngine {

    private static RtcEngineImpl engine;

    /** One engine per process, as the SDK keeps it; an empty appId gets error 101 (invalid App ID). */
    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        if (engine == null) {
            engine = new RtcEngineImpl(context, appId, handler);
        }
        return engine;
    }

    public static synchronized void destroy() {
        if (engine != null) {
            engine.leaveChannel();
            engine = null;
        }
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    public abstract int joinChannel(String token, String channelName, String optionalInfo, int optionalUid);

    public abstract int leaveChannel();

    public abstract int enableVideo();

    public abstract int disableVideo();

    public abstract int setVideoProfile(int profile, boolean swapWidthAndHeight);

    public abstract int setupLocalVideo(VideoCanvas local);

    public abstract int setupRemoteVideo(VideoCanvas remote);

    public abstract int startPreview();

    public abstract int muteLocalVideoStream(boolean muted);

    public abstract int muteLocalAudioStream(boolean muted);

    public abstract int enableAudioVolumeIndication(int interval, int smooth);

    public abstract int switchCamera();

    public abstract int setEnableSpeakerphone(boolean enabled);
}
