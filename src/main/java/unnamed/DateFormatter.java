/*
 * Turns timestamps into display strings in the Locale.CHINA format. Every public method first
 * normalises the value through millis. format and formatTime(long, boolean) then try relative,
 * which covers only the past 24 hours, before falling back to a date pattern. Each call builds a
 * new SimpleDateFormat, so no formatter is shared between calls.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Times shown in lists. Timestamps may be in seconds or milliseconds (the backend sends seconds);
 * anything below 10^11 is read as seconds.
 */
public class DateFormatter {

    private static long millis(long timestamp) {
        // 1700000000 is below 10^11, so it becomes 1700000000000 ms; a value that is already that
        // large is kept as it is.
        return timestamp < 100000000000L ? timestamp * 1000L : timestamp;
    }

    private static String pattern(String pattern, long millis) {
        // The date is rendered in the default time zone, since no zone is set on the format.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    /** "2026-12-15". */
    public static String formatDate(long timestamp) {
        return pattern("yyyy-MM-dd", millis(timestamp));
    }

    /** "2026-12-15 18:30". */
    public static String formatTime(long timestamp) {
        return pattern("yyyy-MM-dd HH:mm", millis(timestamp));
    }

    /** Relative for the recent past; detailed adds the clock time to older dates. */
    public static String formatTime(long timestamp, boolean detailed) {
        String relative = relative(millis(timestamp));
        if (relative != null) {
            return relative;
        }
        return pattern(detailed ? "MM-dd HH:mm" : "MM-dd", millis(timestamp));
    }

    public static String format(long timestamp) {
        return format(timestamp, false);
    }

    /** "刚刚", "5分钟前", "3小时前", "昨天 09:12", this year "12-01 09:12", else "2025-12-01". */
    public static String format(long timestamp, boolean withClock) {
        long ms = millis(timestamp);
        String relative = relative(ms);
        if (relative != null) {
            return relative;
        }
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(ms);
        Calendar yesterday = (Calendar) now.clone();
        // Cloning now and stepping back one DAY_OF_YEAR lets Calendar cross month and year
        // boundaries (1 January becomes 31 December of the year before). That is why the year is
        // compared as well as the day.
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        if (then.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR)
                && then.get(Calendar.DAY_OF_YEAR) == yesterday.get(Calendar.DAY_OF_YEAR)) {
            return "昨天 " + pattern("HH:mm", ms);
        }
        // Future timestamps also reach this point, because relative returns null for them.
        if (then.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
            return pattern(withClock ? "MM-dd HH:mm" : "MM-dd", ms);
        }
        return pattern("yyyy-MM-dd", ms);
    }

    public static String format(Date date, boolean withClock) {
        return format(date.getTime(), withClock);
    }

    /** "2026". */
    public static String formatYear(Date date) {
        return pattern("yyyy", date.getTime());
    }

    /** Within the last day: "刚刚", "N分钟前" or "N小时前"; else null. */
    private static String relative(long ms) {
        long diff = System.currentTimeMillis() - ms;
        // A negative diff (a future time) or 24 hours and more returns null, and the caller then
        // formats a date.
        if (diff < 0 || diff >= 24L * 3600 * 1000) {
            return null;
        }
        if (diff < 60 * 1000) {
            return "刚刚";
        }
        if (diff < 3600 * 1000) {
            // Integer division floors: 119999 ms gives "1分钟前", and 7199999 ms later gives "1小时前".
            return diff / 60000 + "分钟前";
        }
        return diff / 3600000 + "小时前";
    }
}
