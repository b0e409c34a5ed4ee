package com.syvero.toonauth.authentication.contract;

import com.syvero.toonauth.authentication.bean.TNPUserNewAuditInfo;
import com.syvero.toonauth.authentication.bean.TNPUserNewAuditStatus;

import rx.Observable;

/**
 * The user's real-name record and step status from the server (each also kept in the cache).
 */
public interface IAuthenticationProvider {

    Observable<TNPUserNewAuditInfo> newQueryUserAuditInfo();

    Observable<TNPUserNewAuditStatus> newQueryUserAuditStatus();
}
