package com.syvero.toonlib.business.homepageround.util;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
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
}
