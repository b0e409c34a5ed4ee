package com.syvero.toonlib.business.homepageround.util;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Helpers of the home page's views.
 */
public class ViewUtil {

    /** The light bar's sweep across the auth card, from left to right, over and over. */
    public static TranslateAnimation getAuthTransAnimLeft(Context context) {
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1f,
                Animation.RELATIVE_TO_PARENT, 1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        animation.setDuration(2000);
        animation.setRepeatCount(Animation.INFINITE);
        return animation;
    }

    /** A number shown in groups of four: "1234 5678 9". */
    public static void setFormatTexts(TextView view, String number) {
        view.setText(number == null ? "" : number.replaceAll("(.{4})(?=.)", "$1 "));
    }

    /** The header's texts, icons and divider go from white (progress 0) to black (progress 1). */
    public static void turnWhiteToBlaceColor(TextView chooseText, ImageView chooseIcon, TextView cityText, View line,
                                             TextView searchText, ImageView searchIcon, float progress) {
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
