package com.syvero.interact.trends.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that lets one click through per half second.
 */
public abstract class OnClickListenerThrottle implements View.OnClickListener {
    private long mLast = -1000;

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - mLast >= 500) {
            mLast = now;
            onClickBack(v);
        }
    }

    public abstract void onClickBack(View v);
}
