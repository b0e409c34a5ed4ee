package com.syvero.toon.message.chat.call;

import android.view.View;

/** What a group call's grid reports of its tiles. */
public interface VideoViewEventListener {
    /** a tile (its VideoStatusData the item) was tapped twice in a row */
    void onItemDoubleClick(View v, Object item);
}
