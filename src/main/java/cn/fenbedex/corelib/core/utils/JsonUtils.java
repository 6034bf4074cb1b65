package cn.fenbedex.corelib.core.utils;

/** JSON text checks. */
public class JsonUtils {
    /** Text that parses as a JSON object or array. */
    public static boolean isJson(String text) {
        return StringUtils.isJson(text);
    }
}
