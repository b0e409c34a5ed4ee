package com.syvero.toonauth.authentication.presenter;

import android.app.Activity;

import com.syvero.toonauth.authentication.bean.AuthenticationCardBean;
import com.syvero.toonauth.authentication.bean.TNPUserNewAuditInfo;
import com.syvero.toonauth.authentication.bean.TNPUserNewAuditStatus;
import com.syvero.toonauth.authentication.contract.IAuthenticationProvider;
import com.syvero.toonauth.authentication.model.AuthenticationModel;
import com.syvero.toonauth.authentication.view.AuthLevelActivity;

import rx.Observable;
import rx.functions.Func1;

/**
 * Real-name data for other modules: the server's record, status and e-cards of the user.
 */
public class AuthenticationProvider implements IAuthenticationProvider {

    private final AuthenticationModel mModel = new AuthenticationModel();

    @Override
    public Observable<TNPUserNewAuditInfo> newQueryUserAuditInfo() {
        return mModel.newQueryUserAuditInfo();
    }

    @Override
    public Observable<TNPUserNewAuditStatus> newQueryUserAuditStatus() {
        return mModel.newQueryUserAuditStatus();
    }

    /** After the user's level changed: their status and record queried again (each kept); answers the record. */
    public Observable<TNPUserNewAuditInfo> queryUserAuditAgain() {
        return mModel.newQueryUserAuditStatus().flatMap(new Func1<TNPUserNewAuditStatus, Observable<TNPUserNewAuditInfo>>() {
            @Override
            public Observable<TNPUserNewAuditInfo> call(TNPUserNewAuditStatus status) {
                return mModel.newQueryUserAuditInfo();
            }
        });
    }

    public Observable<AuthenticationCardBean> queryEcardStatus(String toonCode) {
        return mModel.queryEcardStatus(toonCode);
    }

    /** The page of an authenticated user (L2 or L3): the level page. */
    public void openAuthenticationInfo(Activity activity, boolean isL3) {
        AuthLevelActivity.startActivity(activity, isL3 ? 1 : 0);
    }
}
