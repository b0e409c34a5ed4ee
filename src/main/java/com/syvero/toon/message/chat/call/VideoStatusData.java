/*
 * Holds one group call member's tile state, which the grid reads each time it binds a tile. The
 * member, uid and view are fixed, while the mutators change state, busy, mute and volume in place.
 */
package com.syvero.toon.message.chat.call;

import android.view.SurfaceView;

import com.syvero.toon.router.provider.feed.TNPFeed;

/**
 * One member's tile in a group call: the member, the view its video is drawn in, whether it is in
 * the channel (or still invited, or gone), busy, its audio and video mute and its volume.
 */
public class VideoStatusData {
    public static final int STATE_LEFT = 0;
    public static final int STATE_JOINED = 1;
    public static final int STATE_INVITED = 2;

    /**
     * Matched against the uids of volume reports in GridVideoViewContainer.updateVolume.
     */
    private final int uid;
    private final TNPFeed feed;
    private final SurfaceView view;
    /**
     * One of the three STATE_ values. The grid shows invited and left as text, and shows video
     * only when the member is joined.
     */
    private int state;
    private boolean busy;
    private boolean videoMuted;
    private boolean audioMuted;
    private int volume;

    public VideoStatusData(int uid, TNPFeed feed, SurfaceView view, int state) {
        this.uid = uid;
        this.feed = feed;
        this.view = view;
        this.state = state;
    }

    public void muteVideo() {
        videoMuted = true;
    }

    public void unMuteVideo() {
        videoMuted = false;
    }

    public void muteAudio() {
        audioMuted = true;
    }

    public void unMuteAudio() {
        audioMuted = false;
    }

    public void join() {
        state = STATE_JOINED;
    }

    public void leave() {
        state = STATE_LEFT;
    }

    /**
     * There is no way to unset busy; once set, the grid shows the busy text over any state.
     */
    public void busy() {
        busy = true;
    }

    public boolean isJoined() {
        return state == STATE_JOINED;
    }

    public int getState() {
        return state;
    }

    public boolean isBusy() {
        return busy;
    }

    public boolean isVideoMuted() {
        return videoMuted;
    }

    public boolean isAudioMuted() {
        return audioMuted;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public TNPFeed getFeed() {
        return feed;
    }

    public int getUid() {
        return uid;
    }

    public SurfaceView getView() {
        return view;
    }
}
