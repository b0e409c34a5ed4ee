package com.syvero.toonlib.business.homepageround.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that lets one click through a second: a quick second tap is dropped.
 */
public abstract class NoDoubleClickListener implements View.OnClickListener {
    private static final long GAP = 1000;
    private long mLastClick = -GAP;

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - mLastClick >= GAP) {
            mLastClick = now;
            onNoDoubleClick(v);
        }
    }

    public abstract void onNoDoubleClick(View v);
}
