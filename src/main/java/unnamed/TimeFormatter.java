package unnamed;

/** Feed times; the same rules as DateFormatter.format. */
public class TimeFormatter {

    public static String format(long timestamp, boolean withClock) {
        return DateFormatter.format(timestamp, withClock);
    }
}
