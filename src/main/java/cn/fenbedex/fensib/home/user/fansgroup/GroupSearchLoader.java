/*
 * Loads one user's fan groups matching a keyword from an HTTP search endpoint and reports them to
 * a LoadCallback. search resets paging and requests the first page, whose owned, managed, joined
 * and topped lists are merged into a GroupSections and delivered as one sectioned list; a
 * non-first response carries joined groups only and goes to onMoreLoaded. Each request stamps
 * lastRequestTime and its response is dropped unless the stamp still matches; requestIdle and
 * reachedEnd gate new requests, and loadedCount supplies the offset.
 */
package cn.fenbedex.fensib.home.user.fansgroup;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.common.base_model.GroupInfoModel;
import unnamed.ClickGuard;
import unnamed.HttpClient;

public class GroupSearchLoader {
    private int targetUid;
    private String keyword;
    private boolean firstPage;
    private boolean reachedEnd;
    private boolean requestIdle;
    private int loadedCount;
    private int toppedCount;
    private long lastRequestTime;
    private LoadCallback callback;

    GroupSearchLoader(int targetUid, LoadCallback callback) {
        this.targetUid = targetUid;
        this.callback = callback;
    }

    interface LoadCallback {
        void onSectionsLoaded(ArrayList<GroupInfoModel> models);

        void onLoadFailed(boolean isFirst);

        void onMoreLoaded(ArrayList<GroupInfoModel> models);
    }

    public void search(String keyword) {
        // Reset stamps lastRequestTime with the current time, so a response to any earlier request
        // no longer matches and is dropped, and marks the loader idle so a request still in flight
        // does not block the new search.
        reset();
        startLoad(keyword);
    }

    public int getToppedCount() {
        return toppedCount;
    }

    private void reset() {
        lastRequestTime = System.currentTimeMillis();
        // firstPage false makes the next startLoad issue a first-page request.
        firstPage = false;
        requestIdle = true;
        reachedEnd = false;
        loadedCount = 0;
        toppedCount = 0;
    }

    private void startLoad(String keyword) {
        // Only one request runs at a time, and none once a page has come back empty.
        if (!requestIdle || reachedEnd) {
            return;
        }
        requestIdle = false;
        this.keyword = keyword;
        if (!firstPage) {
            loadFirstPage(keyword);
        } else {
            loadNextPage(keyword);
        }
    }

    private void loadFirstPage(String keyword) {
        requestGroups(keyword, System.currentTimeMillis(), true);
    }

    private void loadNextPage(String keyword) {
        requestGroups(keyword, System.currentTimeMillis(), false);
    }

    private void requestGroups(String keyword, long time, final boolean isFirst) {
        lastRequestTime = time;

        // If encoding throws, the raw keyword is sent.
        String encodedKeyword = keyword;
        try {
            if (keyword != null) {
                encodedKeyword = URLEncoder.encode(keyword, "UTF-8");
            }
        } catch (UnsupportedEncodingException ignored) {
        }
        String url = "https://api.service.example/group/user/search?version=002&keywords=" + encodedKeyword
                + "&limit=10&offset=" + loadedCount
                + "&uid=" + AppConfig.getUid();
        if (targetUid != AppConfig.getUid()) {
            // other_uid is added only when the target is not the current user.
            url += "&other_uid=" + targetUid;
        }

        HttpClient.get(url, new HttpClient.HttpCallback() {
            @Override
            public void done(Exception e, String s) {
                // A newer request has started; drop this response
                if (time != lastRequestTime) {
                    return;
                }
                // Marked idle before parsing, so a failed parse still lets another request start.
                requestIdle = true;
                JSONObject object = ClickGuard.parseJson(s);
                if (object == null) {
                    callback.onLoadFailed(isFirst);
                    return;
                }
                try {
                    if (isFirst) {
                        GroupSections sections = new GroupSections(targetUid == AppConfig.getUid());
                        // hosted_groups is required. Without it the JSONException is caught and the
                        // load is reported as failed.
                        sections.mergeOwnedGroups(FansGroupManager.parseGroupList(object.getJSONArray("hosted_groups")));
                        sections.mergeManagedGroups(FansGroupManager.parseGroupList(object.optJSONArray("audited_groups")));
                        ArrayList<GroupInfoModel> groups = FansGroupManager.parseGroupList(object.optJSONArray("joined_groups"));
                        sections.mergeJoinedGroups(groups);
                        sections.joinedCount = object.optInt("joined_count");
                        // Only joined groups count toward the offset; owned, managed and topped
                        // groups are not paged.
                        loadedCount = groups.size();
                        firstPage = true;

                        // Topped groups are read before onSectionsLoaded, so the delivered list
                        // includes the topped section.
                        ArrayList<GroupInfoModel> toppedGroups = FansGroupManager.parseGroupList(object.optJSONArray("topped_groups"));
                        sections.mergeToppedGroups(toppedGroups);
                        toppedCount = toppedGroups.size();
                        callback.onSectionsLoaded(sections.buildSections());
                    } else {
                        ArrayList<GroupInfoModel> groups = FansGroupManager.parseGroupList(object.optJSONArray("joined_groups"));
                        loadedCount += groups.size();
                        // An empty page marks the end, after which startLoad ignores calls until
                        // the next reset.
                        if (groups.isEmpty()) {
                            reachedEnd = true;
                        } else {
                            reachedEnd = false;
                        }
                        callback.onMoreLoaded(groups);
                    }
                } catch (JSONException e1) {
                    callback.onLoadFailed(isFirst);
                }
            }
        });
    }
}
