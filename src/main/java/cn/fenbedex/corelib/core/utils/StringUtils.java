package cn.fenbedex.corelib.core.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.regex.Pattern;

/** String checks used across the core: emptiness, URLs and JSON text. */
public class StringUtils {
    private static final Pattern URL = Pattern.compile("^(https?|ftp|file)://\\S+$", Pattern.CASE_INSENSITIVE);

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /** True when any of the values is null or empty. */
    public static boolean isAnyEmpty(CharSequence... values) {
        if (values == null) {
            return true;
        }
        for (CharSequence value : values) {
            if (isEmpty(value)) {
                return true;
            }
        }
        return false;
    }

    /** A single URL (http, https, ftp or file) with no whitespace, as opposed to HTML or plain text. */
    public static boolean isUrl(String text) {
        return text != null && URL.matcher(text.trim()).matches();
    }

    /** Text that parses as a JSON object or array. */
    public static boolean isJson(String text) {
        if (text == null) {
            return false;
        }
        String t = text.trim();
        try {
            if (t.startsWith("{")) {
                new JSONObject(t);
                return true;
            }
            if (t.startsWith("[")) {
                new JSONArray(t);
                return true;
            }
        } catch (JSONException e) {
            return false;
        }
        return false;
    }
}
