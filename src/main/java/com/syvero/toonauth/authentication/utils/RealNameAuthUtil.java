/*
 * One shared instance reads and writes the user's real-name record and status as objects under two
 * fixed keys in BJSharedPreferencesUtil. Because the keys are separate, each one is saved, read
 * and cleared on its own.
 */
package com.syvero.toonauth.authentication.utils;

import com.syvero.toonauth.authentication.bean.TNPUserNewAuditInfo;
import com.syvero.toonauth.authentication.bean.TNPUserNewAuditStatus;

/**
 * The cached real-name record and status of the signed-in user, kept in the user preferences.
 */
public class RealNameAuthUtil {
    private static final String KEY_INFO = "REAL_NAME_INFO";
    private static final String KEY_STATUS = "REAL_NAME_STATUS";
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final RealNameAuthUtil INSTANCE = new RealNameAuthUtil();

    public static RealNameAuthUtil getInstance() {
        return INSTANCE;
    }

    public TNPUserNewAuditInfo readRealNameInfo() {
        return BJSharedPreferencesUtil.getInstance().getObject(KEY_INFO, TNPUserNewAuditInfo.class);
    }

    public void saveRealNameInfo(TNPUserNewAuditInfo info) {
        BJSharedPreferencesUtil.getInstance().setObject(KEY_INFO, info);
    }

    public TNPUserNewAuditStatus readRealNameStatus() {
        return BJSharedPreferencesUtil.getInstance().getObject(KEY_STATUS, TNPUserNewAuditStatus.class);
    }

    public void saveRealNameStatus(TNPUserNewAuditStatus status) {
        BJSharedPreferencesUtil.getInstance().setObject(KEY_STATUS, status);
    }

    /**
     * Clears both entries by saving null under each key, the record first and then the status.
     */
    public void removeAuthInfoAndStatus() {
        saveRealNameInfo(null);
        saveRealNameStatus(null);
    }
}
