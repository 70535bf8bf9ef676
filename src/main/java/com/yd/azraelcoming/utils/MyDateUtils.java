/*
 * Formats either the current time or a given epoch-millisecond value with a caller-supplied
 * SimpleDateFormat pattern, creating a new formatter on each call.
 */
package com.yd.azraelcoming.utils;

import java.sql.Date;
import java.text.SimpleDateFormat;

public class MyDateUtils {
    public String getCurrntTime(String formats) {
        long currentTime = System.currentTimeMillis();
        SimpleDateFormat format = new SimpleDateFormat(formats);
        // java.sql.Date extends java.util.Date, so time-of-day fields in the pattern still print.
        Date date = new Date(currentTime);
        String time = format.format(date);
        return time;
    }

    public String getFoematTime(String formats, long currentTime) {
        SimpleDateFormat format = new SimpleDateFormat(formats);
        Date date = new Date(currentTime);
        String time = format.format(date);
        return time;
    }
}
