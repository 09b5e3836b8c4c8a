package com.garbevan.cleaner.security.aisecurity.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * Day of a millisecond timestamp as yyyy-MM-dd, so that the strings sort by date.
     */
    public static String stampToDay(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(millis));
    }
}
