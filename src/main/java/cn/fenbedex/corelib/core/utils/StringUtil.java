package cn.fenbedex.corelib.core.utils;

/** The emptiness check of {@link StringUtils} under another name. */
public class StringUtil {
    public static boolean isEmpty(CharSequence text) {
        return StringUtils.isEmpty(text);
    }
}
