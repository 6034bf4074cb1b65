/*
 * Turns a message timestamp into a chat-divider label by comparing its calendar day with that of a
 * reference moment, both in the device's default time zone. The one-argument form uses the current
 * clock as that reference, while the two-argument form takes it as a parameter and holds all the
 * logic.
 */
package cn.fenbedex.corelib.core.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The time shown on a divider between chat messages, relative to now: "20:30" today,
 * "昨天 20:30" yesterday, "9月17日 20:30" earlier this year, "2017年9月17日 20:30" before that.
 */
public class TimeFormatUtils {
    public static String formatTime(long timeMillis) {
        return formatTime(timeMillis, System.currentTimeMillis());
    }

    static String formatTime(long timeMillis, long nowMillis) {
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(timeMillis);
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(nowMillis);
        Date date = new Date(timeMillis);
        String clock = new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
        if (sameDay(then, now)) {
            return clock;
        }
        // The clone leaves now untouched for the year test below, and Calendar carries the step
        // back across a year end, so on the first day of a year yesterday is the last day of the
        // previous one.
        Calendar yesterday = (Calendar) now.clone();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        if (sameDay(then, yesterday)) {
            return "昨天 " + clock;
        }
        if (then.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
            return new SimpleDateFormat("M月d日 HH:mm", Locale.CHINA).format(date);
        }
        return new SimpleDateFormat("yyyy年M月d日 HH:mm", Locale.CHINA).format(date);
    }

    /**
     * Days are compared by calendar fields, not elapsed time, so 23:59 and 00:01 two minutes later
     * count as different days.
     */
    private static boolean sameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
