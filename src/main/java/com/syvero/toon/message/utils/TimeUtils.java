/*
 * Formats call durations and drives one shared per-second clock. getTimeOfSecond stops any running
 * clock, then writes the formatted elapsed seconds into the view on the main thread, and onDestory
 * stops it.
 */
package com.syvero.toon.message.utils;

import android.widget.TextView;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class TimeUtils {

    /**
     * Static, so there is a single clock for all callers; starting one for a second view ends the
     * first.
     */
    private static Subscription clock;

    public static long getSystemTime() {
        return System.currentTimeMillis();
    }

    /** 75 gives "01:15", 3675 gives "01:01:15" */
    public static String fromVideoTime(int seconds) {
        if (seconds >= 3600) {
            // For 3675: 3675/3600 = 1 hour, 3675/60 = 61 and 61%60 = 1 minute, 3675%60 = 15
            // seconds.
            return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** Shows the seconds since now in the view, once a second, until onDestory. */
    public static void getTimeOfSecond(final TextView view) {
        onDestory();
        // The first tick comes at once with 0, so the view shows "00:00" immediately.
        clock = Observable.interval(0, 1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long seconds) {
                        view.setText(fromVideoTime(seconds.intValue()));
                    }
                });
    }

    public static void onDestory() {
        if (clock != null) {
            clock.unsubscribe();
            clock = null;
        }
    }
}
