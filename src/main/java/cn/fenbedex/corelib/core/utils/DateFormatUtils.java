/*
 * Formats epoch milliseconds in the default time zone; a new SimpleDateFormat is built on each
 * call, so no formatter instance is shared between threads.
 */
package cn.fenbedex.corelib.core.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Dates of activities: "2018-09-17" and "2018-09-17 20:30" (times in milliseconds). */
public class DateFormatUtils {
    public static String formatDate(long timeMillis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(timeMillis));
    }

    public static String formatDateTime(long timeMillis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(timeMillis));
    }
}
