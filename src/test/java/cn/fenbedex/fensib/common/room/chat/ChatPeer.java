package cn.fenbedex.fensib.common.room.chat;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * The other side of a chat in the job tests: a second user of the backend stand-in, acting
 * through its HTTP API (the stand-in takes the uid a request names), not through the app.
 */
public final class ChatPeer {

    public final int uid;

    public ChatPeer(int uid) {
        this.uid = uid;
    }

    /** Sends a text message to a user in their private room; answers the stored message. */
    public JSONObject sendText(int targetUid, String text) throws Exception {
        JSONObject content = new JSONObject().put("data", text);
        JSONObject body = new JSONObject().put("source_uid", uid).put("target_uid", targetUid)
                .put("room", privateRoom(uid, targetUid)).put("content", content.toString()).put("type", "text");
        return post("/arena/room/private/message/post", body).getJSONObject("message");
    }

    /** Recalls one of this user's messages. */
    public JSONObject withdraw(long msgId) throws Exception {
        return post("/arena/room/private/withdraw", new JSONObject().put("source_uid", uid).put("msg_id", msgId));
    }

    /** Makes this user and another friends (a request and its acceptance). */
    public void befriend(int otherUid) throws Exception {
        post("/arena/user/friend/application/send", new JSONObject().put("source_uid", uid).put("target_uid", otherUid));
        post("/arena/user/friend/application/accept", new JSONObject().put("source_uid", uid).put("target_uid", otherUid));
    }

    /** Blocks (or unblocks) another user: their messages to this user are refused. */
    public void block(int otherUid, boolean blocked) throws Exception {
        post("/arena/user/block/put", new JSONObject().put("uid", uid).put("other_uid", otherUid).put("blocked", blocked));
    }

    public static String privateRoom(int a, int b) {
        return "private_" + Math.min(a, b) + "_" + Math.max(a, b);
    }

    /** GET on the stand-in, as this user; answers the reply envelope. */
    public JSONObject get(String pathAndQuery) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base() + pathAndQuery).openConnection();
        return read(c);
    }

    public JSONObject post(String path, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return read(c);
    }

    private static JSONObject read(HttpURLConnection c) throws Exception {
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            return new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
        }
    }

    private static String base() {
        return System.getProperty("fensib.backend");
    }
}
