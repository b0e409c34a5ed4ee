package com.syvero.toon.common.base;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * The app's event bus: what is sent reaches every subscriber of its type.
 */
public class RxBus {

    private static final RxBus INSTANCE = new RxBus();

    private final Subject<Object, Object> mBus = new SerializedSubject<>(PublishSubject.create());

    public static RxBus getInstance() {
        return INSTANCE;
    }

    public void send(Object event) {
        mBus.onNext(event);
    }

    public <T> Observable<T> toObservable(Class<T> type) {
        return mBus.ofType(type);
    }
}
