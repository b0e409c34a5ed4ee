package com.syvero.interact.trends.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /** How long ago: 刚刚, N分钟前, N小时前, then MM-dd this year, yyyy-MM-dd before. */
    public static String getTime_Circle(long time) {
        // A time in the future gives a negative difference and so "刚刚".
        long ago = System.currentTimeMillis() - time;
        if (ago < 60000L) {
            return "刚刚";
        } else if (ago < 3600000L) {
            // Integer division truncates, e.g. 150000 ms ago gives 2, "2分钟前".
            return ago / 60000L + "分钟前";
        } else if (ago < 86400000L) {
            return ago / 3600000L + "小时前";
        }
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        // Both years come from Calendar in the default time zone, so an item from last December
        // reads yyyy-MM-dd in January.
        boolean thisYear = then.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR);
        return new SimpleDateFormat(thisYear ? "MM-dd" : "yyyy-MM-dd", Locale.CHINA).format(new Date(time));
    }
}
