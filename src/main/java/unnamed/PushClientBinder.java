package unnamed;

import com.igexin.sdk.PushManager;

import org.json.JSONException;
import org.json.JSONObject;

import cn.fenbedex.corelib.core.Logger;
import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.WaApplication;

/**
 * Push set-up on each start: the push SDK's client id is sent with the user id to
 * POST /push/user/client/put {uid, client_id}, so pushes reach this device.
 */
public class PushClientBinder {

    public static void notifyAppStart() {
        int uid = AppConfig.getUid();
        String clientId = PushManager.getInstance().getClientid(WaApplication.appContext);
        if (uid == 0 || clientId == null || clientId.isEmpty()) {
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("uid", uid);
            body.put("client_id", clientId);
        } catch (JSONException e) {
            Logger.logException(e);
        }
        HttpClient.post("https://api.service.example/push/user/client/put", body.toString(), (HttpClient.Callback) null);
    }
}
