package cn.fenbedex.corelib.core.utils;

/** The checks of {@link StringUtils} under the name the message parser uses. */
public class StringHelper {
    public static boolean isEmpty(CharSequence text) {
        return StringUtils.isEmpty(text);
    }

    public static boolean isAnyEmpty(CharSequence... values) {
        return StringUtils.isAnyEmpty(values);
    }

    public static boolean isJson(String text) {
        return StringUtils.isJson(text);
    }
}
