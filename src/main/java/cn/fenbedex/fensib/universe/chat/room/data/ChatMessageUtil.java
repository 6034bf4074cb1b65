/*
 * Converts chat messages between server JSON and WaChatSqlModel rows, sends a user's message to a
 * room endpoint, builds the typed DataHolder for a row and sorts rows by creation time. Incoming
 * data goes through parseAll or parseFirst into parseMessages, which reads the envelope, then the
 * nested content, then its item list through MessageCodec, and produces one row per item. Outgoing
 * data goes sendUserMessage, then sendRoomMessage, then postMessage: the row is first added to the
 * talk's provider, then its MessageSendTracker is told it is sending, then it gets error or
 * success when the server reply arrives. createDataModel later turns a row's mType and mData into
 * the matching loader.
 */
package cn.fenbedex.fensib.universe.chat.room.data;

import android.support.annotation.Nullable;

import cn.fenbedex.corelib.core.ActionCallback;
import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.common.ChatItem;
import cn.fenbedex.fensib.common.base_model.FeedEntryHolder;
import cn.fenbedex.fensib.common.base_model.MessageTextFormatter;
import cn.fenbedex.fensib.common.base_model.WaChatStateModel;
import cn.fenbedex.fensib.common.room.chat.WaTalkModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ClickGuard;
import unnamed.HttpClient;
import unnamed.MessageCodec;
import unnamed.MessageSendTracker;

public class ChatMessageUtil {
    /**
     * Returns the first row of the parsed message, or null when parsing gives null or an empty
     * list, e.g. for a message with no content.
     */
    public static WaChatSqlModel parseFirst(Object jsonObject) {
        ArrayList<WaChatSqlModel> messageModelArrayList = parseAll(jsonObject);
        if (messageModelArrayList != null && !messageModelArrayList.isEmpty())
            return messageModelArrayList.get(0);
        return null;
    }

    /**
     * Parses without a ChatItem, so no list-item timestamp, score or starred flag is written.
     */
    public static ArrayList<WaChatSqlModel> parseAll(Object jsonObject) {
        return parseMessages(jsonObject, null);
    }

    @Nullable
    private static ArrayList<WaChatSqlModel> parseMessages(Object jsonObject, ChatItem chatItem) {
        ArrayList<WaChatSqlModel> chatModelArrayList = new ArrayList();
        JSONObject messageJson = null;
        if (jsonObject instanceof JSONObject) {
            messageJson = (JSONObject) jsonObject;
        } else {
            try {
                messageJson = new JSONObject((String) jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (messageJson == null) return null;

        String room = messageJson.optString("room");
        long messageId = messageJson.optLong("msg_id");
        long rootMsgId = messageJson.optLong("root_msg_id");
        double score = messageJson.optDouble("position");
        long likes = messageJson.optLong("likes");
        boolean isLike = messageJson.optBoolean("like");


        // content may arrive as a nested object or as a string holding JSON, which is how
        // sendUserMessage posts it; the string form is parsed only when no object is present.
        JSONObject contentObject = messageJson.optJSONObject("content");
        String contentStr = messageJson.optString("content");
        if (contentObject == null && ClickGuard.isNotEmpty(contentStr)) {
            try {
                contentObject = new JSONObject(contentStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Without content no rows can be built, so the caller gets an empty list rather than null.
        if (contentObject == null) return chatModelArrayList;

        // data holds the encoded item list that MessageCodec.parseMessages splits; it defaults to
        // an empty string.
        String infoData = contentObject.optString("data", "");
        String from = contentObject.optString("from");
        String to = contentObject.optString("to");
        long lego_id = contentObject.optLong("lego_id");
        long brickId = contentObject.optLong("brick_id");

        // -1 marks a missing refer_msg_id, so any present value, even 0, stars the ChatItem below.
        long referMsgId = messageJson.optLong("refer_msg_id", -1L);
        long commentId = contentObject.optLong("comment_id");
        // A missing created_at falls back to the current time at parsing.
        long create_at = messageJson.optLong("created_at", System.currentTimeMillis());
        String type = messageJson.optString("type", "");


        // Filled only when a ChatItem is passed; parseAll passes null.
        if (chatItem != null) {
            chatItem.timestamp = create_at;
            chatItem.score = score;
            if(referMsgId!=-1L) chatItem.starred = true;
        }

        ArrayList<FeedEntryHolder> dataHolderArrayList = new ArrayList<>();
        // A system message is decoded as a single item from the whole content object, after the
        // envelope type is copied into it so the codec receives it.
        if ("system".equals(type)) {
            try {
                contentObject.put("type", type);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            dataHolderArrayList.add(MessageCodec.parseMessage(contentObject.toString()));

        } else {
            dataHolderArrayList = MessageCodec.parseMessages(infoData);
            // A recalled message keeps its item count; each item becomes the placeholder.
            if ("withdrew".equals(type)) {
                for (FeedEntryHolder holder : dataHolderArrayList) {
                    holder.id = "withdrew";
                    holder.url = "[消息被撤回]";
                }
            }
        }

        // Only the first item gets the sender attached to its text, so a multi-item message names
        // the sender once.
        if (!dataHolderArrayList.isEmpty()) {
            dataHolderArrayList.get(0).text = MessageTextFormatter.attachSender(dataHolderArrayList.get(0).text, from);
        }


        // The user's own id gives the identity "userbot_<uid>" that sendUserMessage stamps on
        // outgoing rows; rows with that sender get a right-aligned state model.
        long uid = AppConfig.getUid();
        for (int i = 0; i < dataHolderArrayList.size(); i++) {
            // Every row from one message shares room, sender, time and message id; genMessageKey
            // is called only after these fields are set.
            WaChatSqlModel sqlModel = new WaChatSqlModel(dataHolderArrayList.get(i));
            sqlModel.mRoom = room;
            sqlModel.mFrom = from;
            sqlModel.mCreateTime = create_at;
            sqlModel.mMessageId = messageId;
            sqlModel.genMessageKey();

            WaChatStateModel stateModel = new WaChatStateModel();

            if (from.equals("userbot_" + uid)) {
                stateModel.setGravityRight(true);
            }
            sqlModel.setStateModel(stateModel);
            chatModelArrayList.add(sqlModel);
        }


        return chatModelArrayList;
    }

    /**
     * Stamps the row as the user's own and adds it to the talk's provider before any network call,
     * so it is listed while sending. The row's mData is wrapped under "data", and the wrapper
     * string becomes the request content that parseMessages later reads back as content.data.
     * isExpert is passed on as isFromCrowd. A JSONException while wrapping skips the send without
     * calling the tracker.
     */
    public static void sendUserMessage(WaTalkModel talkModel, WaChatSqlModel sqlModel, boolean isExpert) {
        String selfIdentity = "userbot_" + AppConfig.getUid();
        sqlModel.mFrom = selfIdentity;
        sqlModel.mRoom = talkModel.mRoomId;
        talkModel.getProvider().addMessage(sqlModel);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("data", sqlModel.mData);
            sendRoomMessage(talkModel.mRoomId, talkModel.getOtherUserId(), jsonObject.toString(), sqlModel, isExpert);
        } catch (JSONException ignore){ }
    }

    /**
     * The room id prefix picks the endpoint: ids starting with "private" use the private post URL
     * and carry target_uid, all others use the expert URL without it. For example room
     * "private_12" with other_uid 34 sends source_uid, target_uid 34, room, content and type.
     */
    public static void sendRoomMessage(String room, long other_uid, String data, WaChatSqlModel sqlModel, boolean isFromCrowd) {
        String url;
        boolean isPrivate;
        if (!room.startsWith("private")) {
            isPrivate = false;
            url = "https://messages.backend.example/arena/room/expert/message/post";
        } else {
            isPrivate = true;
            url = "https://messages.backend.example/arena/room/private/message/post";
        }



        MessageSendTracker tracker = sqlModel.getStateUpdater();
        // The tracker is told it is sending before the JSON is built, so a failure to build the
        // JSON still ends in onMessageSendErr.
        tracker.onMessageSending();

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("source_uid", AppConfig.getUid());
            if (isPrivate) {
                jsonObject.put("target_uid", other_uid);
            }
            jsonObject.put("room", room);
            jsonObject.put("content", data);
            jsonObject.put("type", sqlModel.mType);
            postMessage(url, jsonObject.toString(), sqlModel, isFromCrowd);
        } catch (JSONException e) {
            tracker.onMessageSendErr(null);
        }
    }

    private static void postMessage(String url, String data, final WaChatSqlModel sqlModel, final boolean isFromCrowd) {
        // The HTTP callback only schedules a task through AppUiManager.postTask, and the tracker
        // is updated inside that task. The outcome is judged from the response body: an
        // unparseable body gives onMessageSendErr(null), a message from ClickGuard.getErrorMessage
        // is passed on, and otherwise message.msg_id and created_at mark success.
        HttpClient.postJson(url, data, new HttpClient.HttpCallback() {
            @Override
            public void done(Exception e, final String response) {
                AppUiManager.getInstance().postTask(new ActionCallback() {
                    @Override
                    public void execute() {
                        JSONObject jsonObject = ClickGuard.parseJson(response);
                        MessageSendTracker tracker = sqlModel.getStateUpdater();
                        if (jsonObject == null){
                            tracker.onMessageSendErr(null);
                            return;
                        }

                        String err = ClickGuard.getErrorMessage(jsonObject);

                        if(err != null){
                            tracker.onMessageSendErr(err);
                            return;
                        }


                        try {
                            // A missing message object, msg_id or created_at throws here and is
                            // reported as a send error with no message.
                            JSONObject data = jsonObject.getJSONObject("message");
                            // With isFromCrowd the server's created_at is not read, and 0 is
                            // passed instead.
                            if (!isFromCrowd) {
                                tracker.onMessageSendSuccess(data.getLong("msg_id"), data.getLong("created_at"));
                            } else {
                                tracker.onMessageSendSuccess(data.getLong("msg_id"), 0);
                            }

                        } catch (JSONException ignore) {
                            tracker.onMessageSendErr(null);
                        }
                    }
                });
            }
        });
    }

    @Nullable
    public static DataHolder createDataModel(WaChatSqlModel sqlModel) {
        DataHolder createdDataModel;
        switch (sqlModel.mType) {
            case "text":
                createdDataModel = new TextMessageData();
                break;
            case "image":
                createdDataModel = new SingleImageDataLoader();
                break;
            case "red_packet":
                createdDataModel = new RedPacketDataLoader();
                break;
            case "token_packet":
                createdDataModel = new TokenPacketMessageData();
                break;
            case "jump":
                createdDataModel = new JumpDataLoader();
                break;
            case "news":
                createdDataModel = new NewsDataLoader();
                break;
            case "voice":
                createdDataModel = new VoiceMessageData();
                break;
            case "video":
                createdDataModel = new VideoMessageData();
                break;
            case "file":
                createdDataModel = new FileDataLoader();
                break;
            case "notification": {
                createdDataModel = new NotificationDataLoader();
                break;
            }
            case "link": {
                createdDataModel = new LinkDataLoader();
                break;
            }
            default:
                createdDataModel = null;
                break;
        }
        // The loader starts from the row's cached mDataModel, and loaded is false only for the
        // user's own rows. ensureData runs after all fields are set, and its data is stored back
        // in mDataModel, so a later call on the same row starts from that value.
        if (createdDataModel != null) {
            createdDataModel.dataType = sqlModel.mType;
            createdDataModel.talkModel = sqlModel.mFrom;
            createdDataModel.json = sqlModel.mData;
            createdDataModel.loaded = !sqlModel.isSelf();
            createdDataModel.createTime = sqlModel.mCreateTime;
            createdDataModel.data = sqlModel.mDataModel;
            createdDataModel.sqlModel = sqlModel;
            createdDataModel.ensureData();
            sqlModel.mDataModel = createdDataModel.data;
        }
        return createdDataModel;
    }

    /**
     * Sorts in place by mCreateTime, oldest first; the raw Comparator casts every element, so the
     * list must hold only WaChatSqlModel rows. Rows with equal times keep their order, since
     * Collections.sort is stable.
     */
    public static void sortByCreateTime(List arrayList) {
        Collections.sort(arrayList, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareCreateTime((WaChatSqlModel) o1, (WaChatSqlModel) o2);
            }

            // Creation times are compared as numbers
            public int compareCreateTime(WaChatSqlModel o1, WaChatSqlModel o2) {
                // Times order numerically whatever their digit counts, e.g. 999 sorts before
                // 1000.
                long a = o1.mCreateTime, b = o2.mCreateTime;
                return a < b ? -1 : (a == b ? 0 : 1);
            }
        });
    }
}
