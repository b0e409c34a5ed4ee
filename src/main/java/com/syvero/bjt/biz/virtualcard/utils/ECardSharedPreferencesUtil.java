/*
 * Keeps the device's e-card flags in the private SharedPreferences file "ecard_data", reached
 * through the single instance from getInstance. Each call fetches the preferences from the
 * application context afresh, and every write goes through apply, which stores to disk in the
 * background while later reads in the process see the new value at once. removeVirtualCardData
 * clears the SDK step flags and the virtual number together, while the first-into-list flag
 * survives it.
 */
package com.syvero.bjt.biz.virtualcard.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.syvero.toon.common.utils.AppContextUtils;

/**
 * The e-card flags of this device: the virtual card SDK's steps, the master card's virtual number
 * and whether the card list was opened before.
 */
public class ECardSharedPreferencesUtil {
    /**
     * Created eagerly; it holds no state of its own beyond the preference file.
     */
    private static final ECardSharedPreferencesUtil INSTANCE = new ECardSharedPreferencesUtil();
    private static final String SDK_INIT = "virtualCardSdkInit";
    private static final String USER_INIT = "virtualUserInit";
    private static final String SIGN_CERT = "virtualCardSignCert";
    private static final String CARD_LOAD = "virtualCardLoad";
    private static final String NUMBER = "virtualNumber";
    private static final String FIRST_INTO_LIST = "firstIntoCardlist";

    public static ECardSharedPreferencesUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Looks the file up through AppContextUtils on every call, so nothing is cached in this
     * object.
     */
    private SharedPreferences prefs() {
        return AppContextUtils.getAppContext().getSharedPreferences("ecard_data", Context.MODE_PRIVATE);
    }

    private void put(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public void setVirtualCardSDKInitSuccess(boolean success) {
        put(SDK_INIT, success);
    }

    public boolean isVirtualUserInitSuccess() {
        // False until setVirtualUserInitSuccess stores true, and false again after
        // removeVirtualCardData.
        return prefs().getBoolean(USER_INIT, false);
    }

    public void setVirtualUserInitSuccess(boolean success) {
        put(USER_INIT, success);
    }

    public void setIsVirtualCardSignCertSuccess(boolean success) {
        put(SIGN_CERT, success);
    }

    public void setVirtualCardLoadSuccess(boolean success) {
        put(CARD_LOAD, success);
    }

    public String getVirtualNumber() {
        // Null when no number was stored or after removeVirtualCardData; callers get null rather
        // than an empty string.
        return prefs().getString(NUMBER, null);
    }

    public void putVirtualNumber(String number) {
        prefs().edit().putString(NUMBER, number).apply();
    }

    public boolean getIsFristIntoCardlist() {
        // Defaults to true, so a device that never stored the flag counts as opening the list for
        // the first time.
        return prefs().getBoolean(FIRST_INTO_LIST, true);
    }

    public void putIsFristIntoCardlist(boolean first) {
        put(FIRST_INTO_LIST, first);
    }

    /** Forgets the virtual card of the user who signs out (the guide's flag stays). */
    public void removeVirtualCardData() {
        // One editor removes all five keys in a single apply, so they are cleared together;
        // FIRST_INTO_LIST is left as it was.
        prefs().edit().remove(SDK_INIT).remove(USER_INIT).remove(SIGN_CERT).remove(CARD_LOAD).remove(NUMBER).apply();
    }
}
