/*
 * Fetches topic sessions from list and search endpoints through a shared instance. Each loader
 * builds a GET URL from the user id, an optional group and a paging cursor or offset, sends it
 * with HttpClient, and passes the reply to parseSessionResponse. That parser reports errors, reads
 * the "sessions" or "list" array into ChatItems and, when given a group, stamps its id onto every
 * item before handing the list to a TopicLoadCallback. The other helpers reshape items that were
 * already loaded. filterMediaItems splits items into one media entry each; buildChatItems and
 * buildGroupCards wrap items as ChatListItem or GroupCardModel objects.
 */
package cn.fenbedex.fensib.home.user;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.chat.list.ChatListItem;
import cn.fenbedex.fensib.common.base_model.FeedEntry;
import cn.fenbedex.fensib.common.base_model.FeedEntryApi;
import cn.fenbedex.fensib.common.base_model.GroupInfoModel;
import cn.fenbedex.fensib.common.base_model.ImageResult;
import cn.fenbedex.fensib.group.GroupCardModel;
import unnamed.ChatItem;
import unnamed.ClickGuard;
import unnamed.HttpClient;
import unnamed.ThemeParser;
import unnamed.UserManager;

/**
 * 话题数据仓库
 */
public class TopicRepository {

    /**
     * Created lazily on the first getInstance call.
     */
    private static TopicRepository instance;

    public static TopicRepository getInstance() {
        if (instance == null) {
            synchronized (UserManager.class) {
                // The second null check inside the synchronized block keeps two threads that both
                // saw null from each creating an instance.
                if (instance == null) {
                    instance = new TopicRepository();
                }
            }
        }
        return instance;
    }

    /**
     * Static endpoint bases; the loaders that use them append a query string beginning with "?".
     */
    static String likeSessionUrl = "https://chatbot.api.host.example/converse/user/like/session/list";
    static String likeSessionListUrl = "https://chatbot.api.host.example/converse/user/like/session/list";
    static String favoriteSessionUrl = "https://chatbot.api.host.example/converse/user/favorite/session/list";
    static String commentSessionUrl = "https://chatbot.api.host.example/converse/user/comment/session/list";
    static String userSessionSearchUrl = "https://chatbot.api.host.example/converse/user/session/search";
    static String groupSessionSearchUrl = "https://chatbot.api.host.example/converse/group/session/search";
    static String ugcSessionUrl = "https://chatbot.api.host.example/converse/ugc/session/list";
    static String groupSessionUrl = "https://chatbot.api.host.example/converse/group/session/list";
    static String groupHostSessionUrl = "https://chatbot.api.host.example/converse/group/session/host/list";
    static String groupCreatedSessionUrl = "https://chatbot.api.host.example/converse/group/session/list/by/created_at";
    static String groupPublishedSessionUrl = "https://chatbot.api.host.example/converse/group/session/list/by/published_at";
    static String deliverSessionUrl = "https://chatbot.api.host.example/converse/user/deliver/session/list";
    static String randomPostUrl = "https://chatbot.api.host.example/converse/group/session/random/post/list";
    static String beingAuditedUrl = "https://chatbot.api.host.example/converse/group/session/being/audited/list";


    /**
     * 加载置顶话题
     */
    public void loadToppedSessions(final String group, final TopicLoadCallback callback) {
        // Identifies the user through AppConfig.getUid rather than UserManager, and passes the
        // group to the parser so every returned item is tagged with it.
        String url = "https://chatbot.api.host.example/converse/group/session/topped/list?uid=" + AppConfig.getUid()
                + "&group=" + group;
        HttpClient.get(url, new HttpClient.HttpCallback() {
            @Override
            public void done(Exception e, String jsonData) {
                parseSessionResponse(e, jsonData, group, callback);
            }
        });
    }

    /**
     * 搜索话题
     */
    public void searchSessions(String query, int page, final TopicLoadCallback callback, String group) {
        // The page number is zero-based with 20 results per page, e.g. page 2 gives offset 40. A
        // non-empty group selects the group search endpoint and adds the group parameter;
        // otherwise the user search endpoint is used. The query is escaped with Uri.encode.
        String url;
        if (group != null && !group.isEmpty()) {
            url = groupSessionSearchUrl + "?uid=" + UserManager.getInstance().getUserId() + "&keywords=" + Uri.encode(query) + "&limit=" + 20 + "&offset=" + page * 20
                    + "&version=004&group=" + group;
        }else{
            url = userSessionSearchUrl + "?uid=" + UserManager.getInstance().getUserId() + "&keywords=" + Uri.encode(query) + "&limit=" + 20 + "&offset=" + page * 20
                    + "&version=004";
        }

        HttpClient.get(url, new HttpClient.HttpCallback() {
            @Override
            public void done(Exception e, String jsonData) {
                // Goes through handleSessionResponse, which passes an empty group, so search
                // results are not tagged with a group id even when one was searched.
                handleSessionResponse(e, jsonData, callback);
            }
        });
    }

    /**
     * Cursor paging: nextId is sent as start_lego_id and at most 10 items are requested per call.
     */
    public void loadGroupSessions(final String group, long nextId, final TopicLoadCallback callback) {
        String url = groupSessionUrl + "?uid=" + UserManager.getInstance().getUserId() + "&group=" + group
                + "&limit=10&start_lego_id=" + nextId;
        HttpClient.get(url, new HttpClient.HttpCallback() {
            @Override
            public void done(Exception e, String jsonData) {
                parseSessionResponse(e, jsonData, group, callback);
            }
        });
    }

    public void loadHostSessions(final String group, long nextId, final TopicLoadCallback callback) {
        String url = groupHostSessionUrl + "?uid=" + UserManager.getInstance().getUserId() + "&group=" + group
                + "&limit=10&start_lego_id=" + nextId;
        HttpClient.get(url, new HttpClient.HttpCallback() {
            @Override
            public void done(Exception e, String jsonData) {
                parseSessionResponse(e, jsonData, group, callback);
            }
        });
    }

    /**
     * Here the cursor nextId is sent as start_published_at; cover_lego_id is added only when
     * ClickGuard.isEmpty reports it non-empty.
     */
    public void loadPublishedSessions(final String group, long nextId, final String coverLegoId, final TopicLoadCallback callback) {
        String url = groupPublishedSessionUrl + "?uid=" + AppConfig.getUid()
                + "&group=" + group + "&limit=10&start_published_at=" + nextId;
        if (!ClickGuard.isEmpty(coverLegoId)) {
            url += "&cover_lego_id=" + coverLegoId;
        }
        HttpClient.get(url, new HttpClient.HttpCallback() {
            @Override
            public void done(Exception e, String jsonData) {
                parseSessionResponse(e, jsonData, group, callback);
            }
        });
    }

    public void loadCreatedSessions(final String group, long nextId, final TopicLoadCallback callback) {
        // Pages by creation time via start_created_at, with order=1.
        String url = groupCreatedSessionUrl + "?uid=" + UserManager.getInstance().getUserId()
                + "&group=" + group + "&limit=10&order=1&start_created_at=" + nextId;
        HttpClient.get(url, new HttpClient.HttpCallback() {
            @Override
            public void done(Exception e, String jsonData) {
                parseSessionResponse(e, jsonData, group, callback);
            }
        });
    }

    public void loadSelectedSessions(final String group, long nextId, final TopicLoadCallback callback) {
        String url = "https://chatbot.api.host.example/converse/group/session/selected/list" + "?uid=" + UserManager.getInstance().getUserId()
                + "&group=" + group + "&limit=10&start_lego_id=" + nextId;
        HttpClient.get(url, new HttpClient.HttpCallback() {
            @Override
            public void done(Exception e, String jsonData) {
                parseSessionResponse(e, jsonData, group, callback);
            }
        });
    }

    public void loadMomentSessions(final String group, long nextId, final TopicLoadCallback callback) {
        // Same cursor paging as the other group lists, with with_host=true added.
        String url = "https://chatbot.api.host.example/converse/group/session/moment/list" + "?uid=" + UserManager.getInstance().getUserId()
                + "&group=" + group + "&limit=10&start_lego_id=" + nextId + "&with_host=true";
        HttpClient.get(url, new HttpClient.HttpCallback() {
            @Override
            public void done(Exception e, String jsonData) {
                parseSessionResponse(e, jsonData, group, callback);
            }
        });
    }

    public void loadUnauditedSessions(final String group, long nextId, final TopicLoadCallback callback) {
        String url = "https://chatbot.api.host.example/converse/group/session/unaudited/list" + "?uid=" + UserManager.getInstance().getUserId()
                + "&group=" + group + "&limit=10&start_lego_id=" + nextId;
        HttpClient.get(url, new HttpClient.HttpCallback() {
            @Override
            public void done(Exception e, String jsonData) {
                parseSessionResponse(e, jsonData, group, callback);
            }
        });
    }

    /**
     * Static, unlike the other loaders, and keyed by activity id rather than group; sort=-1 is
     * sent, and results are not tagged with a group.
     */
    public static void loadActivityLegos( long nextId, final int actId,  final TopicLoadCallback callback) {
        String url = "https://chatbot.api.host.example/group/activity/get/legos?uid=" + AppConfig.getUid()
                + "&activity_id=" + actId + "&start_lego_id=" + nextId + "&sort=-1&limit=" + 10;
        HttpClient.get(url, new HttpClient.HttpCallback() {
            @Override
            public void done(Exception e, String jsonData) {
                handleSessionResponse(e, jsonData, callback);
            }
        });
    }


    /**
     * Produces one ChatItem per kept media entry. Items with null content or an empty entry list
     * are skipped, as are entries that are not FeedEntry objects or whose type is not handled. For
     * example, an item holding [multi_image with 3 images, text, video] yields 4 results, in input
     * order.
     */
    public ArrayList<ChatItem> filterMediaItems(List<ChatItem> items) {
        ArrayList<ChatItem> result = new ArrayList<>();

        for (ChatItem item : items) {
            if (item.content == null) {
                continue;
            }

            List<FeedEntryApi> feedItems = item.content.items;

            if (feedItems == null || feedItems.size() == 0) {
                continue;
            }

            for (FeedEntryApi api : feedItems) {

                if (api != null && api instanceof FeedEntry) {

                    FeedEntry entry = (FeedEntry) api;
                    // Each FeedEntry's type must be non-null here.
                    if (entry.type.equals("multi_image")) {
                        // 多图拆分为多个单图条目
                        List<ImageResult> split = ((ImageResult) entry.dataModel).split();

                        for (int i = 0; i < split.size(); i++) {

                            // Each image gets its own item copy and entry copy; the copy's
                            // content.items is replaced with a one-entry list holding that image.
                            ChatItem chatItem = item.copy();
                            FeedEntry subEntry = entry.copy();
                            subEntry.dataModel = split.get(i);
                            ArrayList<FeedEntryApi> multiSet = new ArrayList<>();
                            multiSet.add(subEntry);
                            chatItem.content.items = multiSet;
                            result.add(chatItem);
                        }
                    } else if (entry.type.equals("video") || entry.type.equals("webview") || entry.type.equals("full_webview") || entry.type.equals("image")) {
                        // Single-media types keep the entry as is inside a copied item with a
                        // one-entry list.
                        ChatItem chatItem = item.copy();
                        ArrayList<FeedEntryApi> set = new ArrayList<>();
                        set.add(entry);
                        chatItem.content.items = set;
                        result.add(chatItem);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Used by the loaders that have no group; the empty group turns off group tagging in the
     * parser.
     */
    private static void handleSessionResponse(Exception e, String rsp, final TopicLoadCallback callback) {
        parseSessionResponse(e, rsp, "", callback);
    }



    private static void parseSessionResponse(Exception e, String rsp, String group, final TopicLoadCallback callback) {
        // Every outcome below, success or error, is reported through this dispatcher around the
        // caller's callback.
        CallbackDispatcher dispatcher = new CallbackDispatcher(callback);

        // A transport exception or a null body is reported as onError(null), with no message.
        if (e != null || rsp == null) {
            dispatcher.onError(null);
            return;
        }

        try {
            JSONObject rootObj = new JSONObject(rsp);
            // A missing err_no makes getInt throw, which ends in the catch below and
            // onError(null).
            int errno = rootObj.getInt("err_no");
            long total = 0L;

            // A non-zero err_no or a null/absent result reports err_msg; optString yields "" when
            // err_msg is absent.
            if (errno != 0 || rootObj.isNull("result")) {
                dispatcher.onError(rootObj.optString("err_msg"));
                return;
            }

            JSONObject result = rootObj.getJSONObject("result");
            // Endpoints differ in the array key, so "sessions" is tried first and "list" is the
            // fallback.
            JSONArray jsnArray = result.optJSONArray("sessions");

            if (jsnArray == null) {
                jsnArray = result.optJSONArray("list");
            }

            if (result.has("total")) {
                total = result.optLong("total");
            }

            ArrayList<ChatItem> chatItems = new ArrayList<>();

            // An empty or absent array is still a success: onLoaded gets an empty list and the
            // total, which is 0 when "total" is absent.
            if (jsnArray == null || jsnArray.length() == 0) {
                dispatcher.onLoaded(chatItems, total);
                return;
            }

            for (int i = 0; i < jsnArray.length(); ++i) {
                JSONObject jsn = jsnArray.getJSONObject(i);
                // Entries that ThemeParser returns as null are dropped, so the list can be shorter
                // than the array.
                ChatItem theme = ThemeParser.parseTheme(jsn, true);

                if (theme == null) {
                    continue;
                }

                // Assumes each parsed theme has non-null content and header.item; both content.url
                // and header.item.groupId receive the group id.
                if (group != null && group.length() > 0) {
                    // 添加group id
                    theme.content.url = group;
                    theme.header.item.groupId = group;
                }

                chatItems.add(theme);
            }

            dispatcher.onLoaded(chatItems, result.has("total") ? result.optLong("total") : total);
        } catch (JSONException e1) {
            dispatcher.onError(null);
            e1.printStackTrace();
        }
    }


    /**
     * 组装为可用的数据结构
     */
    public ArrayList<ChatListItem> buildChatItems(ArrayList arrayList, int count, int curFilter) {
        ArrayList<ChatListItem> sessions = new ArrayList<>();

        for (int i = 0; i < count; i++) {
            Object obj = arrayList.get(i);
            ChatItem chatItem = (ChatItem) obj;

            FeedEntry feedEntry = new FeedEntry();
            // 根据列表类型选择主题样式
            if (curFilter != 2 && curFilter != 3 && curFilter != 4 && curFilter != 5
                    && curFilter != 6 && curFilter != 7 && curFilter != 9 && curFilter != 10) {
                if (curFilter == 8) {
                    feedEntry.type = "post_combination_theme";
                } else {
                    feedEntry.type = "combination_theme";
                }
            } else {
                feedEntry.type = "fansgroup_combination_theme";
            }

            if (chatItem != null) {
                // The ChatItem is attached both as the entry's extraData and as the list item's
                // extraHolder.
                feedEntry.extraData = chatItem;
                ChatListItem chatListItem = new ChatListItem(feedEntry);
                chatListItem.extraHolder = chatItem;
                sessions.add(chatListItem);
            }
        }
        return sessions;
    }

    /**
     * Makes one card per non-null element among the first count. When curFilter is 0, group info
     * exists without a host and count exceeds 8, an extra tag card goes right after the fourth
     * element. For example, count 10 with no nulls gives cards 0–3, the tag card, then 4–9: 11
     * models. A null fourth element adds no tag card, since the check sits inside the null test.
     */
    public static ArrayList<GroupCardModel> buildGroupCards(GroupInfoModel groupInfoModel, int curFilter, ArrayList arrayList, int count) {
        ArrayList<GroupCardModel> models = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            Object obj = arrayList.get(i);
            ChatItem chatItem = (ChatItem) obj;
            if (chatItem != null) {
                GroupCardModel cardModel = new GroupCardModel();
                cardModel.info = chatItem;
                cardModel.items = chatItem.content.items;
                cardModel.extra = chatItem.header;
                models.add(cardModel);

                if (curFilter == 0 && groupInfoModel != null && !groupInfoModel.hasHost() && count > 8 && i == 3) {
                    GroupCardModel tagCard = new GroupCardModel();
                    // The tag card takes its title, group info, entry data and sort key from the
                    // fourth item it follows.
                    tagCard.position = 1;
                    tagCard.setTitle(chatItem.items.toString());
                    tagCard.groupInfo = chatItem.header.item;
                    FeedEntry entry = new FeedEntry();
                    entry.data = chatItem.items.toString();
                    if (chatItem.header != null) {
                        // The summary is the header's JSON as a string, or null when the header
                        // has no JSON.
                        entry.summary = chatItem.header.json == null ? null : chatItem.header.json.toString();
                    }
                    entry.sortKey = chatItem.id;

                    tagCard.tag = entry;
                    models.add(tagCard);
                }
            }
        }
        return models;
    }

    /**
     * Result contract for the loaders; onError can receive null (transport or parse failures) or
     * the server's err_msg, which may be empty.
     */
    public interface TopicLoadCallback {

        // 请求数据成功回调
        void onLoaded(ArrayList<ChatItem> topics, long total);

        // 请求数据失败
        void onError(String error);

    }

}
