package cn.fenbedex.fensib.chat.list;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a field of a lab card's data, which is either a JSON object or plain text.
 */
final class CardText {

    private CardText() {
    }

    static JSONObject json(ChatListItem item) {
        String data = item == null ? null : item.getData();
        if (data == null || !data.trim().startsWith("{")) {
            return null;
        }
        try {
            return new JSONObject(data);
        } catch (JSONException e) {
            return null;
        }
    }

    /** The first non-empty of these keys, or the plain data when it is no JSON object. */
    static String field(ChatListItem item, String... keys) {
        JSONObject json = json(item);
        if (json == null) {
            return item == null || item.getData() == null ? "" : item.getData();
        }
        for (String key : keys) {
            String value = json.optString(key);
            if (!value.isEmpty()) {
                return value;
            }
        }
        return "";
    }
}
