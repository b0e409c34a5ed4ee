/*
 * Keeps one process-wide RTC engine, created on first use with the app context and the app id from
 * resources, and registers fanOut as its handler. fanOut passes each callback it overrides to
 * every handler that screens have added through addEventHandler and taken away through
 * removeCurEvent. Callbacks that fanOut does not override stop there. initAudioManager puts the
 * audio into communication mode, and destroy ends the engine and restores normal mode, after which
 * the next getRtcEngine builds a fresh engine. The class also holds a single ringtone player and
 * adds or removes the call's mini window as an overlay.
 */
package com.syvero.toon.message.chat.utils;

import android.content.Context;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.syvero.toon.common.utils.AppContextUtils;
import com.syvero.toon.message.chat.view.VideoChatFloatView;
import com.toon.im.R;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

/**
 * What the call screens share: the RTC engine (its one event handler passes every event on to the
 * screens' handlers), the ringtone, the audio mode and the mini window.
 */
public class ChatVideoHelper {

    private static final ChatVideoHelper INSTANCE = new ChatVideoHelper();

    /**
     * Copy-on-write means each dispatch loops over a snapshot. A handler that removes itself
     * during a callback causes no ConcurrentModificationException, and changes take effect from
     * the next event. Adding the same handler twice delivers each event to it twice, and one
     * removeCurEvent removes only one of those entries.
     */
    private final List<IRtcEngineEventHandler> handlers = new CopyOnWriteArrayList<>();
    private final MyRingtoneManager ringtoneManager = new MyRingtoneManager();
    /**
     * Null until the first getRtcEngine call and again after destroy. Both methods synchronize on
     * the helper.
     */
    private RtcEngine rtcEngine;

    public static ChatVideoHelper getInstance() {
        return INSTANCE;
    }

    public MyRingtoneManager getRingtoneManager() {
        return ringtoneManager;
    }

    private static AudioManager audioManager() {
        return (AudioManager) AppContextUtils.getAppContext().getSystemService(Context.AUDIO_SERVICE);
    }

    public void initAudioManager() {
        // This mode stays in effect until destroy sets MODE_NORMAL.
        audioManager().setMode(AudioManager.MODE_IN_COMMUNICATION);
    }

    public synchronized RtcEngine getRtcEngine() {
        if (rtcEngine == null) {
            Context context = AppContextUtils.getAppContext();
            // fanOut is an instance field that is already set once construction finishes, so the
            // engine always gets the dispatcher.
            rtcEngine = RtcEngine.create(context, context.getString(R.string.agora_app_id), fanOut);
        }
        return rtcEngine;
    }

    public void addEventHandler(IRtcEngineEventHandler handler) {
        handlers.add(handler);
    }

    public void removeCurEvent(IRtcEngineEventHandler handler) {
        handlers.remove(handler);
    }

    /** Ends the engine (leaving any channel) and gives the audio back to normal use. */
    public synchronized void destroy() {
        // The registered handlers are not cleared here, so they also receive events from the next
        // engine that getRtcEngine creates.
        RtcEngine.destroy();
        rtcEngine = null;
        audioManager().setMode(AudioManager.MODE_NORMAL);
    }

    public VideoChatFloatView createMiniWindow(Context context, View.OnClickListener onClick) {
        VideoChatFloatView view = new VideoChatFloatView(context);
        // The view only shows once it is passed to showMiniWindow.
        view.setOnClickListener(onClick);
        return view;
    }

    public void showMiniWindow(VideoChatFloatView view) {
        // From API 26 an app overlay must use TYPE_APPLICATION_OVERLAY, and earlier versions use
        // TYPE_PHONE. On either path addView throws if the app lacks permission to draw over other
        // apps.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        // FLAG_NOT_FOCUSABLE keeps key input with the window underneath. Touches on the view still
        // reach its click listener, and touches outside it pass through to the windows behind.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, type, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.END;
        // Adding a view that is already attached throws, so it must be removed before it is shown
        // again.
        windowManager().addView(view, params);
    }

    public void removeFloatingWindow(VideoChatFloatView view) {
        // A null view or one that is not attached is skipped, so calling this repeatedly, or
        // before the window was shown, does nothing.
        if (view != null && view.isAttachedToWindow()) {
            windowManager().removeView(view);
        }
    }

    private static WindowManager windowManager() {
        return (WindowManager) AppContextUtils.getAppContext().getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Holds at most one MediaPlayer at a time. Every method synchronizes on the manager.
     */
    public static class MyRingtoneManager {
        private MediaPlayer player;

        /** plays the phone's ringtone, over and over when loop is set */
        public synchronized void ringing(boolean loop) {
            // Stops any ringtone already sounding, so two never play together.
            stopRinging();
            player = new MediaPlayer();
            try {
                // Plays on the ring stream, so the ring volume applies. It must be set before
                // prepare.
                player.setAudioStreamType(AudioManager.STREAM_RING);
                player.setDataSource(AppContextUtils.getAppContext(),
                        RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
                player.setLooping(loop);
                // prepare runs synchronously, so the calling thread waits until the ringtone is
                // loaded.
                player.prepare();
                player.start();
            } catch (Exception e) {
                Log.w("ChatVideoHelper", "ringtone not played: " + e);
                // On any failure the player is released and set back to null.
                release();
            }
        }

        public synchronized void stopRinging() {
            // stop is skipped for a player that is not playing. The player is kept until release
            // frees it.
            if (player != null && player.isPlaying()) {
                player.stop();
            }
        }

        public synchronized void release() {
            if (player != null) {
                player.release();
                player = null;
            }
        }
    }

    private final IRtcEngineEventHandler fanOut = new IRtcEngineEventHandler() {
        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            for (IRtcEngineEventHandler h : handlers) h.onJoinChannelSuccess(channel, uid, elapsed);
        }

        @Override
        public void onError(int err) {
            for (IRtcEngineEventHandler h : handlers) h.onError(err);
        }

        @Override
        public void onRtcStats(RtcStats stats) {
            for (IRtcEngineEventHandler h : handlers) h.onRtcStats(stats);
        }

        @Override
        public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
            for (IRtcEngineEventHandler h : handlers) h.onNetworkQuality(uid, txQuality, rxQuality);
        }

        @Override
        public void onUserJoined(int uid, int elapsed) {
            for (IRtcEngineEventHandler h : handlers) h.onUserJoined(uid, elapsed);
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            for (IRtcEngineEventHandler h : handlers) h.onUserOffline(uid, reason);
        }

        @Override
        public void onUserMuteVideo(int uid, boolean muted) {
            for (IRtcEngineEventHandler h : handlers) h.onUserMuteVideo(uid, muted);
        }

        @Override
        public void onUserMuteAudio(int uid, boolean muted) {
            for (IRtcEngineEventHandler h : handlers) h.onUserMuteAudio(uid, muted);
        }

        @Override
        public void onUserEnableVideo(int uid, boolean enabled) {
            for (IRtcEngineEventHandler h : handlers) h.onUserEnableVideo(uid, enabled);
        }

        @Override
        public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
            for (IRtcEngineEventHandler h : handlers) h.onFirstRemoteVideoDecoded(uid, width, height, elapsed);
        }

        @Override
        public void onConnectionLost() {
            for (IRtcEngineEventHandler h : handlers) h.onConnectionLost();
        }

        @Override
        public void onAudioRouteChanged(int routing) {
            for (IRtcEngineEventHandler h : handlers) h.onAudioRouteChanged(routing);
        }

        @Override
        public void onFirstRemoteAudioFrame(int uid, int elapsed) {
            for (IRtcEngineEventHandler h : handlers) h.onFirstRemoteAudioFrame(uid, elapsed);
        }
    };
}
