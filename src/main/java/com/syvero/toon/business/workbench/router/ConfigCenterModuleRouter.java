package com.syvero.toon.business.workbench.router;

import android.content.Context;

import com.syvero.toon.common.utils.AppContextUtils;

/**
 * The switches of the configuration centre, as saved on this device ("" when none is saved).
 */
public class ConfigCenterModuleRouter {
    public static final String FILE = "toon_control_config";

    public String getControlConfigValue(String key) {
        return AppContextUtils.getAppContext().getSharedPreferences(FILE, Context.MODE_PRIVATE).getString(key, "");
    }
}
