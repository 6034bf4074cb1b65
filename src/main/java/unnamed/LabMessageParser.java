/*
 * Turns one chat-room socket payload, given as a JSONObject or JSON text, into a time-ordered list
 * of WaLabChatModel. parseMessages reads the envelope fields, unwraps the inner content, splits it
 * into FeedEntryHolder items through MessageParser, and builds one model per item sharing the
 * envelope's room, sender, target, time and message id. parseFirst and parseRoomId reuse the same
 * input handling.
 */
package unnamed;

import cn.fenbedex.corelib.core.Logger;
import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.common.WaLabChatModel;
import cn.fenbedex.fensib.common.base_model.FeedEntryHolder;
import cn.fenbedex.fensib.common.base_model.MessageParser;
import cn.fenbedex.fensib.common.base_model.WaChatStateModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LabMessageParser {
    /**
     * Input other than a JSONObject is cast to String; text that is not valid JSON yields an empty
     * list rather than an exception.
     */
    public static ArrayList<WaLabChatModel> parseMessages(Object content) {
        ArrayList<WaLabChatModel> models = new ArrayList<>();
        JSONObject data;
        if (content instanceof JSONObject) {
            data = (JSONObject) content;
        } else {
            try {
                data = new JSONObject((String) content);
            } catch (JSONException e) {
                e.printStackTrace();
                data = null;
            }
        }
        if (data == null) {
            return models;
        }

        logDebug("dev +++ lab message " + data.toString());
        String room = data.optString("room");
        long messageId = data.optLong("msg_id");
        data.optLong("likes");
        data.optBoolean("like");
        // content may arrive as a nested object or as JSON text; the text is parsed only when
        // ClickGuard.isJsonText accepts it, and if neither works no models are built.
        JSONObject json = data.optJSONObject("content");
        String jsonText = data.optString("content");
        if (json == null) {
            if (ClickGuard.isJsonText(jsonText)) {
                try {
                    json = new JSONObject(jsonText);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        if (json != null) {
            String text = json.optString("data", "");
            String source = json.optString("from");
            String target = json.optString("to");
            // A missing created_at uses the current time as the send time.
            long sendTime = data.optLong("created_at", System.currentTimeMillis());

            String type = data.optString("type", "");
            ArrayList<FeedEntryHolder> items = new ArrayList<>();
            // System messages keep the whole content object, tagged with the type, as one item;
            // other types parse the data text, which may give several items.
            if ("system".equals(type)) {
                try {
                    json.put("type", type);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                items.add(MessageParser.parseItem(json.toString()));
            } else {
                items = MessageParser.parseItemsKeepNews(text);
                if ("withdrew".equals(type)) {
                    for (FeedEntryHolder item : items) {
                        item.id = "withdrew";
                        item.url = "[消息被撤回]";
                    }
                }
            }


            if (!items.isEmpty()) {
                FeedEntryHolder entryHolder = items.get(0);
                // Only the first item gets the source attached to its text.
                entryHolder.text = MessageParser.attachSource(entryHolder.text, source);
            }

            long selfId = AppConfig.getUid();
            WaLabChatModel model;
            for (int i = 0; i < items.size(); i++) {
                model = new WaLabChatModel(items.get(i));
                model.mRoom = room;
                model.mFrom = source;
                model.mTo = target;
                model.mCreateTime = sendTime;
                model.mMessageId = messageId;
                model.genMessageKey();
                WaChatStateModel stateModel = new WaChatStateModel();
                // Messages sent as the current user's bot id, "userbot_" plus the uid, are laid
                // out on the right.
                if (source.equals("userbot_" + selfId)) {
                    stateModel.setGravityRight(true);
                }
                model.setStateModel(stateModel);
                models.add(model);
            }
        }

        sortByTime(models);
        return models;
    }

    /**
     * Returns the earliest model after sorting, or null when nothing parsed.
     */
    public static WaLabChatModel parseFirst(Object content) {
        ArrayList<WaLabChatModel> models = parseMessages(content);
        if (models == null) {
            return null;
        }
        if (models.isEmpty()) {
            return null;
        }
        return models.get(0);
    }

    /**
     * Same input handling as parseMessages; bad or missing input gives an empty string.
     */
    public static String parseRoomId(Object content) {
        JSONObject data;
        if (content instanceof JSONObject) {
            data = (JSONObject) content;
        } else {
            try {
                data = new JSONObject((String) content);
            } catch (JSONException e) {
                e.printStackTrace();
                data = null;
            }
        }
        if (data == null) {
            return "";
        }
        return data.optString("room");
    }

    public static void logDebug(String msg) {
        Logger.log("lab_log", msg);
    }

    /**
     * Sorts ascending by mCreateTime. Collections.sort is stable, so items of one message, which
     * share a time, keep their parse order: items A then B at 1000 and C at 900 end up C, A, B.
     */
    public static void sortByTime(List list) {
        Collections.sort(list, new Comparator<WaLabChatModel>() {
            @Override
            public int compare(WaLabChatModel a, WaLabChatModel b) {
                return Long.compare(a.mCreateTime, b.mCreateTime);
            }
        });

    }
}
