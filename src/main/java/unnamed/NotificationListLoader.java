/*
 * Loads notification items filtered by a fixed set of type names and passes them to the paging
 * base class. The constructor installs a PagedSource whose only working path is fetchNewer, which
 * calls loadPage. loadPage builds the request from the joined types and maps each entry of the
 * response's list array to a NotificationItem. It drops entries that fail to map or that
 * isSelfNotification rejects, then reports the rest through the callback, or null on any failure.
 * The types array given to the constructor is read again on every request.
 */
package unnamed;

import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.card_feature.talk.group_notification.data.WaGroupLegoAuditModel;
import cn.fenbedex.fensib.card_feature.talk.group_notification.data.WaGroupLegoCommentModel;
import cn.fenbedex.fensib.card_feature.talk.group_notification.data.WaGroupLegoLikerModel;
import cn.fenbedex.fensib.card_feature.talk.group_notification.data.WaGroupLegoPostModel;
import cn.fenbedex.fensib.common.provider.PagedSource;
import cn.fenbedex.fensib.common.provider.TimeDataProvider;
import cn.fenbedex.fensib.framework.yang.json.JsonReflector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationListLoader extends TimeDataProvider<NotificationItem> {
    private String[] types;

    public NotificationListLoader(String[] types) {
        this.types = types;

        // fetchOlder returns false without making a request, so only fetchNewer reaches the
        // network.
        setFetcher(new PagedSource() {
            @Override
            public boolean isDescending() {
                return false;
            }

            @Override
            public boolean fetchOlder(long cursorTime, ValueResultCallback c2) {
                return false;
            }

            @Override
            public void fetchNewer(long lastTaskTimestamp, ValueResultCallback c2) {
                // The key sent is one below the given timestamp, so 1000 becomes start_key=999.
                loadPage(lastTaskTimestamp - 1, c2);
            }
        });
    }

    /**
     * Builds a comma-separated list by putting a comma before every entry and then dropping the
     * first character, so {"a","b"} becomes "a,b". An empty array leaves an empty string, and
     * substring(1) on it throws, so at least one type is required.
     */
    private String joinTypes(String[] types) {
        StringBuffer sb = new StringBuffer();
        for (String s : types) {
            sb.append(",");
            sb.append(s);
        }
        String typeStr = sb.toString().substring(1);
        return typeStr;
    }

    private void loadPage(long key, final ValueResultCallback callback) {
        String typeStr = this.joinTypes(this.types);
        // The page size is fixed at 20 and order=1 is sent on every request; the uid comes from
        // the current app configuration.
        String url = "https://api.service.example/note_center/user/notification/list/by/types?uid=" + AppConfig.getUid() + "&limit=20&start_key=" + key + "&order=1&types=" + typeStr;
        HttpClient.get(url, new HttpClient.HttpCallback() {
            @Override
            public void done(Exception e, String s) {
                // A transport error, a null body, a body that parseJson cannot read, or a
                // JSONException such as a missing list array all end in callback.onResult(null).
                // Callers must therefore treat null as failure, not as an empty page.
                if (e == null && s != null) {
                    JSONObject result = ClickGuard.parseJson(s);
                    if (result == null) {
                        callback.onResult(null);
                        return;
                    }
                    try {
                        List dataList = new ArrayList<NotificationItem>();

                        JSONArray list = result.getJSONArray("list");
                        Map<Integer, ArrayList<NotificationItem>> initialDataByType = new HashMap<>();

                        for (int i = 0; i < list.length(); i++) {
                            JSONObject item = list.getJSONObject(i);
                            NotificationItem notify = JsonReflector.fromJsonObject(NotificationItem.class, item);
                            if (notify != null) {
                                // parseData runs on each mapped item before the self filter looks
                                // at its model.
                                notify.parseData();
                            } else {
                                continue;
                            }

                            if (isSelfNotification(notify)) {
                                continue;
                            }

                            dataList.add(notify);
                        }
                        // An empty list here means the page had no entries or every entry was
                        // filtered out.
                        callback.onResult(dataList);
                    } catch (JSONException ex) {
                        callback.onResult(null);
                    }
                } else {
                    callback.onResult(null);
                }
            }
        });
    }

    // Dismissed audits and actions by the current user are not shown
    private boolean isSelfNotification(NotificationItem item) {
        // An audit is dropped when its state is DISS, whoever acted. Post, like and comment models
        // are dropped when the source user, auditor or commenter uid matches the current uid.
        // Models of any other type are kept.
        if (item.model instanceof WaGroupLegoAuditModel) {
            if ("DISS".equals(((WaGroupLegoAuditModel) item.model).mState)) {
                return true;
            }
        } else if (item.model instanceof WaGroupLegoPostModel) {
            if (((WaGroupLegoPostModel) item.model).mSourceUser.mUid == AppConfig.getUid()) {
                return true;
            }
        } else if (item.model instanceof WaGroupLegoLikerModel) {
            if (((WaGroupLegoLikerModel) item.model).mAuditor.mUid == AppConfig.getUid()) {
                return true;
            }
        } else if (item.model instanceof WaGroupLegoCommentModel) {
            if (((WaGroupLegoCommentModel) item.model).mCommenter.mUid == AppConfig.getUid()) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected long initialCursorTime() {
        // Long.MAX_VALUE places the starting cursor beyond any real timestamp.
        return Long.MAX_VALUE;
    }
}
