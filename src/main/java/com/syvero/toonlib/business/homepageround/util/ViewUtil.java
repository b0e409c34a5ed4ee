package com.syvero.toonlib.business.homepageround.util;

import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Colours of the home header as it fades in.
 */
public class ViewUtil {

    /** Texts, icons and the divider go from white (progress 0) to black (progress 1). */
    public static void turnWhiteToBlaceColor(TextView chooseText, ImageView chooseIcon, TextView cityText,
                                             android.view.View line, TextView searchText, ImageView searchIcon,
                                             float progress) {
        int grey = Math.round(255 * (1 - Math.max(0f, Math.min(1f, progress))));
        int color = Color.rgb(grey, grey, grey);
        chooseText.setTextColor(color);
        cityText.setTextColor(color);
        searchText.setTextColor(color);
        line.setBackgroundColor(color);
        chooseIcon.setColorFilter(color);
        searchIcon.setColorFilter(color);
    }
}
