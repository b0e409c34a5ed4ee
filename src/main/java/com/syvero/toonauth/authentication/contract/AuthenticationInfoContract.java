/*
 * The model side of real-name data: two calls, each giving an Observable, one for the user's
 * record and one for the status of their steps.
 */
package com.syvero.toonauth.authentication.contract;

import com.syvero.toonauth.authentication.bean.TNPUserNewAuditInfo;
import com.syvero.toonauth.authentication.bean.TNPUserNewAuditStatus;

import rx.Observable;

public interface AuthenticationInfoContract {

    interface Model {
        Observable<TNPUserNewAuditInfo> newQueryUserAuditInfo();

        Observable<TNPUserNewAuditStatus> newQueryUserAuditStatus();
    }
}
