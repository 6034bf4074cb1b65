/*
 * Sends analytics and session events as JSON over one shared LabSocket, created when the singleton
 * is first reached. trackEventDetailed fills in user fields from UserManager and sends them under
 * "rolling"; register, app start and app end send only the uid; emit and addListener pass straight
 * through to the socket. reconnect and disconnect forward to the socket's own connect and
 * disconnect handling.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

import cn.fenbedex.fensib.AppConfig;

public class EventTracker {

    private LabSocket socket;

    /**
     * The holder class defers building the instance, and so the socket, until the first call;
     * class loading makes that one-time build thread-safe.
     */
    public static EventTracker getInstance() {
        return Holder.INSTANCE;
    }

    public void init() {

    }

    public void trackEvent(String event, long legoId) {
        trackEventDetailed(event, legoId, null, 0, null);
    }


    /**
     * Builds one payload per call: a nickname flagged by ClickGuard.isEmptyText becomes the guest
     * label plus the user id, and opponent, msg_id and title are put only when non-empty or
     * non-zero, so trackEvent's null, 0, null leaves all three out.
     */
    public void trackEventDetailed(String event, long legoId, String opponent, long msgId, String title) {
        String nickName = UserManager.getInstance().getNickname();
        if(ClickGuard.isEmptyText(nickName))
        {
            nickName = "游客 "+ UserManager.getInstance().getUserId();
        }
        String avatar = UserManager.getInstance().getAvatarPath();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("event", event);
            jsonObject.put("legoid", legoId);
            jsonObject.put("nickname", nickName);
            jsonObject.put("avatar", avatar);
            jsonObject.put("islogin", UserManager.getInstance().hasSession());
            jsonObject.put("uid", UserManager.getInstance().getUserId());
            if (opponent != null && opponent.length() > 0) {
                jsonObject.put("opponent", opponent);
            }
            if (msgId != 0) {
                jsonObject.put("msg_id", msgId);
            }
            if (title != null && title.length() > 0) {
                jsonObject.put("title", title);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        emit("rolling", jsonObject);

    }

    public void emit(String event, JSONObject data) {
        socket.emit(event, data);
    }

    public void addListener(String event, SocketEmitter.SocketEventListener listener) {
        socket.addListener(event, listener);
    }

    public void trackRegister(int uid) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        emit("register", jsonObject);
    }

    public void trackAppStart() {
        int uid = AppConfig.getUid();
        // A uid of 0 means no user, so nothing is sent; trackAppEnd follows the same rule.
        if (uid == 0) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", uid);
        } catch (JSONException e) {
        }
        emit("app_start", jsonObject);
    }

    public void trackAppEnd() {
        int uid = AppConfig.getUid();
        if (uid == 0) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", uid);
        } catch (JSONException e) {
        }
        emit("app_end", jsonObject);
    }

    private static final class Holder {
        static final EventTracker INSTANCE = new EventTracker();
    }


    private EventTracker() {
        socket = new LabSocket();

    }

    public LabSocketHost.LabSocketListener getSocketListener() {
        return socket;
    }

    public void reconnect() {
        if (socket == null) {
            return;
        }
        // Re-runs the connected path, which schedules registration and refetches the server
        // address.
        socket.onSocketConnected();
    }

    public void disconnect() {
        if (socket == null) {
            return;
        }
        socket.disconnect();
    }
}
