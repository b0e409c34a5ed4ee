package com.syvero.content.util;

import android.support.v4.util.Pair;

import com.syvero.network.tooncloud.utils.PairlUtil;
import com.syvero.toon.common.toontnp.common.MetaBean;

import rx.Observable;

/**
 * Same as PairlUtil: data for meta code 0, RxError with the code otherwise.
 */
public class TrendsModelUtil {

    public static <T> Observable<T> toObservable(Pair<MetaBean, T> pair) {
        return PairlUtil.toObservable(pair);
    }
}
