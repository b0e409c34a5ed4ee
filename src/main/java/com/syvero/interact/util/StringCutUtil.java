package com.syvero.interact.util;

import android.text.Layout;
import android.text.StaticLayout;
import android.widget.TextView;

public class StringCutUtil {

    /** The text as it fits in maxLines lines of width pixels in the TextView's paint, cut with "…". */
    public static String getNewListString(int maxLines, int width, TextView tv, String text) {
        if (text == null || width <= 0 || lines(tv, text, width) <= maxLines) {
            return text;
        }
        String cut = text;
        while (cut.length() > 0 && lines(tv, cut + "…", width) > maxLines) {
            cut = cut.substring(0, cut.length() - 1);
        }
        return cut + "…";
    }

    private static int lines(TextView tv, String text, int width) {
        return new StaticLayout(text, tv.getPaint(), width, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false).getLineCount();
    }
}
