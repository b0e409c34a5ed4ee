/*
 * All three calls share post, which sends the input to a path through ToonServiceRxWrapper. It
 * turns the reply, a pair of meta and untyped body, into a GovernmentUnitOutput inside flatMap.
 * Each request thus yields one Observable, which the caller schedules and subscribes to.
 */
package com.syvero.toon.governmentcontact.model;

import android.support.v4.util.Pair;

import com.google.gson.Gson;
import com.syvero.network.common.ToonServiceRxWrapper;
import com.syvero.network.tooncloud.utils.PairlUtil;
import com.syvero.toon.common.toontnp.common.MetaBean;
import com.syvero.toon.governmentcontact.bean.GovernmentUnitInput;
import com.syvero.toon.governmentcontact.bean.GovernmentUnitOutput;

import rx.Observable;
import rx.functions.Func1;

/**
 * The government units of the back end: those a user added, those to add, and adding one.
 */
public class GovernmentModel {

    public Observable<GovernmentUnitOutput> queryAddedPrimaryUnits(GovernmentUnitInput input) {
        return post("/government/queryAddedPrimaryUnits", input);
    }

    public Observable<GovernmentUnitOutput> queryPrimaryUnits(GovernmentUnitInput input) {
        return post("/government/queryPrimaryUnits", input);
    }

    public Observable<GovernmentUnitOutput> addPrimaryUnit(GovernmentUnitInput input) {
        return post("/government/addPrimaryUnit", input);
    }

    private Observable<GovernmentUnitOutput> post(String url, GovernmentUnitInput input) {
        return ToonServiceRxWrapper.getInstance().addPostJsonRequest("", url, input)
                .flatMap(new Func1<Pair<MetaBean, Object>, Observable<GovernmentUnitOutput>>() {
                    @Override
                    public Observable<GovernmentUnitOutput> call(Pair<MetaBean, Object> pair) {
                        // The body's toString text is parsed again by Gson into the output type.
                        // The pair, with its meta, then goes to PairlUtil.toObservable to be
                        // emitted.
                        return PairlUtil.toObservable(new Pair<>(pair.first,
                                new Gson().fromJson(pair.second.toString(), GovernmentUnitOutput.class)));
                    }
                });
    }
}
