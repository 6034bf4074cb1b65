/*
 * Holds one call session parsed from a server JSON object: the room, the source and target users
 * with their records, and the call type and state as strings. The type and state predicates
 * compare those strings (and, for waiting, the own uid from AppConfig), and the room views use
 * them to pick layouts. create and fetch request a session over HTTP and pass it to the callback
 * only when the response parses to a non-zero session_id. Otherwise a warning toast is shown or
 * the error is logged, and the callback is not called.
 */
package cn.fenbedex.fensib.chat.rtc;

import org.json.JSONException;
import org.json.JSONObject;

import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.AppUiManager;
import unnamed.HttpClient;
import cn.fenbedex.corelib.core.Logger;

/**
 * 每次音视频通话的session
 */
public class RtcSession {
    private long sessionId;
    private String room;

    private int sourceUid;
    private RtcUser sourceUser;

    private int targetUid;
    private RtcUser targetUser;

    private String content;
    private long createdAt;
    private String type;
    private String state;

    /**
     * A null object leaves every field at its default, so sessionId is 0 and both users are null.
     * Missing keys give 0 or empty strings, so every type and state check returns false.
     */
    private RtcSession(JSONObject object) {
        if (object == null) {
            return;
        }

        sessionId = object.optLong("session_id");
        room = object.optString("room");
        sourceUid = object.optInt("source_uid");
        targetUid = object.optInt("target_uid");
        content = object.optString("content");
        createdAt = object.optLong("created_at");
        type = object.optString("type");
        state = object.optString("state");

        // optJSONObject gives null for a missing or non-object value, which yields an RtcUser with
        // null fields rather than a null user.
        sourceUser = new RtcUser(object.optJSONObject("source_user"));
        targetUser = new RtcUser(object.optJSONObject("target_user"));
    }

    public long getSessionId() {
        return sessionId;
    }

    public String getRoom() {
        return room;
    }

    public int getSourceUid() {
        return sourceUid;
    }

    public RtcUser getSourceUser() {
        return sourceUser;
    }

    public boolean isSelfSource() {
        return AppConfig.getUid() == getSourceUid();
    }

    public int getTargetUid() {
        return targetUid;
    }

    public RtcUser getTargetUser() {
        return targetUser;
    }

    public boolean isSelfTarget() {
        return AppConfig.getUid() == getTargetUid();
    }

    public boolean isVideo() {
        return "VIDEO".equals(this.type);
    }

    public boolean isAudio() {
        return "AUDIO".equals(this.type);
    }

    public boolean isInit() {
        return "INIT".equals(this.state);
    }

    /**
     * Requires the own uid to be the source. If the own uid is both source and target, this and
     * isIncomingWaiting are both true, and the shown callers test this one first.
     */
    public boolean isOutgoingWaiting() {
        return AppConfig.getUid() == sourceUid && "WAITING".equals(this.state);
    }

    public boolean isIncomingWaiting() {
        return AppConfig.getUid() == targetUid && "WAITING".equals(this.state);
    }

    public boolean isTalking() {
        return "TALKING".equals(this.state);
    }

    public static RtcSession fromJson(JSONObject object) {
        return new RtcSession(object);
    }

    public static void create(int uid, String room, String type, final ResultCallback<RtcSession> callback) {
        JSONObject param = new JSONObject();
        try {
            param.put("source_uid", uid);
            param.put("room", room);
            param.put("type", type);
        } catch (JSONException e) {
            // A failed put ends the call here: no request is sent and the callback never runs.
            Logger.logException(e);
            return;
        }

        HttpClient.post("https://api.chat.example/live/rtc/session/create", param, new HttpClient.HttpCallback() {
            @Override
            public void onResponse(Exception e, JSONObject json) {
                if (e != null) {
                    AppUiManager.getInstance().showWarningToast(e.getMessage());
                    return;
                }

                try {
                    // The create response wraps the session under a "session" key; if that key is
                    // missing, getJSONObject throws and the error is only logged.
                    JSONObject object = json.getJSONObject("session");
                    RtcSession session = new RtcSession(object);

                    // A session_id of 0 marks an empty or missing session, which is dropped
                    // without calling back.
                    if (session.sessionId == 0) {
                        return;
                    }

                    if (callback != null) {
                        callback.onResult(null, session);
                    }
                } catch (JSONException e1) {
                    Logger.logException(e1);
                }
            }
        });
    }

    public static void fetch(int uid, long sessionId, final ResultCallback<RtcSession> callback) {
        String url = "https://api.chat.example/live/rtc/session/get?uid=" + uid + "&session_id=" + sessionId;
        HttpClient.get(url, new HttpClient.HttpCallback() {
            @Override
            public void onResponse(Exception exception, JSONObject result) {
                if (exception != null) {
                    AppUiManager.getInstance().showWarningToast(exception.getMessage());
                    return;
                }

                // Unlike create, fetch parses the whole response object as the session.
                RtcSession session = new RtcSession(result);

                if (session.sessionId == 0) {
                    return;
                }

                if (callback != null) {
                    callback.onResult(null, session);
                }
            }
        });
    }
}
