package unnamed;

import android.util.Patterns;

/** Null-safe string checks. StringUtil, TextHelper and StringChecker are the same class. */
public class StringUtils {

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    /** Empty or only whitespace. */
    public static boolean isBlank(CharSequence s) {
        return s == null || s.toString().trim().isEmpty();
    }

    public static boolean isNotBlank(CharSequence s) {
        return !isBlank(s);
    }

    /** A web address (http, https or bare host with a path). */
    public static boolean isUrl(String s) {
        return !isBlank(s) && Patterns.WEB_URL.matcher(s.trim()).matches();
    }
}
