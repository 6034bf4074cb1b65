/*
 * Pages a group's members, sorted by score, from an HTTP endpoint into WaSortableUserInfoModel
 * lists for the offset-based provider base. The constructor installs a PagedSource whose forward
 * fetch calls loadMembers with the current offset. Backward fetch is disabled and the order is
 * ascending. loadMembers builds a query string, issues an asynchronous GET, maps each entry of the
 * list array through JsonReflector, and passes either the list or null to the callback. Callers
 * therefore receive null for a transport error, a missing body, an unparsable body or a JSON
 * structure error.
 */
package cn.fenbedex.fensib.home.user.fans.detail.member;

import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.fensib.chat.list.WaSortableUserInfoModel;
import cn.fenbedex.fensib.common.provider.OffsetDataProvider;
import cn.fenbedex.fensib.common.provider.PagedSource;
import cn.fenbedex.fensib.framework.yang.json.JsonReflector;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ClickGuard;
import unnamed.HttpClient;

public class MemberListProvider extends OffsetDataProvider<WaSortableUserInfoModel> {

    private String groupId;
    private boolean awardOnly;

    public MemberListProvider(String groupId) {
        // Defaults to listing all members, not only award holders.
        this(groupId, false);
    }

    public MemberListProvider(String groupId, boolean awardOnly) {
        this.groupId = groupId;
        this.awardOnly = awardOnly;

        setFetcher(new PagedSource<WaSortableUserInfoModel>() {
            @Override
            public void fetchNewer(long offset, ValueResultCallback callback) {
                loadMembers(offset, callback);
            }

            @Override
            public boolean fetchOlder(long offset, ValueResultCallback callback) {
                // Returning false means no older page is ever requested, so paging only moves
                // forward by offset.
                return false;
            }

            @Override
            public boolean isDescending() {
                return false;
            }
        });
    }

    private void loadMembers(long offset, final ValueResultCallback callback) {

        // The query is built in order: an optional type=award filter, then group, offset and a
        // fixed page size of 20; with awardOnly, group g1 and offset 40 it ends in
        // type=award&group=g1&offset=40&limit=20.
        String url = "https://chatbot.api.app.example/group/members/list/by/score?";
        if (awardOnly) {
            url += "type=award&";
        }
        url += "group=" + groupId + "&offset=" + offset + "&limit=20";
        HttpClient.get(url, new HttpClient.HttpCallback() {
            @Override
            public void done(Exception e, String s) {
                // A transport error or a missing body ends the request with a null result rather
                // than an empty list.
                if (e != null || s == null) {
                    callback.onResult(null);
                    return;
                }

                JSONObject jsonObject = ClickGuard.parseJson(s);
                if (jsonObject == null) {
                    callback.onResult(null);
                    return;
                }

                try {
                    ArrayList<WaSortableUserInfoModel> list = new ArrayList<>();
                    // getJSONArray throws if the list key is absent, and the catch below turns
                    // that into a null result.
                    JSONArray array = jsonObject.getJSONArray("list");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject subObject = array.getJSONObject(i);
                        WaSortableUserInfoModel user = JsonReflector.fromJsonObject(WaSortableUserInfoModel.class, subObject);
                        // Entries the reflector cannot map are dropped instead of failing the
                        // whole page, so a page may hold fewer than 20 items.
                        if (user != null) {
                            list.add(user);
                        }
                    }

                    callback.onResult(list);
                } catch (JSONException ignored) {
                    callback.onResult(null);
                }
            }
        });
    }
}
