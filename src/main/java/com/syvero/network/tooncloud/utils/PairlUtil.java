package com.syvero.network.tooncloud.utils;

import android.support.v4.util.Pair;

import com.syvero.toon.common.exception.RxError;
import com.syvero.toon.common.toontnp.common.MetaBean;

import rx.Observable;

/**
 * Turns a reply into its data (meta code 0) or into an RxError carrying the meta code.
 */
public class PairlUtil {

    public static <T> Observable<T> toObservable(Pair<MetaBean, T> pair) {
        if (pair.first == null) {
            return Observable.error(RxError.create(-1, -1));
        } else if (pair.first.getCode() == 0) {
            return Observable.just(pair.second);
        }
        return Observable.error(RxError.create(1, pair.first.getCode(), pair.first.getMessage()));
    }
}
