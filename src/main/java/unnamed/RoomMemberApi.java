/*
 * Fetches one page of a room's members over HTTP and reports through three callbacks. On success
 * cb gets the member list and cb2 the total. Both get null when the body has no result object or
 * the JSON is bad. errorBack gets "error" when the request fails or the body is empty. When
 * startUid is "0", the room host is put first in the list.
 */
package unnamed;

import android.text.TextUtils;

import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.fensib.framework.yang.json.JsonReflector;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoomMemberApi {
    /**
     * startUid "0" marks the first page, and limit is passed to the server as the page size.
     */
    public static void fetchMembers(String room, String startUid, int limit,
                                    ValueResultCallback<ArrayList<RoomMember>> cb,
                                    ValueResultCallback<Integer> cb2, ValueResultCallback<String> errorBack) {
        String url = "http://chatbot.api.app.example/arena/room/expert/members/list/by/name?room="+room+
                "&start_uid="+startUid+"&limit="+limit;
        HttpClient.get(url, new HttpClient.HttpCallback() {
            @Override
            public void done(Exception e, String s) {
                if (e == null && !TextUtils.isEmpty(s)) {
                    try {
                        JSONObject j = new JSONObject(s);
                        JSONObject r = j.getJSONObject("result");
                        if (r != null) {
                            // total is read before the list is built, and it is handed to cb2 only
                            // after cb has received the members.
                            int total = r.getInt("total");
                            JSONArray a = r.getJSONArray("members");
                            ArrayList<RoomMember> members = new ArrayList<>();
                            // the first page starts with the room host
                            if ("0".equals(startUid)) {
                                // The host field is itself a JSON string, so it is parsed a second
                                // time.
                                JSONObject o = new JSONObject(r.getString("host"));
                                RoomMember m = new RoomMember();
                                m.uid = o.getInt("uid");
                                m.name = o.getString("name");
                                m.avatar = o.getString("avatar");
                                members.add(m);
                            }
                            for (int i = 0; i < a.length(); i++) {
                                try {
                                    JSONObject ob = a.getJSONObject(i);
                                } catch (JSONException e2) {
                                }
                                // A null result from JsonReflector is dropped. An entry that is
                                // not an object makes getJSONObject throw, and the outer catch
                                // turns that into two null results.
                                RoomMember m = JsonReflector.fromJsonObject(RoomMember.class, a.getJSONObject(i));
                                if (m != null)
                                    members.add(m);
                            }
                            cb.onResult(members);
                            cb2.onResult(total);
                        } else {
                            cb.onResult(null);
                            cb2.onResult(null);
                        }
                    } catch (JSONException e2) {
                        e2.printStackTrace();
                        // On any JSON error both callbacks get null, in the same order as on
                        // success.
                        cb.onResult(null);
                        cb2.onResult(null);
                    }
                } else {
                    errorBack.onResult("error");
                }
            }
        });
    }
}
