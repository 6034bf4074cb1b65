/*
 * Searches a group's candidate members by keyword, twenty per page, for an offset-paged list, and
 * also serves as the contact picker's search listener. The PagedSource's fetchNewer builds the
 * request from the uid, group, offset, current keyword and optional room, sends it through
 * HttpClient and parses the reply on the UI thread. A keyword change resets the provider, stores
 * the new term and loads again, so each later request carries it. isDescending reports false, and
 * older pages are never fetched.
 */
package cn.fenbedex.fensib.chat.group;

import android.net.Uri;

import cn.fenbedex.corelib.core.ActionCallback;
import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.chat.WaContactsPickView;
import cn.fenbedex.fensib.chat.list.WaSortableUserInfoModel;
import cn.fenbedex.fensib.common.provider.OffsetDataProvider;
import cn.fenbedex.fensib.common.provider.PagedSource;
import cn.fenbedex.fensib.framework.yang.json.JsonReflector;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.HttpClient;
import unnamed.StringUtils;

public class GroupSearchProvider extends OffsetDataProvider<WaSortableUserInfoModel> implements WaContactsPickView.OnSearchListener {
    /**
     * Starts empty, so a load before any keyword change sends an empty keywords parameter.
     */
    private String keyword = "";

    public GroupSearchProvider(final String groupId, final String roomId) {
        setFetcher(new PagedSource() {
            @Override
            public void fetchNewer(final long offset, final ValueResultCallback callback) {
                // The keyword is URI-encoded so spaces and reserved characters survive in the
                // query; for example "a b" becomes "a%20b". The offset comes straight from
                // OffsetDataProvider.
                String url = "https://chatbot.api.talkmoment.com/arena/room/expert/candidate/members/under/group/search?uid="
                        + AppConfig.getUid()
                        + "&group=" + groupId + "&limit=20&offset="
                        + offset + "&keywords=" + Uri.encode(keyword);

                if (!StringUtils.isEmpty(roomId)) {
                    url += "&room=" + roomId;
                }

                HttpClient.get(url, new HttpClient.HttpCallback() {
                    @Override
                    public void done(final Exception error, final String content) {
                        AppUiManager.getInstance().runOnUiThread(new ActionCallback() {
                            @Override
                            public void run() {
                                // Every failure path reports null, while an empty member array
                                // still yields an empty list, so callers can tell no match from a
                                // failed request.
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
                return false;
            }

            // Never loads and never calls back; paging only advances by offset.
            @Override
            public boolean fetchOlder(long offset, ValueResultCallback callback) {
                return false;
            }
        });
    }

    @Override
    public void onKeywordChanged(String k) {
        // Reset runs before the new keyword is stored and load runs after it, so the reload starts
        // from the reset state and is requested with the new term.
        reset();

        keyword = k;
        load();
    }
}
