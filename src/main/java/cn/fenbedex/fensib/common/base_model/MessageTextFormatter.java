package cn.fenbedex.fensib.common.base_model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Puts the sender into a message entry's JSON text, so the stored entry still tells who sent it.
 */
public class MessageTextFormatter {

    /**
     * The entry's JSON with "from" added; text that is no JSON object, a blank sender or an entry
     * that already names one stays as it is.
     */
    public static String attachSender(String text, String from) {
        if (text == null || from == null || from.isEmpty()) {
            return text;
        }
        try {
            JSONObject entry = new JSONObject(text);
            if (entry.has("from")) {
                return text;
            }
            entry.put("from", from);
            return entry.toString();
        } catch (JSONException e) {
            return text;
        }
    }
}
