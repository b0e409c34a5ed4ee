package com.syvero.toonlib.business.homepageround.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.syvero.toon.common.utils.AppContextUtils;
import com.syvero.toonlib.business.homepageround.bean.BackgroundBean;

/**
 * The home page's saved state, kept in the app's preferences.
 */
public class HomePreferencesUtil {
    private static final String FILE = "toon_home";
    private static final String KEY_BACKGROUND = "backgroundInfo";
    private static final HomePreferencesUtil INSTANCE = new HomePreferencesUtil();

    public static HomePreferencesUtil getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return AppContextUtils.getAppContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /** The last saved home settings, or null. */
    public BackgroundBean getBackgroundInfo() {
        return new Gson().fromJson(prefs().getString(KEY_BACKGROUND, null), BackgroundBean.class);
    }

    public void setBackgroundInfo(BackgroundBean background) {
        prefs().edit().putString(KEY_BACKGROUND, new Gson().toJson(background)).apply();
    }
}
