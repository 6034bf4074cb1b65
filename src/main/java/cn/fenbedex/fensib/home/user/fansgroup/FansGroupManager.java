/*
 * Sends fan-group requests for the current uid through HttpClient, each built either as query
 * parameters appended to a fixed endpoint or as a JSON body, and reports the outcome through a
 * callback, a toast, or both. Group JSON from many endpoints flows through parseGroup and
 * fillGroup into GroupInfoModel, with parseGroups and parseGroupList wrapping them for arrays.
 * Opening a group runs through enterGroupWith, which attaches a FansGroupPanel when the user has
 * joined or the group is not invisible; otherwise it goes through enterGroupChecked and joinGroup
 * and then retries after a delay. The singleton also carries per-session state shared by these
 * calls: a cached current group, a stack of open group pages, pending and dismissed id lists, a
 * string cache and a single pending video-pick listener. reset() clears the listeners, current
 * group, pages, sessions and callbacks, but leaves the id lists, the cache and the last
 * recommendation hash as they are.
 */
package cn.fenbedex.fensib.home.user.fansgroup;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;

import cn.fenbedex.corelib.core.ActionCallback;
import cn.fenbedex.corelib.core.ExceptionCallback;
import cn.fenbedex.corelib.core.Logger;
import cn.fenbedex.corelib.core.PagedResultCallback;
import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.corelib.core.PairResultCallback;
import cn.fenbedex.corelib.core.utils.AppUtils;
import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.VoteView;
import cn.fenbedex.fensib.WaApplication;
import cn.fenbedex.fensib.activity.WaActivityModel;
import cn.fenbedex.fensib.activity.detail.ActivityDetailView;
import cn.fenbedex.fensib.activity.detail.WaRankModel;
import cn.fenbedex.fensib.activity.vote.WaVoteModel;
import cn.fenbedex.fensib.chat.list.WaSortableUserInfoModel;
import cn.fenbedex.fensib.chat.list.WaUserInfoModel;
import cn.fenbedex.fensib.chat.search.WaRecentViewedArea;
import cn.fenbedex.fensib.common.base_model.ChatSession;
import cn.fenbedex.fensib.common.base_model.ChatState;
import cn.fenbedex.fensib.common.base_model.GroupInfoModel;
import cn.fenbedex.fensib.common.room.chat.WaTalkModel;
import cn.fenbedex.fensib.framework.share.ShareDialog;
import cn.fenbedex.fensib.framework.share.SocialShareHelper;
import cn.fenbedex.fensib.framework.share.ShareItemView;
import cn.fenbedex.fensib.framework.yang.json.JsonReflector;
import cn.fenbedex.fensib.group.ListBridge;
import cn.fenbedex.fensib.home.user.GroupJoinView;
import cn.fenbedex.fensib.home.user.fansgroup.location.LocationInfo;
import cn.fenbedex.fensib.topic.rank.RankTopic;
import cn.fenbedex.fensib.widget.SheetDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BackPressHandler;
import unnamed.ChatItem;
import unnamed.ClientRegistry;
import unnamed.ClickGuard;
import unnamed.DebugSettings;
import unnamed.FileNameUtils;
import unnamed.HttpClient;
import unnamed.ImageUrlUtil;
import unnamed.LocationListener;
import unnamed.LocationResult;
import unnamed.LocationService;
import unnamed.SlidePanelLayout;
import unnamed.StatusBarUtils;
import unnamed.StringUtils;
import unnamed.ThemeParser;
import unnamed.UserManager;
import unnamed.VideoPickListener;
import unnamed.Analytics;
import unnamed.WeiboShareService;

/**
 * Singleton for fan group requests, navigation and per-session group state.
 */
public class FansGroupManager {

    /**
     * The one shared manager, built lazily by getInstance and not replaced afterwards.
     */
    private static FansGroupManager instance = null;

    /**
     * Group ids consulted by isHiddenGroup; when enterGroupWith opens a group whose id is listed,
     * it sets the model's pinned flag, which isAuditor then treats as auditor rights.
     */
    private ArrayList<String> hiddenGroups = new ArrayList<>();
    private ArrayList<String> cachedGroupIds = new ArrayList<>();

    /**
     * Callbacks registered through addListener, held without duplicates (compared with equals) and
     * emptied by reset.
     */
    private ArrayList<ValueResultCallback<String>> listeners = new ArrayList<>();

    /**
     * The current user's own host group once getCurrentGroup has loaded it; while set, isOwnGroup
     * compares other groups against it by id only, and enterCurrentGroup opens it directly instead
     * of fetching. clearCurrentGroup and reset drop it.
     */
    private GroupInfoModel currentGroup;

    /**
     * Called with a null value by notifyRefresh, which leaveGroup and a panel close with a pending
     * refresh both trigger; reset drops it.
     */
    private ValueResultCallback refreshListener;

    /**
     * Open group pages in activation order: setCurrentPage moves a page to the end and removePage
     * falls back to the new last element, so the last element matches currentPage.
     */
    private ArrayList<FansGroupPageView> pageStack = new ArrayList<>();

    /**
     * Target of dispatchToCurrentPage and refreshCurrentPage, and the page enterGroupWith checks
     * so it does not reopen the group already on screen.
     */
    private FansGroupPageView currentPage;

    /**
     * Keyed by lego id; setPendingSession clears the map before each put, so it holds at most one
     * listener.
     */
    private HashMap<Long, VideoPickListener> sessionByLegoId = new HashMap<>();

    /**
     * Group ids added by addDismissed without duplicates and removed one at a time by
     * removeFromDismissed.
     */
    private ArrayList<String> dismissedIds = new ArrayList<>();

    /**
     * Group ids marked by addPending; a successful joinGroup on a listed id removes it and posts
     * the newcomer task, after which joinCallback runs.
     */
    private ArrayList<String> pendingIds = new ArrayList<>();

    /**
     * Plain string store behind putCache, getCache and removeCache; nothing here evicts entries,
     * and reset leaves them.
     */
    private HashMap<String, String> keyValueCache = new HashMap<>();

    /**
     * Told onClosed whenever a panel attached by enterGroupWith is closed.
     */
    private BackPressHandler.Callback stateListener;

    /**
     * Called with null by invokeJoinCallback once the newcomer task post that follows a pending
     * join has returned.
     */
    private ValueResultCallback joinCallback;

    /**
     * MD5 of the last recommended-groups response stored by an override load; while it is empty,
     * loadRecommendedGroups delivers every response.
     */
    private String lastContentHash = "";

    /**
     * Set by enterGroupOnce while its fetch is in flight so a second tap is ignored; the fetch
     * callback clears it before looking at the result.
     */
    private boolean entering = false;

    /**
     * Set through setRefreshing; when a group panel closes with it true, the flag is cleared and
     * notifyRefresh fires.
     */
    private boolean refreshing;

    /**
     * Private so the only instance comes from getInstance.
     */
    private FansGroupManager() {
    }

    /**
     * Double-checked creation: the outer test avoids the class lock once the instance exists, and
     * the inner test stops two first callers that both passed the outer test from each building a
     * manager.
     */
    public static FansGroupManager getInstance() {
        if (instance == null) {
            synchronized (FansGroupManager.class) {
                if (instance == null) {
                    instance = new FansGroupManager();
                }
            }
        }
        return instance;
    }

    public void setStateListener(BackPressHandler.Callback stateListener) {
        this.stateListener = stateListener;
    }

    /**
     * Drops session-scoped callbacks and navigation state; dismissedIds, pendingIds,
     * keyValueCache, hiddenGroups and lastContentHash keep their contents.
     */
    public void reset() {
        this.stateListener = null;
        this.listeners.clear();
        this.currentGroup = null;
        refreshListener = null;
        pageStack.clear();
        currentPage = null;
        sessionByLegoId.clear();
        joinCallback = null;
    }

    /**
     * Posts uid and group as a JSON body to unlikeUrl and reports a fixed success message string
     * on err_no 0, or null on a transport error, an empty body or a nonzero err_no. A body that
     * cannot be parsed is only logged, and the callback is not invoked on that path.
     */
    public void blockGroup(String group, final ValueResultCallback callback) {

        JSONObject root = new JSONObject();

        try {
            root.put("uid", AppConfig.getUid());
            root.put("group", group);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpClient.post(unlikeUrl, root.toString(), new HttpClient.HttpCallback() {
            @Override
            public void done(Exception e, String result) {

                if (e != null || result == null) {
                    callback.onResult(null);
                    return;
                }

                try {
                    JSONObject jo = new JSONObject(result);
                    int errno = jo.optInt("err_no");
                    if (errno != 0) {
                        callback.onResult(null);
                        return;
                    }

                    String msg = "屏蔽成功";
                    callback.onResult(msg);

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        });
    }

    /**
     * Counts the items whose fans group has a positive toppedAt, e.g. toppedAt values 0, 5 and 12
     * give 2; the list and each item's header must be non-null.
     */
    public int countUnreadItems(ArrayList<ChatItem> list) {

        int result = 0;
        for (ChatItem item : list) {
            if (item.header.getFansGroup().getToppedAt() > 0) {
                result++;
            }
        }
        return result;
    }

    /**
     * Hands the item straight to the shared SocialShareHelper for feed sharing.
     */
    public void shareTopic(ChatItem item) {
        SocialShareHelper.getInstance().shareFeed(item);
    }

    /**
     * Endpoint that tops a lego; setLegoTop appends uid, lego_id and group to it.
     */
    static String legoTopUrl = "https://backend.example/group/lego/top?uid=";

    /**
     * Endpoint chosen by setLegoTop when the lego is already topped.
     */
    static String legoUntopUrl = "https://backend.example/group/lego/untop?uid=";

    /**
     * Toggles a lego's top state: the flag is the state before the tap, so true picks the untop
     * endpoint and false the top endpoint. The callback gets true on err_no 0 and null on
     * transport failure or a nonzero err_no. previousTop is unboxed, so a null Boolean throws
     * before any request is made.
     */
    public void setLegoTop(Boolean previousTop, long legoId, String group, final ValueResultCallback callback) {

        String url = previousTop ? legoUntopUrl : legoTopUrl;

        // Parameters are concatenated without encoding, e.g. uid 7, lego 42 and group g1 give the
        // chosen endpoint followed by 7&lego_id=42&group=g1.
        url += AppConfig.getUid() + "&lego_id=" + legoId + "&group=" + group;

        HttpClient.get(url, new HttpClient.HttpCallback() {
            @Override
            public void done(Exception e, String result) {

                if (e != null || result == null) {
                    callback.onResult(null);
                    return;
                }

                try {
                    JSONObject response = new JSONObject(result);
                    int errNo = response.optInt("err_no");

                    if (errNo != 0) {
                        callback.onResult(null);
                        return;
                    }

                    callback.onResult(true);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        });
    }

    /**
     * Endpoint that marks a lego selected; setLegoSelected appends uid, lego_id and group.
     */
    static String legoSelectUrl = "https://backend.example/group/lego/select?uid=";

    /**
     * Endpoint chosen by setLegoSelected when the lego is already selected.
     */
    static String legoUnselectUrl = "https://backend.example/group/lego/unselect?uid=";

    /**
     * Same toggle as setLegoTop for the selected state: true means currently selected and sends
     * the unselect request; the callback gets true or null in the same cases.
     */
    public void setLegoSelected(Boolean previousSelected, long legoId, String group, final ValueResultCallback callback) {

        String url = previousSelected ? legoUnselectUrl : legoSelectUrl;

        url += AppConfig.getUid() + "&lego_id=" + legoId + "&group=" + group;

        HttpClient.get(url, new HttpClient.HttpCallback() {
            @Override
            public void done(Exception e, String result) {

                if (e != null || result == null) {
                    callback.onResult(null);
                    return;
                }

                try {
                    JSONObject response = new JSONObject(result);
                    int errNo = response.optInt("err_no");
                    if (errNo != 0) {
                        callback.onResult(null);
                        return;
                    }
                    callback.onResult(true);

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds and shows a bottom sheet of post actions for one chat item. Every action item except
     * the optional weibo entry shares one wrapper listener, so the caller's listener receives the
     * tapped view and has to tell the actions apart itself. Which items appear depends on the
     * bridge flags, the item's read and hidden state, the author, and the current user's role in
     * the group.
     */
    public void showMoreMenu(final Context context, final ChatItem item, final ListBridge bridge, final View.OnClickListener listener) {

        ChatState state = item.header;
        FansGroup fansGroupInfo = state.getFansGroup();

        final SheetDialog dialog = new SheetDialog(context);
        final ShareDialog shareView = new ShareDialog(context);
        shareView.setTitle("");

        // The sheet's cancel button only dismisses the dialog; it never reaches the caller's
        // listener.
        shareView.getCancelButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Shared by the action items: drops taps that ClickGuard.isFastClick flags, otherwise
        // closes the sheet before forwarding the view to the caller's listener.
        View.OnClickListener wrapper = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickGuard.isFastClick()) {
                    return;
                }
                dialog.dismiss();
                listener.onClick(v);
            }
        };

        // All candidate items are built up front; the branches below add only the ones that apply,
        // in the order they will appear in the sheet.
        ShareItemView shareItem = createShareItem("分享", R.drawable.vector_share, context, wrapper);
        ShareItemView stickItem = createShareItem("置顶", R.drawable.vector_stick, context, wrapper);
        ShareItemView unstickItem = createShareItem("取消置顶", R.drawable.vector_unstick, context, wrapper);
        ShareItemView setEssenceItem = createShareItem("设为精华", R.drawable.vector_set_essences, context, wrapper);
        ShareItemView cancelEssenceItem = createShareItem("取消精华", R.drawable.vector_cancel_essences, context, wrapper);

        ShareItemView collectItem = createShareItem("收藏", R.drawable.vector_collect, context, wrapper);
        ShareItemView uncollectItem = createShareItem("取消收藏", R.drawable.vector_uncollect, context, wrapper);

        ShareItemView modifyItem = createShareItem("修改", R.drawable.vector_modify, context, wrapper);
        ShareItemView deleteItem = createShareItem("删除", R.drawable.vector_delete, context, wrapper);

        ShareItemView reportItem = createShareItem("举报", R.drawable.vector_warning, context, wrapper);
        ShareItemView blockAuthorItem = createShareItem("不再推荐", R.drawable.vector_block_author, context, wrapper);
        ShareItemView screenshot = createShareItem("帖子截图", R.drawable.ic_share_post_screenshot, context, wrapper);
        ShareItemView detailItem = createShareItem("详情", R.drawable.vector_setting_24dp, context, wrapper);

        // blockAuthorItem carries the chat state's item so the forwarded click can read it from the view.
        blockAuthorItem.mContent = state.item;

        // With bridge.enableClick the sheet holds only share and report. If the bridge has no
        // group model yet, the item's group is loaded in the background and kept on the bridge
        // only when it has a host, so a later menu can use it for the role checks below; this menu
        // does not wait for it.
        if (bridge.enableClick) {

            if (bridge.currentModel != null) {
                bridge.currentModel.hasHost();
            } else {
                FansGroupManager.getInstance().loadGroup(item.header.item.groupId, new ResultCallback<GroupInfoModel>() {
                    @Override
                    public void onResult(Exception e, GroupInfoModel model) {

                        if (e != null || model == null) {
                            return;
                        }

                        if (model.hasHost()) {
                            bridge.currentModel = model;
                        }
                    }
                });
            }

            shareView.addItem(shareItem);
            shareView.addItem(reportItem);

        } else if (item.read) {

            // A read item gets delete as its only entry (plus the flag- and uid-gated entries
            // after the branches).
            shareView.addItem(deleteItem);

        } else {

            shareView.addItem(shareItem);

            // Moderation entries need bridge.enableLike: a positive toppedAt offers unstick
            // instead of stick, and for items that are not hidden a positive selected time offers
            // cancel-essence instead of set-essence.
            if (bridge.enableLike) {

                if (fansGroupInfo.getToppedAt() > 0) {
                    shareView.addItem(unstickItem);
                } else {
                    shareView.addItem(stickItem);
                }

                if (!item.hidden) {
                    if (fansGroupInfo.getSelectedTime() > 0) {
                        shareView.addItem(cancelEssenceItem);
                    } else {
                        shareView.addItem(setEssenceItem);
                    }
                }
            }

            // Collect or uncollect, picked by state.isRightSide, is offered only for items that
            // are not hidden.
            if (!item.hidden) {
                if (state.isRightSide()) {

                    shareView.addItem(uncollectItem);

                } else {
                    shareView.addItem(collectItem);
                }
            }

            shareView.addItem(screenshot);

            // The modify entry needs the state's count to equal the current user id, no avatar on
            // the bridge and an item that is not hidden.
            if (state.getCount() == UserManager.getInstance().getUserId()) {
                if (!bridge.showAvatar && !item.hidden) {
                    shareView.addItem(modifyItem);
                }
            }

            // canManage decides whether delete appears: it starts from bridge.enableLike and
            // becomes true for a uid in the fixed pending-user list, for a matching count, or,
            // once a group model is known, for the owner of that group or one of its auditors.
            // Even then delete is withheld while bridge.allowScroll is set.
            boolean canManage = bridge.enableLike;

            if (isBeanPendingUser()) {
                canManage = true;
            }

            if (state.getCount() == UserManager.getInstance().getUserId()) {
                canManage = true;
            }

            if (bridge.currentModel != null) {

                if (isOwnGroup(bridge.currentModel)) {
                    canManage = true;
                } else if (isCurrentUserAuditor(bridge.currentModel)) {
                    canManage = true;
                }
            }

            if (canManage) {
                if (!bridge.allowScroll) {
                    shareView.addItem(deleteItem);
                }
            }

            shareView.addItem(reportItem);

            // blockAuthorItem is offered only with comments enabled and neither time nor avatar
            // shown.
            if (bridge.enableComment) {
                if (!bridge.showTime && !bridge.showAvatar) {
                    shareView.addItem(blockAuthorItem);
                }
            }
        }

        // The weibo entry appears only when the dev.flags.weiboshare feature is enabled. It has
        // its own listener instead of the wrapper, so it is not debounced; it refuses to share
        // until a debug weibo name is set, and dismisses the sheet itself after sharing.
        if (AppUtils.isFeatureEnabled("dev.flags.weiboshare")) {
            ShareItemView weiboItem = createShareItem("推荐到微博", R.drawable.vector_weibo, context, new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String weiboName = DebugSettings.getInstance().getDebugWeiboName();

                    if (ClickGuard.isEmpty(weiboName)) {
                        AppUiManager.getInstance().showStatusToast("请先设置微博昵称");
                        return;
                    }

                    WeiboShareService.getInstance().shareItem(item.id);

                    dialog.dismiss();
                }
            });

            shareView.addItem(weiboItem);

        }

        // The details entry is shown only to two fixed uids.
        if (AppConfig.getUid() == 15280 || AppConfig.getUid() == 341870) {
            shareView.addItem(detailItem);
        }

        dialog.setContentView(shareView);
        dialog.show();
    }

    /**
     * Linear scan of a fixed list of eleven uids; every other uid, including 0, gives false.
     */
    public boolean isBeanPendingUser() {
        int[] pendingUsers = {10636, 10007, 15280, 15430, 10954, 18059, 137030, 10194, 137008, 10014, 137588};
        int uid = AppConfig.getUid();
        for (int i = 0; i < pendingUsers.length; i++) {
            if (uid == pendingUsers[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Every sheet entry gets the same icon size of 36; the listener is attached as given, so
     * callers pass either the shared wrapper or their own handler.
     */
    protected ShareItemView createShareItem(String title, int iconId, Context context, View.OnClickListener listener) {
        ShareItemView shareItemView = new ShareItemView(context, true);
        shareItemView.setTitle(title);
        shareItemView.setIcon(iconId);
        shareItemView.setIconSize(36);
        shareItemView.setOnClickListener(listener);
        return shareItemView;
    }

    /**
     * Endpoint that tops a group for the user; setUserTop appends uid and group.
     */
    static String userTopUrl = "https://backend.example/group/user/top?uid=";

    /**
     * Endpoint chosen by setUserTop when top is true.
     */
    static String userUntopUrl = "https://backend.example/group/user/untop?uid=";

    /**
     * Unlike the lego toggles, this handler calls back on every path: true only when err_no is 0,
     * null otherwise. The flag again names the current state, so top = true sends the untop
     * request. err_no is read with getInt, so a body without it lands in the catch and counts as a
     * failure.
     */
    public void setUserTop(boolean top, String group, final ValueResultCallback callback) {

        String url = top ? userUntopUrl : userTopUrl;

        url += AppConfig.getUid() + "&group=" + group;

        HttpClient.get(url, new HttpClient.HttpCallback() {
            @Override
            public void done(Exception e, String result) {

                if (e != null || result == null) {
                    callback.onResult(null);
                    return;
                }

                try {
                    JSONObject json = new JSONObject(result);
                    int errNo = json.getInt("err_no");

                    if (errNo == 0) {
                        callback.onResult(true);
                        return;
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                callback.onResult(null);
            }
        });
    }

    /**
     * Clearing the hash makes the next loadRecommendedGroups call deliver its response even if it
     * matches the previous one.
     */
    public void resetLastHash() {
        lastContentHash = "";
    }

    /**
     * Loads up to ten recommended joined groups for the current uid and passes them with the
     * server total to the listener, suppressing repeated identical responses through
     * lastContentHash. A positive err_no shows a network toast; every other failure, including a
     * null body or malformed JSON, ends in the empty catch, and the listener is not called on any
     * of these paths.
     */
    public void loadRecommendedGroups(final PagedResultCallback<ArrayList<GroupInfoModel>, Integer, Object> listener, final boolean override) {

        long userId = AppConfig.getUid();

        String url = "https://backend.example/group/friend/recommend/joined/list?";
        String params = "uid=" + userId + "&limit=10";

        url += params;

        HttpClient.get(url, new HttpClient.HttpCallback() {
            @Override
            public void done(Exception e, String result) {

                try {

                    JSONObject response = new JSONObject(result);

                    int errNo = response.optInt("err_no");

                    if (errNo > 0) {
                        AppUiManager.getInstance().showStatusToast("网络好像不太好");
                        return;
                    }

                    // Hashes the raw body, so any byte change, even reordered keys, counts as new
                    // content.
                    String newHash = FileNameUtils.md5(result);

                    // skip when the response is identical to the last stored one
                    if (TextUtils.isEmpty(lastContentHash) || !(newHash.equals(lastContentHash))) {
                        // Only override calls record the new hash; a non-override call is still
                        // compared against the stored hash but leaves it unchanged. For example,
                        // after an override call stores H, a later call returning the same body is
                        // skipped either way, while a changed body is delivered and remembered
                        // only if that call is an override.
                        if (override) {
                            lastContentHash = newHash;
                        }

                        JSONObject data = response.optJSONObject("result");

                        // A response without a result object stops here without calling the
                        // listener.
                        if (data == null) {
                            Logger.log("dev: result is null , return");
                            return;
                        }

                        int total = data.optInt("total");

                        JSONArray array = data.optJSONArray("list");

                        // parseGroups with true marks every model selected and drops repeated
                        // group ids.
                        ArrayList<GroupInfoModel> models = parseGroups(array, true);

                        // Arguments are: no error, the models, the total from the response and a
                        // null extra value.
                        listener.onResult(null, models, total, null);

                    } else {
                        Logger.log("dev: md5 same, return");
                        return;
                    }

                } catch (Exception e2) {

                }
            }
        });
    }

    static String categoryListUrl = "https://backend.example/group/category/list";

    /**
     * Loads the category titles and reports an ArrayList of WaFansGroupPage.TitleInfo, or null
     * when the response is missing or not a JSON array. On channels whose name starts with nj_ the
     * request adds the uid and is_show=1.
     */
    public void loadCategories(final ValueResultCallback callback) {

        String url = categoryListUrl;

        if (ImageUrlUtil.getChannel().startsWith("nj_")) {
            url += "?uid=" + AppConfig.getUid() + "&is_show=1";
        }

        HttpClient.getResponse(url, new ClientRegistry() {
            @Override
            public void onResponse(final String response) {

                // The response is handled inside a task posted through AppUiManager.postTask, so
                // the callback runs from that task rather than from the response handler itself.
                AppUiManager.getInstance().postTask(new ActionCallback() {
                    @Override
                    public void run() {

                        if (response == null) {
                            callback.onResult(null);
                            return;
                        }

                        ArrayList<WaFansGroupPage.TitleInfo> categories = new ArrayList<>();

                        JSONArray cats = ClickGuard.parseJsonArray(response);

                        if (cats == null) {
                            callback.onResult(null);
                            return;
                        }

                        // Each element becomes a title with its name as heading and its top_post
                        // as subheading; an empty array yields an empty list rather than null.
                        for (int i = 0; i < cats.length(); ++i) {

                            JSONObject o = cats.optJSONObject(i);
                            WaFansGroupPage.TitleInfo t = new WaFansGroupPage.TitleInfo();

                            t.heading = o.optString("name");
                            t.subheading = o.optString("top_post");

                            categories.add(t);
                        }

                        callback.onResult(categories);
                    }
                });
            }
        });
    }

    static String allCategoryListUrl = "https://backend.example/group/category/all/list?host=";

    static String groupsByCategoryUrl = "https://backend.example/group/list/by/category?name=";

    static String userListUrl = "https://backend.example/group/user/list?uid=";

    static String pointsGetUrl = "https://backend.example/points_center/user/points/get?uid=";

    /**
     * Fetches the given user's points and reports them as ExperienceInfo. A transport failure
     * reports null, but a body that ClickGuard.parseJson cannot read returns without calling back.
     */
    public void loadUserPoints(int userId, final ValueResultCallback callback) {

        String url = pointsGetUrl + userId;

        HttpClient.get(url, new HttpClient.HttpCallback() {
            @Override
            public void done(Exception e, String result) {

                if (e != null || result == null) {
                    callback.onResult(null);
                    return;
                }

                JSONObject root = ClickGuard.parseJson(result);

                if (root == null) {
                    return;
                }

                getInstance().parseResponse(root);

                ExperienceInfo experienceInfo = parseScores(root);

                callback.onResult(experienceInfo);
            }
        });
    }

    /**
     * Copies six scores and their six deltas from the top level of the response; any missing key
     * reads as 0, and a null root yields a fresh ExperienceInfo left at its defaults.
     */
    public ExperienceInfo parseScores(JSONObject root) {

        ExperienceInfo experienceInfo = new ExperienceInfo();

        if (root == null) {
            return experienceInfo;
        }

        int popScore = root.optInt("pop_score");
        int energyScore = root.optInt("energy_score");
        int ugcScore = root.optInt("ugc_score");
        int creativeScore = root.optInt("creative_score");
        int auditScore = root.optInt("audit_score");
        int totalScore = root.optInt("total_score");

        int popScoreDelta = root.optInt("pop_score_delta");
        int energyScoreDelta = root.optInt("energy_score_delta");
        int ugcScoreDelta = root.optInt("ugc_score_delta");
        int creativeScoreDelta = root.optInt("creative_score_delta");
        int auditScoreDelta = root.optInt("audit_score_delta");
        int totalScoreDelta = root.optInt("total_score_delta");

        experienceInfo.setPopScore(popScore);
        experienceInfo.setEnergyScore(energyScore);
        experienceInfo.setUgcScore(ugcScore);
        experienceInfo.setCreativeScore(creativeScore);
        experienceInfo.setAuditScore(auditScore);
        experienceInfo.setTotalScore(totalScore);

        experienceInfo.setPopScoreDelta(popScoreDelta);
        experienceInfo.setEnergyScoreDelta(energyScoreDelta);
        experienceInfo.setUgcScoreDelta(ugcScoreDelta);
        experienceInfo.setCreativeScoreDelta(creativeScoreDelta);
        experienceInfo.setAuditScoreDelta(auditScoreDelta);
        experienceInfo.setTotalScoreDelta(totalScoreDelta);


        return experienceInfo;
    }

    public void parseResponse(JSONObject data) {
    }

    static String addScoreUrl = "https://backend.example/group/topics/add/score";

    /**
     * Posts uid and topic_id, then reports the parsed response object as is. A transport failure
     * reports null, while a body that cannot be parsed returns without calling back.
     */
    public void addTopicScore(int topicId, final ValueResultCallback callback) {

        String url = addScoreUrl;

        JSONObject root = new JSONObject();

        try {
            root.put("uid", AppConfig.getUid());
            root.put("topic_id", topicId);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpClient.post(url, root.toString(), new HttpClient.HttpCallback() {
            @Override
            public void done(Exception e, String result) {


                if (e != null || result == null) {
                    callback.onResult(null);
                    return;
                }

                JSONObject response = ClickGuard.parseJson(result);

                if (response == null) {
                    return;
                }

                callback.onResult(response);
            }
        });

    }

    static String addTopicUrl = "https://backend.example/group/topics/add";

    /**
     * Posts the group, the topic ids as a JSON array and the uid. A null array returns before any
     * request and without calling back; an empty array still sends an empty topics list. The
     * callback receives the raw body string without the error argument being inspected.
     */
    public void addTopics(String group, int[] topicIds, final ValueResultCallback callback) {

        if (topicIds == null) {
            return;
        }

        String url = addTopicUrl;

        JSONObject root = new JSONObject();

        try {
            root.put("group", group);

            JSONArray topics = new JSONArray();
            for (int i = 0; i < topicIds.length; i++) {
                topics.put(topicIds[i]);
            }

            root.put("topics", topics);
            root.put("uid", AppConfig.getUid());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpClient.post(url, root.toString(), new HttpClient.HttpCallback() {
            @Override
            public void done(Exception e, String result) {
                callback.onResult(result);
            }
        });
    }

    static String addPostUrl = "https://backend.example/group/topics/post/add";

    /**
     * Posts group, text and display with no uid in the body and passes the raw body string
     * straight to the callback.
     */
    public void addPost(String group, String text, String display, final ValueResultCallback callback) {

        String url = addPostUrl;

        JSONObject root = new JSONObject();

        try {
            root.put("group", group);
            root.put("text", text);
            root.put("display", display);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpClient.post(url, root.toString(), new HttpClient.HttpCallback() {

            @Override
            public void done(Exception e, String result) {
                callback.onResult(result);
            }
        });
    }

    static String removeTopicUrl = "https://backend.example/group/topics/remove";

    /**
     * Mirror of addTopics against the remove endpoint: same body, same early return on a null
     * array, same raw-body callback.
     */
    public void removeTopics(String group, int[] topicIds, final ValueResultCallback callback) {

        if (topicIds == null) {
            return;
        }

        String url = removeTopicUrl;

        JSONObject root = new JSONObject();

        try {
            root.put("group", group);

            JSONArray topics = new JSONArray();
            for (int i = 0; i < topicIds.length; i++) {
                topics.put(topicIds[i]);
            }

            root.put("topics", topics);
            root.put("uid", AppConfig.getUid());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpClient.post(url, root.toString(), new HttpClient.HttpCallback() {
            @Override
            public void done(Exception e, String result) {
                callback.onResult(result);
            }
        });
    }

    static String getTopicUrl = "https://backend.example/group/topics/get/topic?topic_id=";

    static String dailySigninUrl = "https://backend.example/group/event/user/daily/signin";

    /**
     * Posts uid and group for the sign-in and reports the parsed response, or null on transport
     * failure; the content of the response is not checked here.
     */
    public void dailySignin(String group, final ValueResultCallback callback) {

        String url = dailySigninUrl;

        JSONObject root = new JSONObject();

        try {
            root.put("uid", AppConfig.getUid());
            root.put("group", group);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpClient.post(url, root.toString(), new HttpClient.HttpCallback() {
            @Override
            public void done(Exception e, String result) {

                if (e != null || result == null) {
                    callback.onResult(null);
                    return;
                }

                JSONObject response = ClickGuard.parseJson(result);

                callback.onResult(response);
            }
        });
    }

    static String signinStatusUrl = "https://backend.example/group/event/user/daily/signin/status?uid=";

    static String topicStatusUrl = "https://backend.example/group/topics/status/get?topic_id=";

    /**
     * Builds the status query from topic, group and uid and reports the parsed response, or null
     * when the request fails.
     */
    public void loadTopicStatus(int topic, String group, final ValueResultCallback callback) {

        String url = topicStatusUrl + topic + "&group=" + group + "&uid=" + AppConfig.getUid();

        HttpClient.get(url, new HttpClient.HttpCallback() {
            @Override
            public void done(Exception e, String result) {

                if (e != null || result == null) {
                    callback.onResult(null);
                    return;
                }

                JSONObject response = ClickGuard.parseJson(result);

                callback.onResult(response);
            }
        });
    }

    static String groupPostUrl = "https://backend.example/group/post";
    static String groupPutUrl = "https://backend.example/group/put";

    static String avatarPutUrl = "https://backend.example/group/avatar/put";

    static String backgroundPutUrl = "https://backend.example/group/background/put";

    static String descPutUrl = "https://backend.example/group/desc/put";

    static String namePutUrl = "https://backend.example/group/name/put";

    /**
     * Posts founder_uid and name to create a group and reports the parsed model with a flag. Error
     * code 406102 from ClickGuard.getErrorCode turns the flag false, yet a group object in that
     * response is still parsed and returned, so the caller gets a model flagged false. A missing
     * or unparseable group reports (null, false).
     */
    public void createGroup(String title, final PairResultCallback<GroupInfoModel,Boolean> callback) {

        String url = groupPostUrl;

        JSONObject root = new JSONObject();

        try {
            root.put("founder_uid", AppConfig.getUid());
            root.put("name", title);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpClient.post(url, root.toString(), new HttpClient.HttpCallback() {
            @Override
            public void done(Exception e, String result) {
                if (e != null || result == null) {
                    callback.onResult(null, false);
                    return;
                }
                JSONObject hr = ClickGuard.parseJson(result);
                if (hr == null) {
                    callback.onResult(null, false);
                    return;
                }
                boolean createdByMyself = true;
                int errCode = ClickGuard.getErrorCode(hr);
                if (errCode == 406102) {
                    createdByMyself = false;
                }
                JSONObject object = hr.optJSONObject("group");
                if (object == null) {
                    callback.onResult(null, false);
                    return;
                }

                GroupInfoModel model = FansGroupManager.parseGroup(object);

                callback.onResult(model, createdByMyself);
            }
        });
    }

    /**
     * Posts the new avatar URL for the group and reports the error message
     * ClickGuard.getErrorMessage extracts, or a fixed network-error text when the body cannot be
     * parsed. Only when that message is empty is the recent-viewed entry updated.
     */
    public void updateAvatar(String url, String group, final ValueResultCallback<String> callback) {

        String u = avatarPutUrl;

        JSONObject root = new JSONObject();

        try {
            root.put("group", group);
            root.put("avatar", url);
            root.put("uid", AppConfig.getUid());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpClient.post(u, root.toString(), new HttpClient.HttpCallback() {
            @Override
            public void done(Exception e, String result) {

                JSONObject json = ClickGuard.parseJson(result);

                if (json == null) {
                    callback.onResult("网络错误，请稍后重试");
                    return;
                }

                // A minimal model carrying only the group id and the new avatar is what
                // WaRecentViewedArea.updateRecentGroup receives.
                GroupInfoModel model = new GroupInfoModel();
                model.groupId = group;
                model.avatar = url;

                String errMsg = ClickGuard.getErrorMessage(json);

                if (StringUtils.isEmpty(errMsg)) {
                    WaRecentViewedArea.updateRecentGroup(WaApplication.appContext, model);
                }

                callback.onResult(ClickGuard.getErrorMessage(json));
            }
        });
    }

    /**
     * Same flow as updateAvatar for the background image, without touching the recent-viewed list.
     */
    public void updateBackground(String url, String group, final ValueResultCallback<String> callback) {

        String u = backgroundPutUrl;

        JSONObject root = new JSONObject();

        try {
            root.put("group", group);
            root.put("background", url);
            root.put("uid", AppConfig.getUid());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpClient.post(u, root.toString(), new HttpClient.HttpCallback() {
            @Override
            public void done(Exception e, String result) {

                JSONObject json = ClickGuard.parseJson(result);

                if (json == null) {
                    callback.onResult("网络错误，请稍后重试");
                    return;
                }

                callback.onResult(ClickGuard.getErrorMessage(json));
            }
        });
    }

    /**
     * Same flow for the description text: the callback gets the extracted error message or the
     * fixed network-error text.
     */
    public void updateDesc(String desc, String group, final ValueResultCallback<String> callback) {

        String u = descPutUrl;

        JSONObject root = new JSONObject();

        try {
            root.put("group", group);
            root.put("desc", desc);
            root.put("uid", AppConfig.getUid());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpClient.post(u, root.toString(), new HttpClient.HttpCallback() {
            @Override
            public void done(Exception e, String result) {

                JSONObject json = ClickGuard.parseJson(result);

                if (json == null) {
                    callback.onResult("网络错误，请稍后重试");
                    return;
                }

                callback.onResult(ClickGuard.getErrorMessage(json));
            }
        });
    }

    /**
     * Sends the two colour ints nested as a JSON string under style, the same shape fillGroup
     * later parses back into the theme. The callback gets the raw body only when result.err_code
     * is 0; a nonzero code shows err_msg as a warning, and any parse failure is swallowed without
     * calling back.
     */
    public void updateStyle(String group, int bg, int highlight, final ValueResultCallback callback) {

        JSONObject root = new JSONObject();

        try {
            JSONObject style = new JSONObject();
            style.put("bg", bg);
            style.put("highlight", highlight);
            root.put("uid", AppConfig.getUid());
            root.put("group", group);
            root.put("style", style.toString());
        } catch (Exception e) {
        }

        HttpClient.post("https://backend.example/group/style/put", root.toString(), new HttpClient.HttpCallback() {
            @Override
            public void done(Exception e, String result) {

                try {
                    JSONObject resultJson = new JSONObject(result).optJSONObject("result");
                    if (resultJson.optInt("err_code") != 0) {
                        String errMsg = resultJson.optString("err_msg");
                        AppUiManager.getInstance().showWarningToast(errMsg);
                    } else {
                        callback.onResult(result);
                    }
                } catch (Exception e1) {
                }
            }
        });
    }

    /**
     * Every host lookup in fetchGroupByHost carries auto_create=true from this fixed query.
     */
    static String groupByHostUrl = "https://backend.example/group/by/host_uid?auto_create=true&uid=";

    /**
     * Posts uid and group to the recommend-unlike endpoint; only a response that
     * ClickGuard.isSuccessResponse accepts shows the success toast, and failures stay silent.
     */
    public static void unlikeGroup(Context context, String group) {

        JSONObject root = new JSONObject();

        try {
            root.put("uid", AppConfig.getUid());
            root.put("group", group);

            String url = "https://backend.example/group/recommend/unlike/group/post";

            HttpClient.post(url, root.toString(), new HttpClient.HttpCallback() {
                @Override
                public void done(Exception e, String result) {

                    if (ClickGuard.isSuccessResponse(result)) {
                        AppUiManager.getInstance().showSuccessToast("设置成功，刷新后生效");
                    }

                }
            });

        } catch (JSONException e) {
        }
    }

    /**
     * Same as unlikeGroup, but the body carries an author uid instead of a group.
     */
    public static void unlikeAuthor(Context context, long authorUid) {

        JSONObject root = new JSONObject();

        try {
            root.put("uid", AppConfig.getUid());
            root.put("author_uid", authorUid);

            String url = "https://backend.example/group/recommend/unlike/author/post";

            HttpClient.post(url, root.toString(), new HttpClient.HttpCallback() {
                @Override
                public void done(Exception e, String result) {

                    if (ClickGuard.isSuccessResponse(result)) {
                        AppUiManager.getInstance().showSuccessToast("设置成功，刷新后生效");
                    }

                }
            });

        } catch (JSONException e) {
        }
    }

    static String recommendListUrl = "https://backend.example/group/recommend/list?with_overviews=true&uid=";

    static String legoAuditUrl = "https://backend.example/group/lego/audit?group=";

    static String joinedListUrl = "https://backend.example/group/list/by/joined?with_overviews=true&uid=";

    static String groupsByTopicUrl = "https://backend.example/group/list/by/topic?uid=";

    /**
     * Parses the body first and then checks the exception, so any transport failure or unreadable
     * body reports null. On success the listener gets true, and only then does notifyRefresh run.
     */
    public void leaveGroup(String group, final ValueResultCallback listener) {

        String url = "https://backend.example/group/leave?uid=" + AppConfig.getUid() + "&group=" + group;

        HttpClient.get(url, new HttpClient.HttpCallback() {
            @Override
            public void done(Exception e, String result) {

                JSONObject response = ClickGuard.parseJson(result);

                if (e != null || response == null) {
                    listener.onResult(null);
                    return;
                }

                listener.onResult(true);
                getInstance().notifyRefresh();

            }
        });
    }

    static String observableSearchUrl = "https://backend.example/group/observable/search?keywords=";

    /**
     * Sends the audit decision as query parameters, with the authorUid argument passed as
     * auditor_uid. For a valid JSON body the callback gets the raw result string whether or not
     * there is an error message; a null message additionally forwards the beans totals to
     * AppUiManager's bean listeners. A transport failure reports null, and a body that is not
     * valid JSON gets no callback.
     */
    public void auditLego(Context context, String group, long legoId, int authorUid, String auditState, final ValueResultCallback<String> callback) {

        String url = legoAuditUrl + group + "&lego_id=" + legoId + "&auditor_uid=" + authorUid + "&state=" + auditState;

        HttpClient.get(url, new HttpClient.HttpCallback() {
            @Override
            public void done(Exception e, String result) {

                if (e != null || result == null) {
                    callback.onResult(null);
                    return;
                }

                if (ClickGuard.isValidJson(result)) {
                    JSONObject jsonObject = ClickGuard.parseJson(result);
                    String err_msg = ClickGuard.getErrorMessage(jsonObject);

                    if (err_msg == null) {
                        callback.onResult(result);
                        JSONObject jsonBeans = jsonObject.optJSONObject("beans");
                        if (jsonBeans != null) {
                            int totalBeanDelta = jsonBeans.optInt("total_bean_delta");
                            int totalBean = jsonBeans.optInt("total_bean");
                            AppUiManager.getInstance().notifyBeanListeners(totalBeanDelta, totalBean);
                        }
                    } else {
                        callback.onResult(result);
                    }
                }
            }
        });
    }

    /**
     * Searches observable groups with URL-encoded keywords from the given offset. Transport
     * failures, a nonzero err_no and malformed JSON return without calling back; a missing result
     * array reports an empty list.
     */
    public static void searchObservableGroups(final String keywords, int offset, final ValueResultCallback<ArrayList<GroupInfoModel>> callback) {
        String url = observableSearchUrl + Uri.encode(keywords) + "&uid=" + AppConfig.getUid() + "&offset=" + offset;
        HttpClient.get(url, new HttpClient.HttpCallback() {
            @Override
            public void done(Exception e, String result) {
                if (e != null || result == null) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(result);
                    int errNo = json.optInt("err_no");
                    if (errNo != 0) {
                        return;
                    }
                    JSONArray array = json.optJSONArray("result");
                    if (array == null) {
                        callback.onResult(new ArrayList<GroupInfoModel>());
                        return;
                    }

                    ArrayList<GroupInfoModel> gList = FansGroupManager.parseGroups(array, true);
                    callback.onResult(gList);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        });
    }

    static String cipherByUidUrl = "https://backend.example/group/cipher/get/by/uid?group=";

    /**
     * Reports the parsed cipher response for the group and current uid; a transport failure
     * returns without calling back.
     */
    public static void getCipher(String group, final ValueResultCallback<JSONObject> callback) {

        String url = cipherByUidUrl + group + "&uid=" + AppConfig.getUid();

        HttpClient.get(url, new HttpClient.HttpCallback() {
            @Override
            public void done(Exception e, String result) {

                if (e != null || result == null) {
                    return;
                }

                callback.onResult(ClickGuard.parseJson(result));
            }
        });
    }

    static String searchUrl = "https://backend.example/group/search?keywords=", expertAllUrl = "https://backend.example/arena/room/expert/all?limit=100&uid=";

    /**
     * Unfiltered search: the same request without the host_group parameter.
     */
    public static void searchGroups(final String keywords, final ValueResultCallback<ArrayList<GroupInfoModel>> callback) {
        searchGroupsFiltered(keywords, callback, false);
    }

    /**
     * keywords are URL-encoded into the query.
     */
    public static void searchGroupsFiltered(final String keywords, final ValueResultCallback<ArrayList<GroupInfoModel>> callback, final boolean onlyHostGroups) {
        String url = searchUrl + Uri.encode(keywords) + "&uid=" + AppConfig.getUid();
        // The flag adds host_group=false to the query; without it the parameter is left out
        // entirely.
        if (onlyHostGroups) {
            url += "&host_group=false";
        }
        HttpClient.get(url, new HttpClient.HttpCallback() {
            @Override
            public void done(Exception e, String result) {
                if (e != null || result == null) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(result);
                    int errNo = json.optInt("err_no");
                    if (errNo != 0) {
                        return;
                    }
                    JSONArray array = json.optJSONArray("result");
                    if (array == null) {
                        callback.onResult(new ArrayList<GroupInfoModel>());
                        return;
                    }

                    ArrayList<GroupInfoModel> gList = FansGroupManager.parseGroups(array, true);
                    callback.onResult(gList);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        });
    }

    /**
     * Paged variant with a fixed page size of 20, so the caller's offset counts items: offset 40
     * asks for items 41 to 60. Failure handling matches searchGroupsFiltered.
     */
    public static void searchGroupsPaged(final String keywords, final ValueResultCallback<ArrayList<GroupInfoModel>> callback, long offset) {
        int pageSize = 20;
        String url = searchUrl + Uri.encode(keywords) + "&uid=" + AppConfig.getUid() + "&limit=" + pageSize + "&offset=" + offset;
        HttpClient.get(url, new HttpClient.HttpCallback() {
            @Override
            public void done(Exception e, String result) {
                if (e != null || result == null) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(result);
                    int errNo = json.optInt("err_no");
                    if (errNo != 0) {
                        return;
                    }
                    JSONArray array = json.optJSONArray("result");
                    if (array == null) {
                        callback.onResult(new ArrayList<GroupInfoModel>());
                        return;
                    }

                    ArrayList<GroupInfoModel> gList = FansGroupManager.parseGroups(array, true);
                    callback.onResult(gList);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        });
    }

    static String recommendPostUrl = "https://backend.example/group/recommend/post/list?uid=";

    /**
     * Fetches the joined and related groups for a lego and reports them through two callbacks,
     * joined first. joined_list may be absent and then yields an empty list, but related_list is
     * read with getJSONArray, so a response without it throws and neither callback runs. Both
     * lists are parsed with selected false.
     */
    public void loadRecommendPosts(long legoId, final ResultCallback<ArrayList<GroupInfoModel>> callback, final ResultCallback<ArrayList<GroupInfoModel>> callback2) {

        String url = recommendPostUrl + AppConfig.getUid() + "&lego_id=" + legoId;

        HttpClient.get(url, new HttpClient.HttpCallback() {
            @Override
            public void done(Exception e, String result) {

                if (e != null || result == null) {
                    return;
                }

                try {

                    JSONObject root = new JSONObject(result);

                    int errCode = root.optInt("err_no");

                    if (errCode != 0) {
                        return;
                    }

                    JSONObject resultObj = root.optJSONObject("result");

                    if (resultObj == null) {
                        return;
                    }

                    JSONArray group_list = resultObj.optJSONArray("joined_list");
                    JSONArray group_list2 = resultObj.getJSONArray("related_list");

                    ArrayList<GroupInfoModel> models = FansGroupManager.parseGroups(group_list, false);
                    ArrayList<GroupInfoModel> models2 = FansGroupManager.parseGroups(group_list2, false);

                    callback.onResult(null, models);
                    callback2.onResult(null, models2);

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        });
    }

    static String neighborsListUrl = "https://backend.example/group/neighbors/list?limit=6&group=";

    /**
     * Fetches at most six neighbouring groups, the limit being fixed in neighborsListUrl; failures
     * of any kind return without calling back.
     */
    public static void loadNeighbors(String group, final ValueResultCallback<ArrayList<GroupInfoModel>> callback) {

        String url = neighborsListUrl + group + "&uid=" + AppConfig.getUid();

        HttpClient.get(url, new HttpClient.HttpCallback() {
            @Override
            public void done(Exception e, String result) {

                if (e != null || result == null) {
                    return;
                }

                JSONArray groupList = ClickGuard.parseJsonArray(result);

                if (groupList == null) {
                    return;
                }

                ArrayList<GroupInfoModel> gList = FansGroupManager.parseGroups(groupList, true);

                callback.onResult(gList);
            }
        });
    }

    static String recentVisitorsUrl = "https://backend.example/group/recent/visitors/list?group=";

    /**
     * Maps each entry of visitors through JsonReflector, skipping entries it cannot map. Failures
     * before parsing report null, while a missing visitors array throws and ends without a
     * callback.
     */
    public static void loadRecentVisitors(String group, int limit, final ValueResultCallback<ArrayList<WaSortableUserInfoModel>> callback) {

        String url = recentVisitorsUrl + group + "&limit=" + limit + "&uid=" + AppConfig.getUid();

        HttpClient.get(url, new HttpClient.HttpCallback() {
            @Override
            public void done(Exception e, String result) {
                if (e != null || result == null) {
                    callback.onResult(null);
                    return;
                }
                JSONObject root = ClickGuard.parseJson(result);
                if (root == null) {
                    callback.onResult(null);
                    return;
                }
                try {
                    ArrayList<WaSortableUserInfoModel> visitors = new ArrayList<>();
                    JSONArray outVisitors = root.getJSONArray("visitors");
                    for (int i = 0; i < outVisitors.length(); i++) {
                        JSONObject object = outVisitors.getJSONObject(i);
                        WaSortableUserInfoModel user = JsonReflector.fromJsonObject(WaSortableUserInfoModel.class, object);
                        if (user != null) {
                            visitors.add(user);
                        }
                    }
                    callback.onResult(visitors);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        });
    }

    static String groupUrl = "https://backend.example/group/get?uid=", roomGroupUrl = "https://backend.example/arena/room/expert/group/get?uid=";

    /**
     * Looks up the group of an arena room. A non-null error message from
     * ClickGuard.getErrorMessage is shown as a warning toast with no callback; a missing group
     * object is ignored silently.
     */
    public void loadRoomExpertGroup(String roomId, final ResultCallback<GroupInfoModel> callback) {
        String uid = AppConfig.getUid() + "";
        HttpClient.get(roomGroupUrl + uid + "&room=" + roomId, new HttpClient.HttpCallback() {
            @Override
            public void done(Exception e, String result) {
                JSONObject root = ClickGuard.parseJson(result);
                String error = ClickGuard.getErrorMessage(root);
                if (error != null) {
                    AppUiManager.getInstance().showWarningToast(error);
                    return;
                }
                try {
                    JSONObject outGroup = root.getJSONObject("group");
                    GroupInfoModel model = parseGroup(outGroup);
                    callback.onResult(null, model);
                } catch (JSONException ignored) {

                }
            }
        });
    }

    /**
     * Answers from the cached group when present; otherwise loads the current uid's host group and
     * caches whatever comes back. A null result is cached as null too, so the next call fetches
     * again.
     */
    public void getCurrentGroup(final ValueResultCallback<GroupInfoModel> callback) {

        if (currentGroup != null) {
            callback.onResult(currentGroup);
        } else {
            loadHostGroup(AppConfig.getUid(), new ValueResultCallback<GroupInfoModel>() {
                @Override
                public void onResult(GroupInfoModel model) {
                    currentGroup = model;
                    callback.onResult(currentGroup);
                }
            });
        }
    }

    static String qrcodeGetUrl = "https://backend.example/group/qrcode/get?group=";

    /**
     * Requests the QR code for the group on the app's channel. A missing url field reports null,
     * while a transport failure or unparseable body returns without calling back.
     */
    public static void fetchQrcode(String group, final ValueResultCallback<String> callback) {

        String url = qrcodeGetUrl + group + "&channel=" + ImageUrlUtil.getChannel();

        HttpClient.get(url, new HttpClient.HttpCallback() {
            @Override
            public void done(Exception e, String result) {

                if (e != null || result == null) {
                    return;
                }

                JSONObject response = ClickGuard.parseJson(result);

                if (response == null) {
                    return;
                }

                try {
                    String qr = response.getString("url");
                    callback.onResult(qr);
                } catch (JSONException e1) {
                    callback.onResult(null);
                }
            }
        });
    }

    /**
     * Alias of loadHostGroup.
     */
    public void loadGroupOfHost(int host, final ValueResultCallback<GroupInfoModel> callback) {
        loadHostGroup(host, callback);
    }

    /**
     * Host lookup without overviews.
     */
    public void loadHostGroup(int host, final ValueResultCallback<GroupInfoModel> callback) {
        fetchGroupByHost(host, false, callback);
    }

    /**
     * Resolves a host uid to its group. It reports null when there is no body, the body cannot be
     * parsed, the group id is empty or no model is built; a missing group key instead makes
     * getString throw, and the empty catch ends without a callback. When the host is the current
     * user, the model is marked joined (isOpen) so enterGroupWith opens it without the join flow.
     */
    public void fetchGroupByHost(final int hostId, boolean overviews, final ValueResultCallback<GroupInfoModel> callback) {

        String url = groupByHostUrl + AppConfig.getUid() + "&host_uid=" + hostId + "&with_overviews=" + overviews;

        HttpClient.get(url, new HttpClient.HttpCallback() {
            @Override
            public void done(Exception e, String result) {

                if (e != null || result == null) {

                    if (callback != null) {
                        callback.onResult(null);
                    }
                    return;
                }

                JSONObject root = ClickGuard.parseJson(result);

                if (root == null) {
                    callback.onResult(null);
                    return;
                }

                try {

                    String groupId = root.getString("group");

                    if (ClickGuard.isEmpty(groupId)) {
                        callback.onResult(null);
                        return;
                    }

                    GroupInfoModel model = parseGroup(root);

                    if (model == null) {
                        callback.onResult(null);
                        return;
                    }

                    if (hostId == AppConfig.getUid()) {
                        model.isOpen = true;
                    }

                    callback.onResult(model);

                } catch (JSONException e1) {
                }
            }
        });
    }

    /**
     * Opens a host's group with a default FansGroupState.
     */
    public void enterGroupById(Context context, int id) {
        enterGroupByIdWith(context, id, new FansGroupState());
    }

    /**
     * Calls startRefresh, looks up the host's group with overviews, and calls refreshData in the
     * callback before checking the result, so the pair is balanced on success and failure alike. A
     * null model shows a warning toast; otherwise the group is opened with the given state.
     */
    public void enterGroupByIdWith(final Context context, int id, final FansGroupState pendingState) {

        AppUiManager.getInstance().startRefresh();

        fetchGroupByHost(id, true, new ValueResultCallback<GroupInfoModel>() {
            @Override
            public void onResult(GroupInfoModel model) {

                AppUiManager.getInstance().refreshData();

                if (model == null) {
                    AppUiManager.getInstance().showWarningToast("进入失败，请稍后重试");
                    return;
                }

                enterGroupWith(context, model, pendingState);
            }
        });
    }

    /**
     * Fetches the full group without the unread count.
     */
    public void loadGroup(String key, ResultCallback<GroupInfoModel> callback) {
        fetchGroup(key, false, callback);
    }

    /**
     * Always asks for children, parents, totals and overviews; checkLevel adds the unread count.
     * The callback's exception argument is always null here: failures show up only as a null
     * model.
     */
    public void fetchGroup(String id, boolean checkLevel, final ResultCallback<GroupInfoModel> callback) {

        String params = "&with_children=true&with_total=true&with_parents=true&with_overviews=true";

        String url = groupUrl + AppConfig.getUid() + "&group=" + id + params;

        if (checkLevel) {
            url += "&with_unread_count=true";
        }

        HttpClient.get(url, new HttpClient.HttpCallback() {
            @Override
            public void done(Exception e, String result) {

                if (e != null || result == null) {
                    callback.onResult(null, null);
                    return;
                }

                JSONObject root = ClickGuard.parseJson(result);

                if (root == null) {
                    callback.onResult(null, null);
                    return;
                }

                GroupInfoModel model = parseGroup(root);

                callback.onResult(null, model);
            }
        });
    }

    /**
     * Opens a group by id at most once at a time: while a fetch started here is in flight, further
     * calls return immediately. The method is synchronized so two callers cannot both pass the
     * entering check before it is set. The flag is cleared in the fetch callback before the result
     * is checked.
     */
    public synchronized void enterGroupOnce(final Context context, String key, final ValueResultCallback<GroupInfoModel> callback) {

        if (entering) {
            return;
        }

        entering = true;

        AppUiManager.getInstance().startRefresh();

        // checkLevel true adds the unread count to the fetch.
        fetchGroup(key, true, new ResultCallback<GroupInfoModel>() {
            @Override
            public void onResult(Exception e, GroupInfoModel model) {

                AppUiManager.getInstance().refreshData();

                entering = false;

                if (e != null || model == null) {
                    AppUiManager.getInstance().showWarningToast("网络错误，请稍后重试~");
                    return;
                }

                enterGroup(context, model);

                // The callback is not called now: it is attached as an Observer of the fetched
                // model, so it runs each time that model later notifies its observers, with the
                // model itself as the value.
                if (callback != null) {
                    model.addObserver(new Observer() {
                        @Override
                        public void update(Observable observable, Object data) {
                            callback.onResult((GroupInfoModel) observable);
                        }
                    });
                }
            }
        });
    }

    /**
     * Opens by key with no observer callback.
     */
    public void enterGroupByKey(final Context context, String key) {
        enterGroupOnce(context, key, null);
    }

    /**
     * Opens with a default FansGroupState.
     */
    public void enterGroup(Context context, GroupInfoModel model) {
        enterGroupWith(context, model, new FansGroupState());
    }

    /**
     * Central entry to a group page. A null group only shows a toast. If the current page already
     * shows this group, it either brings the FansGroupPanel to the top or tells the user they are
     * already there. A joined (isOpen) or non-invisible group gets a new panel; an invisible group
     * the user has not joined first goes through enterGroupChecked and, after a successful join,
     * this method runs again 500 ms later.
     */
    public void enterGroupWith(final Context context, final GroupInfoModel group, FansGroupState state) {

        if (group == null) {
            AppUiManager.getInstance().showWarningToast("暂时无法进入这个圈子");
            return;
        }

        if (currentPage != null) {

            if (group.groupId.equals(currentPage.groupModel.groupId)) {
                if (!(AppUiManager.getInstance().container.getTopFeatureView() instanceof FansGroupPanel)) {
                    AppUiManager.getInstance().containsTopFeature(FansGroupPanel.class);
                } else {
                    AppUiManager.getInstance().showStatusToast("已在当前圈子主页");
                }
                return;
            }
        }

        if (group.isOpen || !group.isInvisible()) {

            Analytics.getInstance().trackEvent(context, "fanquan_timeline");

            // Hidden groups are flagged pinned before binding, which isAuditor treats as auditor
            // rights.
            if (group != null && isHiddenGroup(group.groupId)) {
                group.pinned = true;
            }

            final FansGroupPanel panel = new FansGroupPanel(context);

            // The panel is editable when the current uid is the host id stored in capacity, or the
            // user is an auditor or an examiner of the group; the ternary reduces to that OR of
            // three checks.
            boolean editable = group.capacity != AppConfig.getUid() && !isCurrentUserAuditor(group) && !isExaminer(group) ? false : true;

            panel.bindGroup(editable, group, state);

            // On close the panel settles any pending refresh, resets the status bar to white and
            // notifies stateListener; canClose refuses to close while the panel is editing.
            AppUiManager.getInstance().attachView(panel, new BackPressHandler.CollectionSourceOption() {
                @Override
                public void onClosed() {
                    super.onClosed();

                    // A refresh requested while the panel was open is deferred to here, and the
                    // flag is cleared first so it fires once.
                    if (isRefreshing()) {
                        setRefreshing(false);
                        notifyRefresh();
                    }

                    StatusBarUtils.setStatusBar(AppUiManager.currentActivity, Color.WHITE);

                    if (stateListener != null) {
                        stateListener.onClosed();
                    }
                }

                @Override
                public boolean canClose() {
                    return !panel.isEditing();
                }
            });

        } else {

            // Join path for invisible groups not yet joined. A non-null message is an error shown
            // as a toast. On null, the retry 500 ms later finds the model marked open and attaches
            // the panel: for an invisible group joined with a code, enterGroupChecked sets isOpen
            // to true before the callback runs.
            enterGroupChecked(context, group, new ValueResultCallback<String>() {
                public void onResult(String message) {

                    if (message != null) {
                        AppUiManager.getInstance().showStatusToast(message);
                        return;
                    }

                    AppUiManager.getInstance().postTaskDelayed(new ActionCallback() {
                        @Override
                        public void run() {
                            enterGroupWith(context, group, state);
                        }
                    }, 500);
                }
            }, null, false);
        }
    }

    /**
     * Compares the uid stored in the model's host JSON (0 when absent) with the given user; a null
     * model or host gives false.
     */
    public boolean isHost(int userId, GroupInfoModel model) {

        if (model == null) {
            return false;
        }

        if (model.host == null) {
            return false;
        }

        int hostId = model.host.optInt("uid", 0);

        return hostId == userId;
    }

    /**
     * A pinned model, an id found by containsAuditor, or a uid match in any auditors entry grants
     * auditor status; entries without a readable uid are skipped. The model must be non-null.
     */
    public boolean isAuditor(int userId, GroupInfoModel model) {

        if (model.pinned || model.containsAuditor(userId)) {
            return true;
        }

        if (model.auditors == null || model.auditors.length() == 0) {
            return false;
        }

        for (int i = 0; i < model.auditors.length(); i++) {
            try {
                int auditorId = model.auditors.getJSONObject(i).getInt("uid");
                if (auditorId == userId) {
                    return true;
                }
            } catch (JSONException ignored) {
            }
        }

        return false;
    }

    /**
     * With a cached current group, ownership is purely an id match against it, whatever the
     * model's host says; without a cache it falls back to isHost for the current uid. E.g. a
     * cached id g1 and a model id g2 give false without looking at the host.
     */
    public boolean isOwnGroup(GroupInfoModel model) {

        if (currentGroup != null) {
            if (!currentGroup.groupId.equals(model.groupId)) {
                return false;
            }
            return true;
        }

        return isHost(AppConfig.getUid(), model);
    }

    /**
     * Scans the managers array, which fillGroup fills from the examiners key, for the current uid;
     * malformed entries are skipped.
     */
    public boolean isExaminer(GroupInfoModel model) {

        if (model.managers == null || model.managers.length() == 0) {
            return false;
        }

        for (int i = 0; i < model.managers.length(); i++) {
            try {
                int examinerId = model.managers.getJSONObject(i).getInt("uid");
                if (examinerId == AppConfig.getUid()) {
                    return true;
                }
            } catch (JSONException ignored) {
            }
        }

        return false;
    }

    public boolean isCurrentUserAuditor(GroupInfoModel model) {
        return isAuditor(AppConfig.getUid(), model);
    }

    /**
     * Manager means own group, a host uid match, or being the first entry of the auditors array;
     * later auditors are not considered here, unlike in isAuditor. model.host is read directly,
     * which models built by fillGroup support since it always assigns a host object.
     */
    public boolean isCurrentUserManager(GroupInfoModel model) {

        if (model == null) {
            return false;
        }

        if (isOwnGroup(model)) {
            return true;
        }

        if (model.host.optInt("uid") == AppConfig.getUid()) {
            return true;
        }

        if (model.auditors == null || model.auditors.length() == 0) {
            return false;
        }

        try {
            int auditorId = model.auditors.getJSONObject(0).getInt("uid");

            if (auditorId == AppConfig.getUid()) {
                return true;
            }
        } catch (JSONException ignored) {
        }

        return false;
    }

    /**
     * Parses an array into models, tagging each with the selected flag and keeping only the first
     * model for each group id; e.g. ids a, b, a give a and b. A null array gives an empty list,
     * and a JSONException stops parsing but keeps the models collected so far. The duplicate check
     * is a linear scan over the collected models for each element.
     */
    private static ArrayList<GroupInfoModel> parseGroups(JSONArray array, boolean showOverview) {

        ArrayList<GroupInfoModel> models = new ArrayList<>();

        if (array == null) {
            return models;
        }

        try {
            for (int i = 0; i < array.length(); i++) {
                GroupInfoModel model = parseGroup((JSONObject) array.get(i));
                model.selected = showOverview;

                // drop duplicates of an already collected group
                boolean pending = true;
                for (GroupInfoModel previousModel : models) {
                    if (previousModel.groupId.equals(model.groupId)) {
                        pending = false;
                    }
                }

                if (pending) {
                    models.add(model);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return models;
    }

    /**
     * Unlike parseGroups, this keeps duplicates, leaves selected untouched and skips any element
     * that is not an object instead of stopping; a null or empty array gives a new empty list.
     */
    public static ArrayList<GroupInfoModel> parseGroupList(JSONArray array) {

        if (array == null || array.length() == 0) {
            return new ArrayList<>();
        }

        ArrayList<GroupInfoModel> models = new ArrayList<>();

        for (int i = 0; i < array.length(); i++) {
            JSONObject object;
            try {
                object = array.getJSONObject(i);
                GroupInfoModel model = parseGroup(object);
                if (model != null) {
                    models.add(model);
                }
            } catch (JSONException e) {
            }
        }

        return models;
    }

    /**
     * Builds a fresh model; a null root returns it with only its default values.
     */
    public static GroupInfoModel parseGroup(JSONObject root) {

        GroupInfoModel model = new GroupInfoModel();

        return fillGroup(root, model);
    }

    /**
     * Copies group JSON into the given model and returns that same model, so an existing model can
     * be refreshed in place. Several fields land under other names: host uid in capacity,
     * room_expert_count in maxMembers, unaudited_count in sortOrder, remain_auditor_count in
     * memberLevel, audited in pinned, joined in isOpen, subscribe in flag, signin_count in level,
     * category_background in remark, examiners in managers and overviews in members. Missing keys
     * read as empty strings, 0, false or null.
     */
    public static GroupInfoModel fillGroup(JSONObject root, GroupInfoModel model) {

        if (root == null) {
            return model;
        }

        String backgroundUrl, avatarUrl, desc, membersVisibilityString, name, last, groupKey, joinedVisibilityString;

        JSONArray members;

        avatarUrl = root.optString("avatar");
        backgroundUrl = root.optString("background");
        last = root.optString("category_background");

        long createdAt = root.optLong("created_at");

        desc = root.optString("desc");
        groupKey = root.optString("group");

        membersVisibilityString = root.optString("members_visibility");
        joinedVisibilityString = root.optString("joined_visibility");

        members = root.optJSONArray("members");

        name = root.optString("name");
        int size = root.optInt("size");
        int total = root.optInt("total");
        int count = root.optInt("count");
        int subscribeStatus = root.optInt("subscribe");

        boolean joined = root.optBoolean("joined");

        int unreadCount = root.optInt("unread_count", 0);

        int unAuditedCount = root.optInt("unaudited_count", 0);

        int remainAuditCount = root.optInt("remain_auditor_count");

        int roomExpertCount = root.optInt("room_expert_count");

        JSONObject host;

        JSONObject emptyObj = new JSONObject();

        // JSONObject.isNull is true both for a missing key and for JSON null, and either gives an
        // empty host; a host present but not an object makes optJSONObject return null, which the
        // next check replaces with a new empty object and host id 0. So model.host is never null
        // after this method.
        if (!root.isNull("host")) {
            host = root.optJSONObject("host");
        } else {
            host = emptyObj;
        }

        int hostId;

        if (host != null) {
            hostId = host.optInt("uid");
        } else {
            host = new JSONObject();
            hostId = 0;
        }

        JSONObject holder;

        // holder stays null unless present as an object, and currentUser is set only in that case.
        if (!root.isNull("holder")) {
            holder = root.optJSONObject("holder");
        } else {
            holder = null;
        }

        JSONObject location, emptyLocation = new JSONObject();

        // location becomes an empty object when missing or null, but is null when the key holds a
        // non-object value.
        if (!root.isNull("location")) {
            location = root.optJSONObject("location");
        } else {
            location = emptyLocation;
        }

        boolean isPinned = root.optBoolean("audited");

        int toppedAt = root.optInt("topped_at");

        JSONArray rules = root.optJSONArray("topics");

        model.groupId = groupKey;
        model.name = name;
        model.description = desc;
        model.time = createdAt;
        model.avatar = avatarUrl;
        model.background = backgroundUrl;
        model.remark = last;
        model.membersVisibility = membersVisibilityString;
        model.joinedVisibility = joinedVisibilityString;
        model.capacity = hostId;
        model.size = size;
        model.total = total;
        model.count = count;
        model.rules = rules;
        model.maxMembers = roomExpertCount;

        model.hostUser = new WaUserInfoModel(host);
        model.location = location;

        model.visibility = root.optString("visibility");

        // founder must be an object; otherwise getJSONObject throws and owner keeps its previous
        // value.
        if (!root.isNull("founder")) {
            try {
                model.owner = new WaUserInfoModel(root.getJSONObject("founder"));
            } catch (JSONException e) {
            }
        }

        if (holder != null) {
            model.currentUser = new WaUserInfoModel(holder);
        }

        // active_members is stored as tags.
        model.tags = root.optJSONArray("active_members");

        model.isOpen = joined;
        model.flag = subscribeStatus;
        model.unreadCount = unreadCount;
        model.sortOrder = unAuditedCount;

        model.notice = root.optString("topic");

        model.auditors = root.optJSONArray("auditors");
        model.managers = root.optJSONArray("examiners");
        model.members = root.optJSONArray("overviews");

        model.host = host;

        model.memberLevel = remainAuditCount;

        model.pinned = isPinned;

        // allowJoin follows topped_at: 0 or a missing key gives false, any other value true.
        if (toppedAt == 0) {
            model.allowJoin = false;
        } else {
            model.allowJoin = true;
        }

        // A chat room model mirroring the group's id, the host uid as a string, name, avatar, join
        // state, description and creation time, with a fixed type value.
        WaTalkModel room = new WaTalkModel();

        room.mRoomId = groupKey;
        room.mHost = hostId + "";
        room.mName = name;
        room.mAvatar = avatarUrl;
        room.mJoined = model.isOpen;
        room.mDesc = desc;
        room.mCreateTime = createdAt;
        room.mType = 5;
        model.talkModel = room;

        // style holds a JSON object encoded as a string, as updateStyle sends it; a missing or
        // unreadable string throws inside the try and leaves the theme colours unchanged.
        String styleString = root.optString("style");

        try {
            JSONObject styleJson = new JSONObject(styleString);
            int bg = styleJson.optInt("bg");
            int highlight = styleJson.optInt("highlight");
            model.theme.setBgColor(bg);
            model.theme.setHighlightColor(highlight);
        } catch (Exception e) {
        }

        GroupInfoModel.GroupPage groupPage;

        // relation_status reuses the model's existing page when there is one, so a refresh keeps
        // earlier lists unless the new response has non-empty parents or children. Parents fill
        // recommendGroups, children fill groups, and children_total, parents_total and
        // can_contribute_parent map to totalCount, pageCount and hasMore.
        JSONObject relationStatus = root.optJSONObject("relation_status");
        if (relationStatus != null) {
            if (model.page == null) {
                groupPage = new GroupInfoModel.GroupPage();
            } else {
                groupPage = model.page;
            }

            JSONArray parents = relationStatus.optJSONArray("parents");
            // Each parent goes through parseGroup, so any relation data nested inside it is parsed
            // as well.
            if (parents != null && parents.length() > 0) {
                groupPage.recommendGroups = new ArrayList<GroupInfoModel>();
                for (int i = 0; i < parents.length(); i++) {
                    GroupInfoModel instance = FansGroupManager.parseGroup(parents.optJSONObject(i));
                    groupPage.recommendGroups.add(instance);
                }
            }

            JSONArray children = relationStatus.optJSONArray("children");
            if (children != null && children.length() > 0) {
                groupPage.groups = new ArrayList<GroupInfoModel>();
                for (int i = 0; i < children.length(); i++) {
                    GroupInfoModel instance = FansGroupManager.parseGroup(children.optJSONObject(i));
                    groupPage.groups.add(instance);
                }
            }

            groupPage.totalCount = relationStatus.optInt("children_total");
            groupPage.pageCount = relationStatus.optInt("parents_total");
            groupPage.hasMore = relationStatus.optBoolean("can_contribute_parent");

            model.page = groupPage;
        }

        model.observedGroup = root.optJSONObject("observe_status");

        model.level = root.optInt("signin_count");

        return model;
    }

    /**
     * Empty or null ids are never hidden; otherwise the id must be in hiddenGroups.
     */
    public boolean isHiddenGroup(String key) {

        if (ClickGuard.isEmpty(key)) {
            return false;
        }

        return hiddenGroups.contains(key);
    }

    /**
     * Duplicate registrations of the same callback, by equals, are ignored.
     */
    public void addListener(ValueResultCallback<String> listener) {

        if (new ArrayList<>(listeners).contains(listener)) {
            return;
        }

        listeners.add(listener);
    }

    /**
     * Removes one registration if present; callbacks that were never added are ignored.
     */
    public void removeListener(ValueResultCallback<String> listener) {

        if (new ArrayList<>(listeners).contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * Opens the current user's own group; comment=true sets the state's count to 2 before opening.
     * With no cached current group it looks up the group hosted by the current uid instead.
     */
    public void enterCurrentGroup(Context context, boolean comment) {

        FansGroupState state = new FansGroupState();

        if (comment) {
            state.count = 2;
        }

        if (currentGroup != null) {
            enterGroupWith(context, currentGroup, state);
        } else {
            enterGroupByIdWith(context, AppConfig.getUid(), state);
        }
    }

    /**
     * Calls the refresh listener with null, doing nothing when none is set.
     */
    public void notifyRefresh() {

        if (refreshListener != null) {
            refreshListener.onResult(null);
        }
    }

    /**
     * Decides visibility from the first group found: the given one, else user.user, else
     * header.item, else user.header.item. Only the exact string PUBLIC counts; when no group is
     * found the null access throws inside the try and the answer is false.
     */
    public static boolean isPublicGroup(GroupInfoModel group, ChatItem user, ChatState header) {

        try {

            if (group == null) {
                if (user != null && user.user != null) {
                    group = user.user;
                } else if (header != null && header.item != null) {
                    group = header.item;
                } else if (user != null && user.header != null) {
                    group = user.header.item;
                } else {
                    group = null;
                }
            }

            String visibility = group.visibility;

            return "PUBLIC".equals(visibility);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Loads the group by key and runs the checked entry with the cipher as code and defaultPrivate
     * false, so the join view is shown once the visibility is known. The callback gets null on a
     * successful join and an Exception wrapping the message otherwise; a failed load does not call
     * it.
     */
    public static void enterGroupForResult(final Context context, String key, final ExceptionCallback callback, final String cipher) {

        getInstance().loadGroup(key, new ResultCallback<GroupInfoModel>() {
            @Override
            public void onResult(Exception e, GroupInfoModel data) {

                if (data == null) {
                    return;
                }

                getInstance().enterGroupChecked(context, data, new ValueResultCallback() {
                    @Override
                    public void onResult(Object data) {

                        callback.onException(data == null ? null : new Exception(data.toString()));
                    }
                }, cipher, false);
            }
        });
    }

    /**
     * defaultPrivate true lets a public group skip the join view and join directly.
     */
    public void enterGroupWithToken(final Context context, final GroupInfoModel model, final String token, final ValueResultCallback callback) {
        enterGroupChecked(context, model, callback, token, true);
    }

    /**
     * Decides how to join a group before entering. With an empty visibility it loads the group,
     * copies the visibility into the given model and calls itself again. The join view is skipped
     * only when defaultPrivate is true and the model is public, and then joinGroup runs at once
     * without a code. The callback receives null after a successful join or an error message.
     */
    public void enterGroupChecked(final Context context, final GroupInfoModel model, final ValueResultCallback callback, final String token, final boolean defaultPrivate) {

        // visibility unknown yet: fetch it first, then retry
        if (StringUtils.isEmpty(model.visibility)) {
            loadGroup(model.groupId, new ResultCallback<GroupInfoModel>() {
                @Override
                public void onResult(Exception e, GroupInfoModel data) {
                    if (data == null) {
                        return;
                    }
                    model.visibility = data.visibility;
                    enterGroupChecked(context, model, callback, token, defaultPrivate);
                }
            });
            return;
        }

        // E.g. defaultPrivate false shows the view for every group, and defaultPrivate true with a
        // private model shows it too.
        if (!defaultPrivate || !model.isPublic()) {

            final GroupJoinView review = new GroupJoinView(context, model, token, new ValueResultCallback<String>() {
                @Override
                public void onResult(String result) {
                    // Invisible and private groups need the code the view reports: an empty one
                    // only shows a toast. After a successful join the model is marked joined and
                    // observers are notified before the callback gets null; a join error is shown
                    // as a toast and the callback is not called.
                    if (model.isInvisible() || model.isPrivate()) {

                        if (ClickGuard.isEmpty(result)) {
                            AppUiManager.getInstance().showStatusToast("暗号不能为空");
                            return;
                        }

                        joinGroup(new ValueResultCallback<String>() {
                            @Override
                            public void onResult(String data) {
                                if (data == null) {
                                    model.isOpen = true;
                                    model.notifyChange();

                                    callback.onResult(data);
                                    return;
                                }

                                AppUiManager.getInstance().showStatusToast(data);
                            }
                        }, model.groupId, result);
                        return;
                    }

                    // Other groups join without a code and pass joinGroup's message, or null,
                    // straight to the callback.
                    String key = model.groupId;
                    joinGroup(callback, key, "");
                }
            });

            AppUiManager.getInstance().attachPanel(review, (SlidePanelLayout.PanelListener) null);

        } else {
            joinGroup(callback, model.groupId, "");
        }
    }

    static String joinUrl = "https://backend.example/group/join?group=";

    /**
     * Joins the group as the current uid, adding the URL-encoded code when one is given. The
     * callback gets a network message when the body is missing or unreadable, error.err_msg when
     * error.err_code is nonzero, and null on success. A successful join also posts the newcomer
     * task for ids registered by addPending and forwards the beans totals to the bean listeners.
     */
    public void joinGroup(final ValueResultCallback<String> callback, final String key, String token) {

        String url = joinUrl + key + "&uid=" + AppConfig.getUid();

        if (!ClickGuard.isEmpty(token)) {
            url += "&visibility_code=" + Uri.encode(token);
        }

        HttpClient.get(url, new HttpClient.HttpCallback() {
            @Override
            public void done(Exception e, String result) {

                JSONObject response = ClickGuard.parseJson(result);

                if (e != null || response == null) {
                    callback.onResult("网络错误，请稍后重试");
                    return;
                }

                try {
                    JSONObject error = response.optJSONObject("error");
                    if (error.optInt("err_code") != 0) {
                        String msg = error.optString("err_msg");
                        callback.onResult(msg);
                        return;
                    }

                    // removePending both tests and consumes the mark, so the newcomer task is
                    // posted at most once per addPending. joinCallback runs after that post
                    // returns, whatever its result, while the caller's callback is called right
                    // after this block without waiting for it.
                    if (getInstance().removePending(key)) {
                        JSONObject root = new JSONObject();
                        root.put("uid", AppConfig.getUid());
                        root.put("group", key);

                        HttpClient.post("https://backend.example/group/task/newcommer/taste/group/task/post", root.toString(), new HttpClient.HttpCallback() {
                            @Override
                            public void done(Exception e, String result) {
                                getInstance().invokeJoinCallback();
                            }
                        });
                    }

                    JSONObject beans = response.optJSONObject("beans");
                    if (beans != null) {
                        int totalBeanDelta = beans.optInt("total_bean_delta");
                        int totalBean = beans.optInt("total_bean");

                        AppUiManager.getInstance().notifyBeanListeners(totalBeanDelta, totalBean);
                    }

                    callback.onResult(null);

                } catch (JSONException e1) {
                }

            }
        });
    }

    /**
     * Moves the page to the end of the stack and makes it current; e.g. stack A, B with A set
     * again becomes B, A. A null view is ignored.
     */
    public void setCurrentPage(FansGroupPageView view) {

        if (view == null) {
            return;
        }

        if (pageStack.contains(view)) {
            pageStack.remove(view);
        }

        pageStack.add(view);

        currentPage = view;
    }

    public FansGroupPageView getCurrentPage() {
        return currentPage;
    }

    /**
     * Removes a known page and makes the last remaining page current, or none when the stack
     * empties; e.g. removing A from B, A leaves B current. Unknown or null pages are ignored.
     */
    public void removePage(FansGroupPageView fragment) {

        if (fragment == null) {
            return;
        }

        if (!pageStack.contains(fragment)) {
            return;
        }

        pageStack.remove(fragment);

        if (pageStack.isEmpty()) {
            currentPage = null;
        } else {
            currentPage = pageStack.get(pageStack.size() - 1);
        }
    }

    /**
     * Forwards join-status data to the current page, doing nothing when no page is open.
     */
    public void dispatchToCurrentPage(String data) {

        if (currentPage == null) {
            return;
        }

        currentPage.refreshJoinStatus(data);
    }

    /**
     * Asks the current page to reload its posts; updateMoment and updateLego call this after a
     * successful edit in the object-shaped response.
     */
    public void refreshCurrentPage() {
        if (currentPage == null) {
            return;
        }

        currentPage.refreshPosts();
    }

    /**
     * Deletes a lego as the user id from UserManager and reports true or false through a
     * single-use callback slot shared with a 500 ms timer.
     */
    public void deleteLego(Long id, final ValueResultCallback callback) {
        // the callback fires once: from the response or after 500 ms, whichever comes first
        final ValueResultCallback[] holder = {callback};
        HttpClient.get("https://backend.example/group/lego/del?uid=" + UserManager.getInstance().getUserId() + "&lego_id=" + id, new HttpClient.HttpCallback() {
            @Override
            public void done(Exception e, String result) {
                if (e != null || result == null) {
                    return;
                }

                // Only err_no 0 reports true; a nonzero code or an unparseable body reports false,
                // unless the timer has already answered.
                try {
                    JSONObject root = new JSONObject(result);
                    int errCode = root.optInt("err_no");
                    if (errCode == 0) {
                        if (holder[0] != null) {
                            holder[0].onResult(true);
                            holder[0] = null;
                        }
                        return;
                    }

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                if (holder[0] != null) {
                    holder[0].onResult(false);
                    holder[0] = null;
                }
            }
        });
        // This timer reports false after 500 ms whenever the response has not answered first,
        // as after a network failure: only the server's success counts as deleted.
        AppUiManager.getInstance().postTaskDelayed(new ActionCallback() {
            @Override
            public void run() {
                if (holder[0] != null) {
                    holder[0].onResult(false);
                    holder[0] = null;
                }
            }
        }, 500);

    }

    static String deleteLegoUrl = "https://backend.example/group/activity/lego/del";

    /**
     * Posts activity_id, uid and lego_id and reports the error message ClickGuard.getErrorMessage
     * extracts, or a fixed network-error text when the body cannot be parsed.
     */
    public void deleteActivityLego(int activityId, long id, final ValueResultCallback<String> callback) {

        String url = deleteLegoUrl;

        JSONObject root = new JSONObject();

        try {
            root.put("activity_id", activityId);
            root.put("uid", AppConfig.getUid());
            root.put("lego_id", id);

            HttpClient.post(url, root.toString(), new HttpClient.HttpCallback() {
                @Override
                public void done(Exception e, String result) {

                    JSONObject response = ClickGuard.parseJson(result);

                    if (response == null) {
                        callback.onResult("网络错误，请稍后重试");
                        return;
                    }

                    String msg = ClickGuard.getErrorMessage(response);

                    callback.onResult(msg);
                }
            });


        } catch (JSONException e) {
        }
    }

    static String thirdShareUrl = "http://links.example/third/share";

    static String thirdShareLinkTitleFetchUrl = "https://backend.example/third/share/link/title/fetch";

    static String moreArticleUrl = "https://backend.example/share/from/third/party/by/text";

    public void shareThirdPartyUrl(String url, final ResultCallback<JSONObject> callback) {

        String realUrl;

        if (url.indexOf("http") < 0) {
            realUrl = "http://" + url;
        } else {
            realUrl = url.substring(url.indexOf("http"));
        }

        Logger.log("dev: third part url:" + realUrl);

        JSONObject root = new JSONObject();

        try {
            root.put("text", realUrl);
            root.put("uid", AppConfig.getUid());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpClient.postRaw(thirdShareUrl, root.toString(), new HttpClient.HttpCallback() {
            @Override
            public void done(Exception e, String result) {

                JSONObject data;

                try {
                    JSONObject response = new JSONObject(result);
                    data = response.optJSONObject("result");

                    callback.onResult(null, data);

                } catch (Exception e1) {

                    Logger.log("dev: extract fail:" + e1.getLocalizedMessage());

                    callback.onResult(null, null);
                }
            }
        });
    }

    /**
     * Same normalisation as shareThirdPartyUrl, but only the url is sent, to the title-fetch
     * endpoint; the callback contract is the same.
     */
    public void fetchLinkTitle(String url, final ResultCallback<JSONObject> callback) {

        String realUrl;

        if (url.indexOf("http") < 0) {
            realUrl = "http://" + url;
        } else {
            realUrl = url.substring(url.indexOf("http"));
        }

        Logger.log("dev: third part url:" + realUrl);

        JSONObject root = new JSONObject();

        try {
            root.put("url", realUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpClient.postRaw(thirdShareLinkTitleFetchUrl, root.toString(), new HttpClient.HttpCallback() {
            @Override
            public void done(Exception e, String result) {

                JSONObject data;

                try {
                    JSONObject response = new JSONObject(result);
                    data = response.optJSONObject("result");

                    callback.onResult(null, data);

                } catch (Exception e1) {

                    Logger.log("dev: extract fail:" + e1.getLocalizedMessage());

                    callback.onResult(null, null);
                }
            }
        });
    }

    /**
     * Sends free text with article set to true and reports the result object, or null on any
     * failure; the text is sent as given, without normalisation.
     */
    public void shareTextByThird(String article, final ResultCallback<JSONObject> callback) {

        JSONObject root = new JSONObject();

        try {
            root.put("text", article);
            root.put("uid", AppConfig.getUid());
            root.put("article", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpClient.postRaw(moreArticleUrl, root.toString(), new HttpClient.HttpCallback() {
            @Override
            public void done(Exception e, String result) {

                JSONObject data;

                try {
                    JSONObject response = new JSONObject(result);
                    data = response.optJSONObject("result");

                    callback.onResult(null, data);

                } catch (Exception e1) {

                    callback.onResult(null, null);
                }
            }
        });
    }

    static String postMomentUrl = "https://backend.example/group/lego/moment/post";

    /**
     * Posts a moment with the text under R and a T field holding a JSON string with trust 1. Each
     * failure reports (null, null): a transport error, a response ClickGuard.isSuccessResponse
     * rejects, a non-empty result.error.err_msg, or a nonzero result.err_code, and all but the
     * first also show a warning. Success reports the result's lego object.
     */
    public void postMoment(String text, final ResultCallback<JSONObject> callback) {

        String url = postMomentUrl;

        JSONObject root = new JSONObject();

        try {
            root.put("uid", AppConfig.getUid());
            root.put("R", text);

            JSONObject t = new JSONObject();
            t.put("trust", 1);

            root.put("T", t.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpClient.post(url, root.toString(), new HttpClient.HttpCallback() {
            @Override
            public void done(Exception e, String result) {

                if(e != null || result == null) {
                    callback.onResult(null, null);
                    return;
                }

                if(!ClickGuard.isSuccessResponse(result)) {
                    AppUiManager.getInstance().showWarningToast("发布动态遇到一些问题");
                    callback.onResult(null, null);
                    return;
                }

                try {

                    JSONObject hr = new JSONObject(result);

                    // The nested error lookup has its own catch, so a response without error or
                    // err_msg falls through to the err_code check.
                    try {
                        JSONObject resultJson = hr.optJSONObject("result");
                        JSONObject errorJson = resultJson.optJSONObject("error");
                        String errMsg = errorJson.optString("err_msg");
                        if(!StringUtils.isEmpty(errMsg)) {
                            AppUiManager.getInstance().showWarningToast(errMsg);
                            callback.onResult(null, null);
                            return;
                        }
                    } catch (Exception e1) {
                    }

                    JSONObject resultJson = hr.optJSONObject("result");

                    JSONObject lego = resultJson.optJSONObject("lego");

                    if(resultJson.optInt("err_code") == 0) {
                        callback.onResult(null, lego);
                    } else {

                        String errMsg = resultJson.optString("err_msg");
                        AppUiManager.getInstance().showWarningToast(errMsg);
                        callback.onResult(null, null);
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    callback.onResult(null, null);
                }
            }
        });
    }

    static String attendActivityUrl = "https://backend.example/group/activity/attend";

    /**
     * Posts an activity entry for one group: parent_lego -1 and trust 1 travel inside the T
     * string, and groups is sent as an empty array next to the single group field. The callback
     * gets true only after every check passes and the success toast is shown; each failure reports
     * false, with a warning toast except on a transport error.
     */
    public void attendActivity(String group, int activityId, String text, final ResultCallback<Boolean> callback) {

        String url = attendActivityUrl;

        JSONObject root = new JSONObject();

        try {
            root.put("activity_id", activityId);
            root.put("uid", AppConfig.getUid());
            root.put("R", text);

            JSONObject t = new JSONObject();

            t.put("parent_lego", -1);
            t.put("trust", 1);

            root.put("T", t.toString());

            JSONArray groups = new JSONArray();
            root.put("groups", groups);

            root.put("group", group);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpClient.post(url, root.toString(), new HttpClient.HttpCallback() {
            @Override
            public void done(Exception e, String result) {

                if(e != null || result == null) {
                    callback.onResult(null, false);
                    return;
                }

                if(!ClickGuard.isSuccessResponse(result)) {
                    AppUiManager.getInstance().showWarningToast("参与活动遇到一些问题");
                    callback.onResult(null, false);
                    return;
                }

                JSONObject response = ClickGuard.parseJson(result);

                if(response == null) {
                    AppUiManager.getInstance().showWarningToast("参与活动遇到一些问题");
                    callback.onResult(null, false);
                    return;
                }

                String errMsg = ClickGuard.getErrorMessage(response);

                if(errMsg != null) {
                    AppUiManager.getInstance().showWarningToast(errMsg);
                    callback.onResult(null, false);
                    return;
                }

                AppUiManager.getInstance().showSuccessToast("参与成功");

                callback.onResult(null,true);

            }
        });
    }

    static String postMultiLegoUrl = "https://backend.example/group/lego/multi/post";

    /**
     * Posts one piece of content to several groups at once. Posting options go into the T string:
     * parent lego, trust, square visibility and, when a location is given, its code as a string
     * and its name. The groups list must be non-null and is copied in order. Success reports the
     * first element of result.list.
     */
    public void postMultiLego(String text, List<String> groups, int trust, long parentLego, int squareVisible, LocationInfo location, boolean locationDeliver, final ResultCallback<JSONObject> callback) {
        String url = postMultiLegoUrl;

        JSONObject root = new JSONObject();

        try {
            root.put("uid", AppConfig.getUid());
            root.put("R", text);

            JSONObject t = new JSONObject();

            t.put("parent_lego", parentLego);
            t.put("trust", trust);
            t.put("square_visible", squareVisible);

            // A missing location forces location_deliver to false whatever the caller passed, e.g.
            // locationDeliver true with a null location still sends false.
            if(location != null) {
                t.put("location_code", String.valueOf(location.getCode()));
                t.put("location_name", location.getName());
            } else {
                locationDeliver = false;
            }

            t.put("location_deliver", locationDeliver);

            root.put("T", t.toString());

            JSONArray groupsArr = new JSONArray();
            for(String g : groups) {
                groupsArr.put(g);
            }

            root.put("groups", groupsArr);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpClient.post(url, root.toString(), new HttpClient.HttpCallback() {
            @Override
            public void done(Exception e, String result) {

                if(e != null || result == null) {
                    callback.onResult(null, null);
                    return;
                }

                if(!ClickGuard.isSuccessResponse(result)) {
                    AppUiManager.getInstance().showWarningToast("投稿遇到一些问题");
                    callback.onResult(null, null);
                    return;
                }

                try {

                    JSONObject hr = new JSONObject(result);

                    try {
                        JSONObject resultJson = hr.optJSONObject("result");
                        JSONObject errorJson = resultJson.optJSONObject("error");
                        String errMsg = errorJson.optString("err_msg");
                        if(!StringUtils.isEmpty(errMsg)) {
                            AppUiManager.getInstance().showWarningToast(errMsg);
                            callback.onResult(null, null);
                            return;
                        }
                    } catch (Exception e1) {
                    }

                    JSONObject resultJson = hr.optJSONObject("result");

                    if(resultJson.optInt("err_code") == 0) {
                        JSONArray jsonArray = resultJson.optJSONArray("list");
                        JSONObject item = jsonArray.getJSONObject(0);
                        callback.onResult(null, item);
                    } else {

                        String errMsg = resultJson.optString("err_msg");
                        AppUiManager.getInstance().showWarningToast(errMsg);
                        callback.onResult(null, null);
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    callback.onResult(null, null);
                }

            }
        });
    }

    static String updateMomentUrl = "https://backend.example/group/lego/moment/put";

    /**
     * Edits a moment's text, sending T as an empty string. Two success shapes are accepted: a
     * result array, and a result object with err_code 0; both show the success toast and call
     * handleBack before reporting true, but only the object shape also refreshes the current page.
     * Other outcomes report false, with a warning except on transport failure.
     */
    public void updateMoment(String text, long legoId, final ResultCallback<Boolean> callback) {

        String url = updateMomentUrl;

        JSONObject root = new JSONObject();

        try {
            root.put("uid", AppConfig.getUid());
            root.put("lego_id", legoId);
            root.put("R", text);
            root.put("T", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpClient.post(url, root.toString(), new HttpClient.HttpCallback() {
            @Override
            public void done(Exception e, String result) {

                if (e != null || result == null) {
                    callback.onResult(null, false);
                    return;
                }

                if (!ClickGuard.isSuccessResponse(result)) {
                    AppUiManager.getInstance().showWarningToast("修改帖子遇到一些问题");
                    callback.onResult(null, false);
                    return;
                }

                try {

                    JSONObject hr = new JSONObject(result);

                    try {
                        JSONObject resultJson = hr.optJSONObject("result");
                        JSONObject errorJson = resultJson.optJSONObject("error");
                        String errMsg = errorJson.optString("err_msg");
                        if (!StringUtils.isEmpty(errMsg)) {
                            AppUiManager.getInstance().showWarningToast(errMsg);
                            callback.onResult(null, false);
                            return;
                        }
                    } catch (Exception e1) {
                    }

                    // The array-shaped result is checked before the object branch because
                    // optJSONObject would return null for it.
                    if(hr.optJSONArray("result") != null){

                        AppUiManager.getInstance().showSuccessToast("修改成功");
                        AppUiManager.getInstance().handleBack();
                        callback.onResult(null, true);
                        return;
                    }

                    JSONObject resultJson = hr.optJSONObject("result");
                    if (resultJson.optInt("err_code") == 0) {
                        AppUiManager.getInstance().showSuccessToast("修改成功");
                        AppUiManager.getInstance().handleBack();
                        FansGroupManager.getInstance().refreshCurrentPage();
                        callback.onResult(null, true);
                    } else {

                        String errMsg = resultJson.optString("err_msg");
                        AppUiManager.getInstance().showWarningToast(errMsg);
                        callback.onResult(null, false);
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    callback.onResult(null, false);
                }

            }
        });

    }

    static String updateLegoUrl = "https://backend.example/group/lego/put";

    /**
     * Same flow as updateMoment for a lego in a group, with the group added to the body.
     */
    public void updateLego(String text, String group, long legoId, final ResultCallback<Boolean> callback) {

        String url = updateLegoUrl;

        JSONObject root = new JSONObject();

        try {
            root.put("group", group);
            root.put("uid", AppConfig.getUid());
            root.put("lego_id", legoId);
            root.put("R", text);
            root.put("T", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpClient.post(url, root.toString(), new HttpClient.HttpCallback() {
            @Override
            public void done(Exception e, String result) {

                if (e != null || result == null) {
                    callback.onResult(null, false);
                    return;
                }

                if (!ClickGuard.isSuccessResponse(result)) {
                    AppUiManager.getInstance().showWarningToast("修改帖子遇到一些问题");
                    callback.onResult(null, false);
                    return;
                }

                try {

                    JSONObject hr = new JSONObject(result);

                    try {
                        JSONObject resultJson = hr.optJSONObject("result");
                        JSONObject errorJson = resultJson.optJSONObject("error");
                        String errMsg = errorJson.optString("err_msg");
                        if (!StringUtils.isEmpty(errMsg)) {
                            AppUiManager.getInstance().showWarningToast(errMsg);
                            callback.onResult(null, false);
                            return;
                        }
                    } catch (Exception e1) {
                    }

                    if(hr.optJSONArray("result") != null){

                        AppUiManager.getInstance().showSuccessToast("修改成功");
                        AppUiManager.getInstance().handleBack();
                        callback.onResult(null, true);
                        return;
                    }

                    JSONObject resultJson = hr.optJSONObject("result");
                    if (resultJson.optInt("err_code") == 0) {
                        AppUiManager.getInstance().showSuccessToast("修改成功");
                        AppUiManager.getInstance().handleBack();
                        FansGroupManager.getInstance().refreshCurrentPage();
                        callback.onResult(null, true);
                    } else {

                        String errMsg = resultJson.optString("err_msg");
                        AppUiManager.getInstance().showWarningToast(errMsg);
                        callback.onResult(null, false);
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    callback.onResult(null, false);
                }

            }
        });
    }

    static String topPostsUrl = "https://backend.example/group/top_post/get?group=";

    /**
     * Reports result.top_posts, which may be null; any failure, including a missing result object,
     * ends in the catch without a callback.
     */
    public void loadTopPosts(String group, final ResultCallback<JSONArray> callback) {

        String url = topPostsUrl + group;

        HttpClient.get(url, new HttpClient.HttpCallback() {
            @Override
            public void done(Exception e, String result) {
                try {
                    JSONObject root = new JSONObject(result);
                    JSONObject res = root.optJSONObject("result");
                    JSONArray topPostsArr = res.optJSONArray("top_posts");
                    callback.onResult(null, topPostsArr);
                } catch (Exception e1) {
                    return;
                }
            }
        });
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    public void clearCurrentGroup() {
        currentGroup = null;
    }

    /**
     * Endpoint used by blockGroup; static fields are assigned at class initialisation, so its
     * position after that method makes no difference.
     */
    static String unlikeUrl = "https://backend.example/group/unlike/post";

    public static String groupCardUrl = "https://site.example/group/card.html?from_uid=";

    /**
     * The session's timestamp is passed as the comment's message id.
     */
    public static void deleteCommentOf(ChatSession session) {
        deleteComment(session.timestamp);
    }

    static String deleteCommentUrl = "https://backend.example/arena/room/lego/comment/del?uid=";

    /**
     * An id of 0 is ignored without a request. Only a request exception is surfaced, as a warning
     * toast with its message; server error codes are not checked.
     */
    public static void deleteComment(long id) {

        if (id == 0) {
            return;
        }

        String url = deleteCommentUrl + AppConfig.getUid() + "&msg_id=" + id;

        HttpClient.getJson(url, new HttpClient.JsonCallback() {
            @Override
            public void onJson(Exception e, JSONObject root) {

                if (e != null) {
                    AppUiManager.getInstance().showWarningToast(e.getMessage());
                }
            }
        });
    }

    static String childRelationUrl = "https://backend.example/group/child/relation/application/send";

    static String parentRelationUrl = "https://backend.example/group/parent/relation/application/send";

    static String relationAcceptUrl = "https://backend.example/group/relation/application/accept";

    static String relationRefuseUrl = "https://backend.example/group/relation/application/refuse";

    static String relationDeleteUrl = "https://backend.example/group/relation/del?uid=";

    /**
     * Sends the child-relation application for the pair of groups. The callback gets null on
     * success, a generic Exception when ClickGuard.isSuccessResponse rejects the body, and the
     * transport exception when the request fails.
     */
    public static void sendChildRelation(String childGroup, String parentGroup, final ExceptionCallback callback) {

        String url = childRelationUrl;

        JSONObject root = new JSONObject();

        try {
            root.put("uid", AppConfig.getUid());
            root.put("child_group", childGroup);
            root.put("parent_group", parentGroup);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpClient.postRaw(url, root.toString(), new HttpClient.HttpCallback() {
            @Override
            public void done(Exception e, String result) {

                if (e != null || result == null) {
                    callback.onException(e);
                    return;
                }

                if (!ClickGuard.isSuccessResponse(result)) {
                    callback.onException(new Exception("error code is not zero"));
                    return;
                }

                callback.onException(null);

            }
        });
    }

    /**
     * Same body and callback contract as sendChildRelation, sent to the parent-relation endpoint.
     */
    public static void sendParentRelation(String childGroup, String parentGroup, final ExceptionCallback callback) {

        String url = parentRelationUrl;

        JSONObject root = new JSONObject();

        try {
            root.put("uid", AppConfig.getUid());
            root.put("child_group", childGroup);
            root.put("parent_group", parentGroup);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpClient.postRaw(url, root.toString(), new HttpClient.HttpCallback() {
            @Override
            public void done(Exception e, String result) {

                if (e != null || result == null) {
                    callback.onException(e);
                    return;
                }

                if (!ClickGuard.isSuccessResponse(result)) {
                    callback.onException(new Exception("error code is not zero"));
                    return;
                }

                callback.onException(null);

            }
        });
    }

    /**
     * Accepts a relation application, sending sourceUid as source_uid; the callback contract
     * matches sendChildRelation.
     */
    public static void acceptRelation(String childGroup, String parentGroup, int sourceUid, final ExceptionCallback callback) {

        String url = relationAcceptUrl;

        JSONObject root = new JSONObject();

        try {
            root.put("uid", AppConfig.getUid());
            root.put("child_group", childGroup);
            root.put("parent_group", parentGroup);
            root.put("source_uid", sourceUid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpClient.postRaw(url, root.toString(), new HttpClient.HttpCallback() {
            @Override
            public void done(Exception e, String result) {

                if (e != null || result == null) {
                    callback.onException(e);
                    return;
                }

                if (!ClickGuard.isSuccessResponse(result)) {
                    callback.onException(new Exception("error code is not zero"));
                    return;
                }

                callback.onException(null);

            }
        });
    }

    /**
     * Refuses a relation application with the same body and callback contract as acceptRelation.
     */
    public static void refuseRelation(String childGroup, String parentGroup, int sourceUid, final ExceptionCallback callback) {

        String url = relationRefuseUrl;

        JSONObject root = new JSONObject();

        try {
            root.put("uid", AppConfig.getUid());
            root.put("child_group", childGroup);
            root.put("parent_group", parentGroup);
            root.put("source_uid", sourceUid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpClient.postRaw(url, root.toString(), new HttpClient.HttpCallback() {
            @Override
            public void done(Exception e, String result) {

                if (e != null || result == null) {
                    callback.onException(e);
                    return;
                }

                if (!ClickGuard.isSuccessResponse(result)) {
                    callback.onException(new Exception("error code is not zero"));
                    return;
                }

                callback.onException(null);

            }
        });
    }

    /**
     * Deletes a relation through query parameters with HttpClient.sendGet; the callback contract
     * matches the other relation calls.
     */
    public static void deleteRelation(String childGroup, String parentGroup, final ExceptionCallback callback) {

        String url = relationDeleteUrl + AppConfig.getUid() + "&child_group=" + childGroup + "&parent_group=" + parentGroup;

        HttpClient.sendGet(url, new HttpClient.HttpCallback() {
            @Override
            public void done(Exception e, String result) {

                if (e != null || result == null) {
                    callback.onException(e);
                    return;
                }

                if (!ClickGuard.isSuccessResponse(result)) {
                    callback.onException(new Exception("error code is not zero"));
                    return;
                }

                callback.onException(null);

            }
        });
    }

    static String memberStatusUrl = "https://backend.example/group/member/status?group=";

    /**
     * Reports true when the member record's created_at is nonzero, false when it is 0 or missing,
     * and null when the body cannot be parsed; the uid comes from the caller rather than the
     * current user.
     */
    public static void checkMemberStatus(String group, long uid, final ValueResultCallback<Boolean> callback) {
        String url = memberStatusUrl + group + "&uid=" + uid;
        HttpClient.get(url, new HttpClient.HttpCallback() {
            @Override
            public void done(Exception e, String result) {
                JSONObject root = ClickGuard.parseJson(result);
                if (root == null) {
                    callback.onResult(null);
                    return;
                }
                try {
                    long time = root.getLong("created_at");
                    callback.onResult(time != 0);
                } catch (JSONException e1) {
                    callback.onResult(false);
                }
            }
        });
    }

    /**
     * Returns whether the id was present; ArrayList.remove drops only the first match, which is
     * enough because addDismissed keeps ids unique.
     */
    public boolean removeFromDismissed(String group) {

        return dismissedIds.remove(group);
    }

    public void addDismissed(String dismissedId) {

        if (dismissedIds.contains(dismissedId)) {
            return;
        }

        dismissedIds.add(dismissedId);
    }

    /**
     * Duplicates are ignored, so one removePending call clears the mark.
     */
    public void addPending(String pendingId) {

        if (pendingIds.contains(pendingId)) {
            return;
        }

        pendingIds.add(pendingId);
    }

    /**
     * Returns true only if the id was pending, which joinGroup uses to decide whether to post the
     * newcomer task.
     */
    public boolean removePending(String pendingId) {

        return pendingIds.remove(pendingId);
    }

    /**
     * Only one join callback is kept; a new one replaces the old, and reset clears it.
     */
    public void setJoinCallback(ValueResultCallback callback) {
        this.joinCallback = callback;
    }

    public void invokeJoinCallback() {

        if (joinCallback != null) {
            joinCallback.onResult(null);
        }
    }

    /**
     * No size limit; a put replaces any earlier value for the same key.
     */
    public void putCache(String key, String text) {
        keyValueCache.put(key, text);
    }

    public String getCache(String key) {
        return keyValueCache.get(key);
    }

    public void removeCache(String key) {
        keyValueCache.remove(key);
    }

    /**
     * Keeps only the newest pending session: any earlier lego id and its listener are dropped
     * first.
     */
    public void setPendingSession(long id, VideoPickListener listener) {

        sessionByLegoId.clear();

        sessionByLegoId.put(id, listener);
    }

    /**
     * Looks up the listener for the lego id and forwards sessionId and text with true and 0L as
     * the remaining arguments. The entry stays registered, so later notifications for the same id
     * reach it again.
     */
    public void notifySession(long id, String sessionId, String text) {

        VideoPickListener listener = sessionByLegoId.get(id);

        if (listener == null) {
            return;
        }

        listener.onVideoPicked(sessionId, text, true, 0L);
    }

    static String updateLocationUrl = "https://backend.example/profile/user/location/post";

    /**
     * Requests a location fix and posts it for the current user. Unless serverOnly is set, the
     * call returns at once when coarse location permission is not granted. Each call registers a
     * new listener with LocationService before requesting.
     */
    public static void updateLocation(Context context, boolean serverOnly) {

        if (!serverOnly) {

            int permissionState = ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);

            if (permissionState != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }

        LocationListener listener = new LocationListener() {
            @Override
            public void onLocation(boolean update, LocationResult result) {

                int uid = AppConfig.getUid();

                // Nothing is sent for a missing result or when the uid is 0.
                if (result == null || uid == 0) {
                    return;
                }

                String url = updateLocationUrl;

                // The response is ignored; the post is fire-and-forget.
                HttpClient.post(url, result.toJson(), new HttpClient.HttpCallback() {
                    @Override
                    public void done(Exception e, String result) {

                    }
                });

            }

            public void onError(int err) {

            }
        };

        LocationService.getInstance().addListener(listener);

        LocationService.getInstance().requestLocation();
    }

    /**
     * Converts the numeric id to a string for openActivityDetail.
     */
    public static void openActivity(Context context, int activityId) {

        openActivityDetail(context, activityId + "");

    }

    static String activityDetailUrl = "https://backend.example/group/activity/get/by/id?id=";

    /**
     * Fetches an activity by id, maps it with JsonReflector and shows an ActivityDetailView; an
     * unparseable body shows nothing.
     */
    public static void openActivityDetail(Context context, String IdString) {
        HttpClient.get(activityDetailUrl + IdString, new HttpClient.HttpCallback() {
            @Override
            public void done(Exception e, String result) {

                JSONObject json = ClickGuard.parseJson(result);

                if (json == null) {
                    return;
                }

                WaActivityModel activityItem = JsonReflector.fromJsonObject(WaActivityModel.class, json);

                ActivityDetailView detailPage = new ActivityDetailView(context, activityItem);

                AppUiManager.getInstance().showView(detailPage);

            }
        });
    }

    static String voteUrl = "https://backend.example/group/vote/get/by/id?id=";

    /**
     * Fetches a vote by id and shows a VoteView built from its content and id; an unparseable body
     * shows nothing.
     */
    public static void openVote(Context context, String id) {
        HttpClient.get(voteUrl + id, new HttpClient.HttpCallback() {
            @Override
            public void done(Exception e, String result) {

                JSONObject json = ClickGuard.parseJson(result);

                if (json == null) {
                    return;
                }

                WaVoteModel voteModel = JsonReflector.fromJsonObject(WaVoteModel.class, json);

                VoteView pv = new VoteView(context, voteModel.mContent, voteModel.mId);

                AppUiManager.getInstance().showView(pv);

            }
        });
    }

    static String voteRankUrl = "https://backend.example/group/activity/vote/get/by/id?id=";

    /**
     * Builds the ranking from the options array: each option is mapped with JsonReflector, then
     * its data field supplies uid, avatar and name. The list is sorted by mCount in ascending
     * order, e.g. counts 5, 2, 9 come out as 2, 5, 9. An unparseable body or any JSONException
     * reports null.
     */
    public static void loadVoteRanking(String activityId, final ValueResultCallback<ArrayList<WaRankModel>> callback) {
        HttpClient.getResponse(voteRankUrl + activityId, new ClientRegistry() {
            @Override
            public void onResponse(String result) {
                JSONObject json = ClickGuard.parseJson(result);
                if (json == null) {
                    callback.onResult(null);
                    return;
                }
                ArrayList<WaRankModel> models = new ArrayList<WaRankModel>();
                try {
                    JSONArray array = json.getJSONArray("options");
                    for (int i = 0; i < array.length(); i++) {
                        WaRankModel model = JsonReflector.fromJsonObject(WaRankModel.class, array.getJSONObject(i));
                        if (model != null) {
                            // data is parsed separately because it holds a JSON string rather than
                            // a nested object; a missing data key throws, and the whole ranking
                            // then reports null.
                            JSONObject dataObject = new JSONObject(array.getJSONObject(i).getString("data"));
                            model.mUid = dataObject.optInt("uid");
                            model.mUserAvatar = dataObject.optString("user_avatar");
                            model.mUserName = dataObject.optString("user_name");
                            models.add(model);
                        }
                    }
                    // An empty list is reported as is, without sorting.
                    if (models.isEmpty()) {
                        callback.onResult(models);
                        return;
                    }
                    Collections.sort(models, new Comparator() {
                        @Override
                        public int compare(Object o1, Object o2) {
                            return compareRanks((WaRankModel) o1, (WaRankModel) o2);
                        }

                        public int compareRanks(WaRankModel model1, WaRankModel model2) {
                            return model1.mCount == model2.mCount ? 0 : (model1.mCount > model2.mCount ? 1 : -1);
                        }
                    });
                    callback.onResult(models);
                    return;
                } catch (JSONException e) {

                }
                callback.onResult(null);
            }
        });
    }

    /**
     * Turns the model's topics array into RankTopic objects with empty group lists. Every field is
     * read with a get method, so one entry missing a key stops the loop and only the topics parsed
     * before it are returned, e.g. if the third entry lacks size, the first two come back.
     */
    public static ArrayList<RankTopic> extractTopicRanks(GroupInfoModel model) {

        ArrayList<RankTopic> topics = new ArrayList<>();

        try {
            if (model.rules != null) {
                for (int i = 0; i < model.rules.length(); i++) {
                    JSONObject jo = model.rules.getJSONObject(i);

                    RankTopic rankTopic = new RankTopic();

                    rankTopic.topicId = jo.getInt("id");
                    rankTopic.text = jo.getString("text");
                    rankTopic.display = jo.getString("display");
                    rankTopic.size = jo.getInt("size");
                    rankTopic.subroot = jo.getString("subroot");
                    rankTopic.groups = new ArrayList<>();

                    topics.add(rankTopic);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return topics;
    }

    /**
     * Inverse of extractTopicRanks for the five topic fields; a null or empty list gives an empty
     * array, and a failure keeps the entries written so far.
     */
    public static JSONArray serializeTopicRanks(ArrayList<RankTopic> topics) {

        JSONArray topicsArr = new JSONArray();

        if (topics == null || topics.size() <= 0) {
            return topicsArr;
        }

        try {
            for (RankTopic t : topics) {
                JSONObject root = new JSONObject();
                root.put("id", t.topicId);
                root.put("text", t.text);
                root.put("display", t.display);
                root.put("size", t.size);
                root.put("subroot", t.subroot);
                topicsArr.put(root);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return topicsArr;
    }

    /**
     * Loads the group and opens it; a failed load does nothing.
     */
    public void openGroupById(final Context context, String group) {

        getInstance().loadGroup(group, new ResultCallback<GroupInfoModel>() {
            @Override
            public void onResult(Exception e, GroupInfoModel data) {

                if (data == null) {
                    return;
                }

                openGroup(context, data);
            }
        });
    }

    /**
     * Opens without a code or callback.
     */
    public void openGroup(Context context, GroupInfoModel model) {
        openGroupWithCallback(context, model, (String) null, (ExceptionCallback) null);
    }

    public void openGroupNotify(Context context, GroupInfoModel model, ExceptionCallback callback) {
        openGroupWithCallback(context, model, null, callback);
    }

    /**
     * Runs the checked entry with defaultPrivate false, so the join view is shown for every group
     * once its visibility is known. The optional callback gets null after a successful join or an
     * Exception wrapping the message.
     */
    public void openGroupWithCallback(final Context context, GroupInfoModel model, String token, final ExceptionCallback callback) {

        if (model == null) {
            return;
        }

        getInstance().enterGroupChecked(context, model, new ValueResultCallback() {
            @Override
            public void onResult(Object data) {

                if (callback == null) {
                    return;
                }

                callback.onException(data == null ? null : new Exception(data.toString()));
            }
        }, token, false);
    }

    static String sessionByLegoIdUrl = "https://backend.example/converse/user/session/by/lego_id?uid=";

    /**
     * Fetches the chat session tied to a lego with with_all=true and parses it through ThemeParser
     * into a new ChatItem; every failure reports (null, null).
     */
    public void fetchSessionByLego(long lego, final ResultCallback<ChatItem> callback) {

        String url = sessionByLegoIdUrl + AppConfig.getUid() + "&with_all=true&lego_id=" + lego;

        HttpClient.get(url, new HttpClient.HttpCallback() {
            @Override
            public void done(Exception e, String result) {

                if (e != null || result == null) {
                    callback.onResult(null, null);
                    return;
                }

                JSONObject root = ClickGuard.parseJson(result);

                if (root == null) {
                    callback.onResult(null, null);
                    return;
                }

                ChatItem item = ThemeParser.parseTheme(root, true, new ChatItem());

                if (item == null) {
                    callback.onResult(null, null);
                    return;
                }

                callback.onResult(null, item);
            }
        });
    }

    static String takeHolderUrl = "https://backend.example/group/holder/take";

    /**
     * Posts group and uid to the take-holder endpoint. Success needs err_no 0 at the top and
     * err_code 0 inside result; a failure of the first kind shows a retry toast, the second shows
     * err_msg. Only success calls back, with null, and malformed JSON is swallowed.
     */
    public static void takeHolder(String group, final ValueResultCallback callback) {
        JSONObject root = new JSONObject();
        try {
            root.put("group", group);
            root.put("uid", AppConfig.getUid());
            HttpClient.post(takeHolderUrl, root.toString(), new HttpClient.HttpCallback() {
                @Override
                public void done(Exception e, String result) {
                    if (e != null || result == null) {
                        AppUiManager.getInstance().showStatusToast("请稍后重试");
                        return;
                    }
                    try {
                        JSONObject response = new JSONObject(result);
                        int errNo = response.getInt("err_no");
                        if (errNo != 0) {
                            AppUiManager.getInstance().showStatusToast("请稍后重试");
                            return;
                        }
                        JSONObject resp = response.getJSONObject("result");
                        int errCode = resp.optInt("err_code");
                        if (errCode != 0) {
                            String errMsg = resp.getString("err_msg");
                            AppUiManager.getInstance().showWarningToast(errMsg);
                            return;
                        }
                        callback.onResult(null);

                    } catch (JSONException e1) {
                    }
                }
            });
        } catch (JSONException e) {

        }
    }

    static String postLegoUrl = "https://backend.example/group/picture/lego/post";

    static String pictureInfoUrl = "https://backend.example/group/picture/info/get?uid=";

    static String pictureCoverUrl = "https://backend.example/group/picture/cover/image/post";

    /**
     * Posts text under R for the group with the same two-level error check as takeHolder, passing
     * the result object to the callback on success.
     */
    public void postLego(String text, String group, final ValueResultCallback callback) {
        try {
            JSONObject root = new JSONObject();
            root.put("group", group);
            root.put("uid", AppConfig.getUid());
            root.put("R", text);
            HttpClient.post(postLegoUrl, root.toString(), new HttpClient.HttpCallback() {
                @Override
                public void done(Exception e, String result) {
                    if (e != null || result == null) {
                        AppUiManager.getInstance().showStatusToast("请稍后重试");
                        return;
                    }
                    try {
                        JSONObject response = new JSONObject(result);
                        int errNo = response.getInt("err_no");
                        if (errNo != 0) {
                            AppUiManager.getInstance().showStatusToast("请稍后重试");
                            return;
                        }
                        JSONObject resp = response.getJSONObject("result");
                        int errCode = resp.optInt("err_code");
                        if (errCode != 0) {
                            String errMsg = resp.getString("err_msg");
                            AppUiManager.getInstance().showWarningToast(errMsg);
                            return;
                        }
                        callback.onResult(resp);

                    } catch (JSONException e1) {
                    }
                }
            });
        } catch (JSONException e) {

        }
    }

    /**
     * The query is fixed to order 0, limit 20 and offset 0, so only the first page is ever
     * requested.
     */
    static String popSessionListUrl = "https://backend.example/converse/topic/pop/session/list?order=0&limit=20&offset=0&uid=";

    /**
     * The text is URL-encoded into the query.
     */
    public void searchPopSessions(String text, final ValueResultCallback callback) {
        // The text is URL-encoded into the query.
        HttpClient.get(popSessionListUrl + AppConfig.getUid() + "&text=" + Uri.encode(text), new HttpClient.HttpCallback() {
            @Override
            public void done(Exception e, String result) {
                // Same two-level check as takeHolder: transport or err_no failures show a retry
                // toast, a nonzero result.err_code shows err_msg, and only success reports the
                // result object.
                if (e != null || result == null) {
                    AppUiManager.getInstance().showStatusToast("请稍后重试");
                    return;
                }
                try {
                    JSONObject response = new JSONObject(result);
                    int errNo = response.getInt("err_no");
                    if (errNo != 0) {
                        AppUiManager.getInstance().showStatusToast("请稍后重试");
                        return;
                    }
                    JSONObject resp = response.getJSONObject("result");
                    int errCode = resp.optInt("err_code");
                    if (errCode != 0) {
                        String errMsg = resp.getString("err_msg");
                        AppUiManager.getInstance().showWarningToast(errMsg);
                        return;
                    }
                    callback.onResult(resp);

                } catch (JSONException e1) {
                }
            }
        });
    }

    static String groupTopicSessionListUrl = "https://backend.example/converse/group/topic/session/list?start_created_at=999999999999999&limit=10&uid=";

    /**
     * Searches group topic sessions with the URL-encoded text; the query fixes limit 10 and a
     * start_created_at value, and the response goes through the same two-level check as
     * searchPopSessions.
     */
    public void searchGroupSessions(String text, final ValueResultCallback callback) {
        HttpClient.get(groupTopicSessionListUrl + AppConfig.getUid() + "&text=" + Uri.encode(text), new HttpClient.HttpCallback() {
            @Override
            public void done(Exception e, String result) {
                if (e != null || result == null) {
                    AppUiManager.getInstance().showStatusToast("请稍后重试");
                    return;
                }
                try {
                    JSONObject response = new JSONObject(result);
                    int errNo = response.getInt("err_no");
                    if (errNo != 0) {
                        AppUiManager.getInstance().showStatusToast("请稍后重试");
                        return;
                    }
                    JSONObject resp = response.getJSONObject("result");
                    int errCode = resp.optInt("err_code");
                    if (errCode != 0) {
                        String errMsg = resp.getString("err_msg");
                        AppUiManager.getInstance().showWarningToast(errMsg);
                        return;
                    }
                    callback.onResult(resp);

                } catch (JSONException e1) {
                }
            }
        });
    }

    static String topicByTextUrl = "https://backend.example/group/topics/get/topic/by/text?limit=10&uid=";

    /**
     * Looks up topics by URL-encoded text, at most 10 per the fixed query, with the same response
     * handling as searchPopSessions.
     */
    public void searchTopicByText(String text, final ValueResultCallback callback) {
        HttpClient.get(topicByTextUrl + AppConfig.getUid() + "&text=" + Uri.encode(text), new HttpClient.HttpCallback() {
            @Override
            public void done(Exception e, String result) {
                if (e != null || result == null) {
                    AppUiManager.getInstance().showStatusToast("请稍后重试");
                    return;
                }
                try {
                    JSONObject response = new JSONObject(result);
                    int errNo = response.getInt("err_no");
                    if (errNo != 0) {
                        AppUiManager.getInstance().showStatusToast("请稍后重试");
                        return;
                    }
                    JSONObject resp = response.getJSONObject("result");
                    int errCode = resp.optInt("err_code");
                    if (errCode != 0) {
                        String errMsg = resp.getString("err_msg");
                        AppUiManager.getInstance().showWarningToast(errMsg);
                        return;
                    }
                    callback.onResult(resp);

                } catch (JSONException e1) {
                }
            }
        });
    }

}
