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
}
