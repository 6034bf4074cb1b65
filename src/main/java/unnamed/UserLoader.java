/*
 * Loads ChatUser profiles by request name. Non-bot requests are served from an in-memory list of
 * users fetched earlier; otherwise one of two HTTP endpoints is called. Names starting with
 * "userbot" query by uid with the prefix stripped, and other names query the chatroom endpoint. A
 * response with err_no 0 becomes a ChatUser that goes to the callback and is then cached, and
 * every other outcome calls onError. cancel suppresses further loads and pending responses.
 */
package unnamed;

import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import cn.fenbedex.fensib.AppConfig;

public class UserLoader implements SessionContract.Loader {
    interface LoadCallback {
        void onLoaded(ChatRequest request, ChatUser user);

        void onError();
    }

    private final String uidUrl = "https://chatbot.api.example/user/app/get/user/by/uid?uid=";
    private final String chatroomUrl = "https://chatbot.api.example/chatroom/chatbot/get";

    private ArrayList<ChatUser> users;
    /**
     * Guards the users list and the cancelled flag in load, addUser and cancel.
     */
    private final Object lock;
    private boolean cancelled;

    public UserLoader() {
        users = new ArrayList<>();
        lock = new Object();
    }

    @Override
    public void load(ChatRequest request, final LoadCallback callback) {
        synchronized (lock) {
            // After cancel, or for a null or empty name, load returns without calling either
            // callback method.
            if (cancelled) {
                return;
            }
            final String name = request.getName();
            if (TextUtils.isEmpty(name)) {
                return;
            }
            boolean found = false;
            // Bot requests skip the cache and always fetch.
            if (!request.isBot()) {
                for (final ChatUser item : users) {
                    // A cached user matches by its plain id or by "userbot_" plus its id, so a
                    // request for "userbot_42" is served by a cached user with id "42".
                    if (name.equals(item.getUserId())
                            || name.equals("userbot_" + item.getUserId())) {
                        // A cache hit calls onLoaded from within load, while lock is held.
                        callback.onLoaded(request, item);
                        found = true;
                        break;
                    }
                }
            }
            if (!found) {
                fetchUser(request, callback);
            }

        }
    }

    private void addUser(ChatUser user) {
        synchronized (lock) {
            users.add(user);
        }
    }

    private void fetchUser(final ChatRequest request, final LoadCallback callback) {
        // flag is 1 for bot requests and 2 otherwise, and goes as the last argument of the request
        // to either endpoint.
        int flag = 2;
        if (request.isBot()) {
            flag = 1;
        }
        // String.replace removes every "userbot_" occurrence, so "userbot_42" queries uid 42.
        if (request.getName().startsWith("userbot")) {
            HttpClient.request(uidUrl + request.getName().replace("userbot_", "") + "&client_uid=" + AppConfig.getUid(), 0, new HttpClient.HttpCallback() {
                @Override
                public void done(Exception e, String result) {
                    // Responses arriving after cancel are dropped without calling the callback.
                    if (cancelled) {
                        return;
                    }
                    // A network error, a null result or a JSONException calls onError.
                    if (e == null && result != null) {
                        try {
                            JSONObject response = new JSONObject(result);
                            // err_no defaults to -1 when absent, so a response without it counts
                            // as a failure.
                            if (response.optInt("err_no", -1) == 0) {
                                JSONObject wrapper = response.getJSONObject("result");
                                final ChatUser user = new ChatUser();
                                // Absent fields fall back to an empty string, level 1 or numeric
                                // id 0 rather than failing this branch.
                                user.setUserId(wrapper.optString("uid"));
                                user.setPhone(wrapper.optString("phone"));
                                user.setAvatarUrl(wrapper.optString("avatar"));
                                user.setAvatarWidget(wrapper.optString("avatar_widget"));
                                user.setNickname(wrapper.optString("name"));
                                user.setDescription(wrapper.optString("descr"));
                                user.setLevel(wrapper.optInt("level", 1));
                                user.setNumericId(wrapper.optInt("uid"));
                                user.setGender(wrapper.optString("gender"));
                                // The callback runs before the user is cached, so a load for the
                                // same name issued from inside onLoaded fetches again.
                                callback.onLoaded(request, user);
                                addUser(user);
                            } else {
                                callback.onError();
                            }
                        } catch (JSONException error) {
                            error.printStackTrace();
                            callback.onError();
                        }
                    } else {
                        callback.onError();
                    }
                }
            }, flag);
        } else {
            HttpClient.request(chatroomUrl + "?name=" + Uri.encode(request.getName()), 0, new HttpClient.HttpCallback() {
                @Override
                public void done(Exception e, String result) {
                    if (cancelled) {
                        return;
                    }
                    if (e == null && result != null) {
                        try {
                            JSONObject response = new JSONObject(result);
                            if (response.optInt("err_no", -1) == 0) {
                                JSONObject wrapper = response.getJSONObject("result");
                                final ChatUser user = new ChatUser();
                                // getString throws when a field is missing, which ends in the
                                // catch with onError. This branch needs all three fields.
                                user.setUserId(wrapper.getString("name"));
                                user.setAvatarUrl(wrapper.getString("avatar"));
                                user.setNickname(wrapper.getString("nickname"));
                                callback.onLoaded(request, user);
                                addUser(user);
                            } else {
                                callback.onError();
                            }
                        } catch (JSONException error) {
                            error.printStackTrace();
                            callback.onError();
                        }

                    } else {
                        callback.onError();
                    }
                }
            }, flag);
        }
    }

    @Override
    public void cancel() {
        synchronized (lock) {
            // Nothing resets this flag, so a cancelled loader serves no further loads.
            cancelled = true;
            for (final ChatUser item : users) {
                // Detaches every observer, including sessions, from each cached user; the cached
                // list itself is kept.
                item.deleteObservers();
            }
        }
    }
}
