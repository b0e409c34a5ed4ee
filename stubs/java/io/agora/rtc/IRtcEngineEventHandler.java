// Stand-in for the Agora RTC SDK's event handler (io.agora.rtc): the callbacks the call screens
// override. The stand-in engine (internal.RtcEngineImpl) raises them; no media is carried.
package io.agora.rtc;

public abstract class IRtcEngineEventHandler {

    public static class RtcStats {
    }

    /** a speaker's volume (0-255); the local user is reported as uid 0 */
    public static class AudioVolumeInfo {
        public int uid;
        public int volume;
    }

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onError(int err) {
    }

    public void onRtcStats(RtcStats stats) {
    }

    public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
    }

    public void onUserJoined(int uid, int elapsed) {
    }

    public void onUserOffline(int uid, int reason) {
    }

    public void onUserMuteVideo(int uid, boolean muted) {
    }

    public void onUserMuteAudio(int uid, boolean muted) {
    }

    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
    }

    public void onUserEnableVideo(int uid, boolean enabled) {
    }

    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
    }

    public void onConnectionLost() {
    }

    /** routing: -1 default, 0 headset, 1 earpiece, 2 headset without mic, 3 speakerphone, 4 loudspeaker, 5 Bluetooth */
    public void onAudioRouteChanged(int routing) {
    }

    public void onFirstRemoteAudioFrame(int uid, int elapsed) {
    }
}
