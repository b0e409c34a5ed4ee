/*
 * Draws a group call as tiles, one per VideoStatusData, three to a row. initViewContainer keeps
 * the list itself, and notifyDataSetChanged brings the tiles in line with it, reusing them by
 * index. updateVolume changes only the list, so a rebind must follow before speaking marks change.
 * A double tap on a tile goes to the listener with that tile's item.
 */
package com.syvero.toon.message.chat.call;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvero.toon.message.moudle.MessageModel;
import com.syvero.toon.router.provider.feed.TNPFeed;
import com.toon.im.R;

import java.util.List;

import io.agora.rtc.IRtcEngineEventHandler;

/**
 * The tiles of a group call, three a row: a member's video while it is in the call with video on,
 * else its avatar; its name, whether it is invited, busy or gone, audio mute and speaking.
 */
public class GridVideoViewContainer extends GridLayout {

    /**
     * Held by reference, so the caller's later changes show at the next notifyDataSetChanged.
     */
    private List<VideoStatusData> mItems;
    private VideoViewEventListener mListener;

    public GridVideoViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColumnCount(3);
    }

    public void setItemEventHandler(VideoViewEventListener listener) {
        mListener = listener;
    }

    public void initViewContainer(Context context, List<VideoStatusData> items) {
        mItems = items;
        removeAllViews();
        notifyDataSetChanged();
    }

    /** Shows the items as they are now. */
    public void notifyDataSetChanged() {
        if (mItems == null) {
            return;
        }
        // Extra tiles go from the end, so the tile at index i is still the one made for position
        // i. With five tiles and three items, tiles 4 and 3 are removed.
        while (getChildCount() > mItems.size()) {
            removeViewAt(getChildCount() - 1);
        }
        for (int i = 0; i < mItems.size(); i++) {
            // Tiles are appended one at a time. With two tiles and four items, tiles are made at i
            // = 2 and i = 3, and then every tile is bound again.
            if (i == getChildCount()) {
                addView(newTile(i));
            }
            bind(getChildAt(i), mItems.get(i));
        }
    }

    /** the speakers' volumes, by uid */
    public void updateVolume(IRtcEngineEventHandler.AudioVolumeInfo[] speakers) {
        // Every item with the speaker's uid gets the volume, and items missing from speakers keep
        // their last one. initViewContainer must have set mItems first.
        for (IRtcEngineEventHandler.AudioVolumeInfo info : speakers) {
            for (VideoStatusData data : mItems) {
                if (data.getUid() == info.uid) {
                    data.setVolume(info.volume);
                }
            }
        }
    }

    private View newTile(final int position) {
        View tile = LayoutInflater.from(getContext()).inflate(R.layout.item_group_call_tile, this, false);
        tile.setOnClickListener(new OnClickListener() {
            private long last;

            @Override
            public void onClick(View v) {
                long now = System.currentTimeMillis();
                // Two taps within the double-tap timeout count as a double tap. Since last is set
                // after every tap, a third quick tap counts again. The item is read at the
                // position fixed when the tile was made, which stays right because tiles are
                // trimmed only from the end.
                if (now - last < ViewConfiguration.getDoubleTapTimeout() && mListener != null) {
                    mListener.onItemDoubleClick(v, mItems.get(position));
                }
                last = now;
            }
        });
        return tile;
    }

    private void bind(View tile, VideoStatusData data) {
        TNPFeed feed = data.getFeed();
        ((TextView) tile.findViewById(R.id.tv_tile_name)).setText(feed.getTitle());
        MessageModel.getInstance().showAvatar(feed.getFeedId(), MessageModel.getInstance().getCardType(feed.getFeedId(),
                feed.getTag()), feed.getAvatarId(), (ImageView) tile.findViewById(R.id.iv_tile_avatar));
        // Busy wins over invited, which wins over left; a joined member gets 0, shown as no text.
        int state = data.isBusy() ? R.string.call_peer_busy : data.getState() == VideoStatusData.STATE_INVITED
                ? R.string.call_waiting_peer_accept : data.getState() == VideoStatusData.STATE_LEFT ? R.string.conf_member_left : 0;
        ((TextView) tile.findViewById(R.id.tv_tile_state)).setText(state == 0 ? "" : getContext().getString(state));
        tile.findViewById(R.id.iv_tile_mute).setVisibility(data.isAudioMuted() ? VISIBLE : GONE);
        tile.findViewById(R.id.iv_tile_speaking).setVisibility(data.getVolume() > 0 ? VISIBLE : GONE);

        FrameLayout video = (FrameLayout) tile.findViewById(R.id.fl_tile_video);
        SurfaceView surface = data.getView();
        boolean showVideo = data.isJoined() && !data.isVideoMuted();
        // A SurfaceView can have only one parent, so it is taken from its old one before being
        // added here; if it is already in this tile, it stays. A joined member with video on must
        // have a view.
        if (showVideo && surface.getParent() != video) {
            if (surface.getParent() != null) {
                ((ViewGroup) surface.getParent()).removeView(surface);
            }
            video.removeAllViews();
            video.addView(surface, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        } else if (!showVideo) {
            // With no video, the frame is emptied and then hidden below.
            video.removeAllViews();
        }
        video.setVisibility(showVideo ? VISIBLE : GONE);
    }
}
