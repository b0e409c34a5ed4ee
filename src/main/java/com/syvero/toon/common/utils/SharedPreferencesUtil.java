/*
 * Reads and writes single keys of one private preferences file through the application Context, so
 * AppContextUtils.initApp must run first. Writes use apply, which updates the in-memory values at
 * once and saves to disk later. Getters return an empty string or false for keys that were never
 * written.
 */
package com.syvero.toon.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in user's settings, kept in the app's preferences (the file BJSharedPreferencesUtil also uses).
 */
public class SharedPreferencesUtil {

    private static final String FILE = "toon_user_data";
    private static final SharedPreferencesUtil INSTANCE = new SharedPreferencesUtil();

    public static SharedPreferencesUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Fetched on every call rather than kept, so the singleton can exist before the application
     * Context is set.
     */
    private SharedPreferences prefs() {
        return AppContextUtils.getAppContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public String getUserId() {
        return prefs().getString("userId", "");
    }

    public String getMobile() {
        return prefs().getString("mobile", "");
    }

    public String getTeleCode() {
        return prefs().getString("teleCode", "");
    }

    /** The country code of the number signing in. */
    public void putTeleCode(String teleCode) {
        prefs().edit().putString("teleCode", teleCode).apply();
    }

    public boolean getSetLoginPwd() {
        return prefs().getBoolean("setLoginPwd", false);
    }

    public void putSetLoginPwd(boolean set) {
        prefs().edit().putBoolean("setLoginPwd", set).apply();
    }

    public boolean getSetPasswordSwitch() {
        return prefs().getBoolean("setPasswordSwitch", false);
    }

    public void putSetPasswordSwitch(boolean on) {
        prefs().edit().putBoolean("setPasswordSwitch", on).apply();
    }

    /** Keeps who signed in and the person token (read by BJSharedPreferencesUtil.getPersonToken). */
    public void saveLogin(String userId, String mobile, String teleCode, String personToken) {
        // The token key includes the user id, so each user's token is stored under its own key.
        prefs().edit().putString("userId", userId).putString("mobile", mobile).putString("teleCode", teleCode)
                .putString("LOGIN_PERSON_TOKEN" + userId, personToken).apply();
    }

    /**
     * Reads the current user id before the removals so that the matching token key is removed. The
     * teleCode value is kept.
     */
    public void clearLogin() {
        prefs().edit().remove("LOGIN_PERSON_TOKEN" + getUserId()).remove("userId").remove("mobile")
                .remove("setLoginPwd").remove("setPasswordSwitch").apply();
    }
}
