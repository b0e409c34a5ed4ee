/*
 * One shared instance reads and writes the SharedPreferences file toon_home on each call, so all
 * callers see the same values. Objects are kept as Gson JSON strings and parsed again on every
 * read, so a returned bean is a new object and changes to it last only if set back. Writes use
 * apply, which updates memory at once and saves to disk later.
 */
package com.syvero.toonlib.business.homepageround.util;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.syvero.toon.common.utils.AppContextUtils;
import com.syvero.toonlib.business.homepageround.bean.BackgroundBean;
import com.syvero.toonlib.business.homepageround.bean.RegionBean;
import com.syvero.toonlib.business.homepageround.bean.RoleBean;
import com.syvero.toonlib.business.homepageround.bean.RoleResponse;

/**
 * What the home page keeps: its setting, the roles, the chosen region or role and the DPF flags.
 */
public class HomePreferencesUtil {
    private static final HomePreferencesUtil INSTANCE = new HomePreferencesUtil();
    private final Gson mGson = new Gson();

    public static HomePreferencesUtil getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE; the application context is used so no screen is held.
        return AppContextUtils.getAppContext().getSharedPreferences("toon_home", 0);
    }

    private <T> T get(String key, Class<T> type) {
        String json = prefs().getString(key, null);
        return json == null ? null : mGson.fromJson(json, type);
    }

    private void put(String key, Object value) {
        // A null value goes through putString(key, null), which removes the key, so get then
        // returns null.
        prefs().edit().putString(key, value == null ? null : mGson.toJson(value)).apply();
    }

    public int getSelectorType() {
        // 0 until a type is stored; loadHomePage compares this with the setting's dimension.
        return prefs().getInt("selectorType", 0);
    }

    public void setSelectorType(int type) {
        prefs().edit().putInt("selectorType", type).apply();
    }

    public RegionBean getSelectorRegion() {
        return get("selectorRegion", RegionBean.class);
    }

    public void setSelectorRegion(RegionBean region) {
        put("selectorRegion", region);
    }

    public RoleBean getSelectorRole() {
        return get("selectorRole", RoleBean.class);
    }

    public void setSelectorRole(RoleBean role) {
        put("selectorRole", role);
    }

    public RoleResponse getRoles() {
        return get("roles", RoleResponse.class);
    }

    public void setRoles(RoleResponse roles) {
        put("roles", roles);
    }

    public int getRoleStatus() {
        RoleResponse roles = getRoles();
        // 0 when no roles were ever saved.
        return roles == null ? 0 : roles.getRoleStatus();
    }

    /** The role of the disabled persons' federation ("2005"), when the roles have it. */
    public RoleBean getDPFRole() {
        RoleResponse roles = getRoles();
        if (roles != null && roles.getRoles() != null) {
            // The first role with code 2005 wins; no saved roles, a missing list or no match gives
            // null.
            for (RoleBean role : roles.getRoles()) {
                if (TextUtils.equals(role.getRole(), "2005")) {
                    return role;
                }
            }
        }
        return null;
    }

    public boolean getFirstDPFRoleStatus() {
        return prefs().getBoolean("firstDPFRole", false);
    }

    public void setFirstDPFRoleStatus(boolean done) {
        prefs().edit().putBoolean("firstDPFRole", done).apply();
    }

    public boolean isDPFGuideFirstStart() {
        // Defaults to true, so the guide counts as unseen until set to false.
        return prefs().getBoolean("dpfGuideFirst", true);
    }

    public void setDPFGuideFirstStart(boolean first) {
        prefs().edit().putBoolean("dpfGuideFirst", first).apply();
    }

    public BackgroundBean getBackgroundInfo() {
        return get("background", BackgroundBean.class);
    }

    public void setBackgroundInfo(BackgroundBean back) {
        put("background", back);
    }
}
