package cn.fenbedex.fensib;

import cn.fenbedex.corelib.core.ValueResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.HttpClient;

/**
 * Invites a phone contact who does not use the app yet: the backend sends the invitation. The
 * callback gets the answer (err_code 0 or 10 when invited, 2 when the number cannot be reached),
 * or null when it did not arrive.
 */
public class InviteManager {

    private static final String INVITE_URL = "https://chat.api.example/arena/user/contact/invite";
    private static InviteManager instance;

    public static synchronized InviteManager getInstance() {
        if (instance == null) {
            instance = new InviteManager();
        }
        return instance;
    }

    public void inviteContact(int contactUid, String phone, final ValueResultCallback<JSONObject> callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("uid", AppConfig.getUid());
            body.put("contact_uid", contactUid);
            body.put("phone", phone);
        } catch (JSONException ignored) {
        }
        HttpClient.post(INVITE_URL, body, new ValueResultCallback<String>() {
            @Override
            public void onResult(String response) {
                JSONObject answer = null;
                try {
                    answer = response == null ? null : new JSONObject(response);
                } catch (JSONException ignored) {
                }
                callback.onResult(answer);
            }
        });
    }
}
