/*
 * Holds the latest RefreshDisabledEvent posted on RxBus so the home page can read it at any time.
 * The singleton subscribes once, in its constructor, and getDisabledInfo returns null until a
 * first event arrives.
 */
package com.syvero.bjt.biz.home.utils;

import com.syvero.toon.common.base.RxBus;
import com.syvero.toonlib.business.homepageround.event.RefreshDisabledEvent;

import rx.functions.Action1;

/**
 * Keeps the last disabled-person card sent on RxBus, for the home page's card.
 */
public class DisabledUtil {
    private static final DisabledUtil INSTANCE = new DisabledUtil();
    /**
     * volatile because the bus callback and the reader may run on different threads.
     */
    private volatile RefreshDisabledEvent mInfo;

    private DisabledUtil() {
        RxBus.getInstance().toObservable(RefreshDisabledEvent.class).subscribe(new Action1<RefreshDisabledEvent>() {
            @Override
            public void call(RefreshDisabledEvent event) {
                mInfo = event;
            }
        });
    }

    public static DisabledUtil getInstance() {
        return INSTANCE;
    }

    public RefreshDisabledEvent getDisabledInfo() {
        return mInfo;
    }
}
