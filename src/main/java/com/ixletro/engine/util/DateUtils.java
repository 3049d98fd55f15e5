/*
 * Formats epoch milliseconds as a date in the default time zone.
 */
package com.ixletro.engine.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具类
 */
public class DateUtils {

    /**
     * avoid instantiating
     */
    private DateUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * 毫秒时间格式化为 yyyy-MM-dd
     */
    public static String formatDate(long millis) {
        // A fresh formatter per call means none is shared across threads. E.g. 0 gives 1970-01-01
        // in UTC and 1969-12-31 west of it.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return format.format(new Date(millis));
    }
}
