/*
 * Loads a group's candidate members, twenty at a time, for a list paged by a time cursor. The
 * constructor installs a PagedSource whose fetchNewer builds the request from the uid, group,
 * cursor and optional room, then sends it through HttpClient. It returns to the UI thread before
 * parsing. The parsed list, or null on any failure, goes to the callback that TimeDataProvider
 * supplies. Paging only moves forward, since fetchOlder never loads.
 */
package cn.fenbedex.fensib.chat.group;

import cn.fenbedex.corelib.core.ActionCallback;
import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.chat.list.WaSortableUserInfoModel;
import cn.fenbedex.fensib.common.provider.PagedSource;
import cn.fenbedex.fensib.common.provider.TimeDataProvider;
import cn.fenbedex.fensib.framework.yang.json.JsonReflector;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.HttpClient;
import unnamed.StringUtils;

public class GroupMembersProvider extends TimeDataProvider<WaSortableUserInfoModel> {
    public GroupMembersProvider(final String groupId, final String roomId) {
        setFetcher(new PagedSource() {
            @Override
            public void fetchNewer(final long cursorTime, final ValueResultCallback callback) {
                // The cursor is offset by one so the request starts just past it; with the initial
                // cursor of 0 the first request asks from 1.
                String url = "https://chatbot.api.talkmoment.com/arena/room/expert/candidate/members/under/group/list?uid=" + AppConfig.getUid()
                        + "&group=" + groupId + "&limit=20" + "&start_created_at=" + (cursorTime + 1);
                // The room filter is added only when a room id is given; a null or empty id leaves
                // it out.
                if (!StringUtils.isEmpty(roomId)) {
                    url += "&room=" + roomId;
                }

                HttpClient.get(url, new HttpClient.HttpCallback() {
                    @Override
                    public void done(final Exception error, final String content) {
                        // Parsing and the callback both run on the UI thread, so the callback can
                        // touch views directly.
                        AppUiManager.getInstance().runOnUiThread(new ActionCallback() {
                            @Override
                            public void run() {
                                // Every failure ends in a single null result: a transport error,
                                // no body, a non-zero err_no, a missing result or member array, or
                                // malformed JSON. An empty array instead yields an empty list, so
                                // callers can tell an empty group from a failed load.
                                if (error != null || content == null) {
                                    callback.onResult(null);
                                    return;
                                }

                                try {
                                    JSONObject obj = new JSONObject(content);
                                    int errNo = obj.optInt("err_no");
                                    if (errNo != 0) {
                                        callback.onResult(null);
                                        return;
                                    }

                                    JSONObject result = obj.optJSONObject("result");
                                    if (result == null) {
                                        callback.onResult(null);
                                        return;
                                    }

                                    JSONArray membersArray = result.optJSONArray("candidate_members");
                                    if (membersArray == null) {
                                        callback.onResult(null);
                                        return;
                                    }

                                    List<WaSortableUserInfoModel> list = new ArrayList<>();

                                    for (int i = 0; i < membersArray.length(); i++) {
                                        // Each element is mapped onto WaSortableUserInfoModel by
                                        // its JSON keys, keeping the order the server sent.
                                        WaSortableUserInfoModel model = (WaSortableUserInfoModel) JsonReflector.fromJsonObject(WaSortableUserInfoModel.class, membersArray.optJSONObject(i));
                                        list.add(model);
                                    }

                                    callback.onResult(list);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    callback.onResult(null);
                                }
                            }
                        });
                    }
                });
            }

            @Override
            public boolean isDescending() {
                return true;
            }

            // Returns false without calling back, so no older page is ever requested from this
            // source.
            @Override
            public boolean fetchOlder(final long cursorTime, final ValueResultCallback callback) {
                return false;
            }
        });
    }

    @Override
    protected long initialCursorTime() {
        return 0;
    }
}
