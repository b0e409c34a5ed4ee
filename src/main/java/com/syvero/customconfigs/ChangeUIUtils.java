package com.syvero.customconfigs;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvero.toon.R;
import com.syvero.toon.common.utils.AppContextUtils;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's look by key, from res/raw/custom_ui_config.json: a key ending "_color_color" gives a
 * text colour, "_font_font" a text size in sp. Keys it does not hold leave the view as it is.
 */
public class ChangeUIUtils {
    private static ChangeUIUtils sInstance;
    private Map<String, String> mConfig = new HashMap<>();

    public static synchronized ChangeUIUtils getInstance() {
        if (sInstance == null) {
            sInstance = new ChangeUIUtils();
            try (Reader in = new InputStreamReader(AppContextUtils.getAppContext().getResources()
                    .openRawResource(R.raw.custom_ui_config), "UTF-8")) {
                sInstance.mConfig = new Gson().fromJson(in, new TypeToken<Map<String, String>>() {}.getType());
            } catch (Exception e) {
                // no config: views keep their look
            }
        }
        return sInstance;
    }

    public void changeUI(View view, String[] keys) {
        for (String key : keys) {
            String value = mConfig.get(key);
            if (value == null || !(view instanceof TextView)) {
                continue;
            }
            if (key.endsWith("_color_color")) {
                ((TextView) view).setTextColor(Color.parseColor(value));
            } else if (key.endsWith("_font_font")) {
                ((TextView) view).setTextSize(Float.parseFloat(value));
            }
        }
    }
}
