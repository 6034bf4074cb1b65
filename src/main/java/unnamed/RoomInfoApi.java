/*
 * Updates a room's name, description or background through three parallel calls that post the
 * room, the new value and the current uid as JSON to separate endpoints. Each reports back through
 * its callback: the value that was sent when the response parses as a JSON object, otherwise null.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.fensib.AppConfig;

public class RoomInfoApi {

    /**
     * The error argument is not read: success hinges only on ClickGuard.parseJsonObject accepting
     * the response, whose fields are not checked, so any JSON object counts and the callback gets
     * the requested name, not one from the server.
     */
    public static void updateRoomName(String room, final String name, final ValueResultCallback<String> callback) {

        JSONObject jsonObject = new JSONObject();
        // If building the payload throws JSONException nothing is posted and callback is never
        // called.
        try {
            jsonObject.put("room", room);
            jsonObject.put("name", name);
            jsonObject.put("uid", AppConfig.getUid());
            HttpClient.post("https://service.example/arena/room/expert/name/put", jsonObject.toString(), new HttpClient.HttpCallback() {
                @Override
                public void done(Exception e, String result) {
                    JSONObject json = ClickGuard.parseJsonObject(result);
                    if (json == null) {
                        callback.onResult(null);
                        return;
                    } else {
                        callback.onResult(name);
                    }

                }
            });
        } catch (JSONException e) {
        }

    }

    /**
     * Same flow as updateRoomName for the desc field, resolving to desc on success.
     */
    public static void updateRoomDesc(String room, final String desc, final ValueResultCallback<String> callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("room", room);
            jsonObject.put("desc", desc);
            jsonObject.put("uid", AppConfig.getUid());
            HttpClient.post("https://service.example/arena/room/expert/desc/put", jsonObject.toString(), new HttpClient.HttpCallback() {
                @Override
                public void done(Exception e, String result) {
                    JSONObject json = ClickGuard.parseJsonObject(result);
                    if (json == null) {
                        callback.onResult(null);
                        return;
                    } else {
                        callback.onResult(desc);
                    }
                }
            });
        } catch (JSONException e) {
        }
    }

    /**
     * Same flow for the background field, resolving to background on success or null when the
     * response is not a JSON object.
     */
    public static void updateRoomBackground(String room, final String background, final ValueResultCallback<String> callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("room", room);
            jsonObject.put("background", background);
            jsonObject.put("uid", AppConfig.getUid());
            HttpClient.post("https://service.example/arena/room/expert/background/put", jsonObject.toString(), new HttpClient.HttpCallback() {
                @Override
                public void done(Exception e, String result) {
                    JSONObject json = ClickGuard.parseJsonObject(result);
                    if (json == null) {
                        callback.onResult(null);
                        return;
                    } else {
                        callback.onResult(background);
                    }
                }
            });
        } catch (JSONException e) {
        }
    }
}
