/*
 * Posts visitFeedId to "/topline/getNewsList" through ToonServiceRxWrapper, parses the reply's
 * data into a TrendsHomePageListItem array with Gson, and lets TrendsModelUtil emit it for meta
 * code 0 or an RxError with the code otherwise.
 */
package com.syvero.interact.model;

import android.support.v4.util.Pair;

import com.google.gson.Gson;
import com.syvero.content.util.TrendsModelUtil;
import com.syvero.interact.trends.bean.TrendsHomePageListItem;
import com.syvero.network.common.ToonServiceRxWrapper;
import com.syvero.toon.common.toontnp.common.MetaBean;

import java.util.Collections;

import rx.Observable;
import rx.functions.Func1;

/**
 * The news feed from the back end.
 */
public class InteractModel {

    public Observable<TrendsHomePageListItem[]> getNewsList(String visitFeedId) {
        return ToonServiceRxWrapper.getInstance()
                .addPostJsonRequest("", "/topline/getNewsList", Collections.singletonMap("visitFeedId", visitFeedId))
                .flatMap(new Func1<Pair<MetaBean, Object>, Observable<TrendsHomePageListItem[]>>() {
                    @Override
                    public Observable<TrendsHomePageListItem[]> call(Pair<MetaBean, Object> pair) {
                        // The data is parsed before the meta code is checked, from the string form
                        // of pair.second, so that value has to be non-null.
                        return TrendsModelUtil.toObservable(new Pair<>(pair.first,
                                new Gson().fromJson(pair.second.toString(), TrendsHomePageListItem[].class)));
                    }
                });
    }
}
