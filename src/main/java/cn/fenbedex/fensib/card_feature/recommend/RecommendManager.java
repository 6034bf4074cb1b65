package cn.fenbedex.fensib.card_feature.recommend;

import android.util.SparseArray;

import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.common.base_model.FeedEntry;
import cn.fenbedex.fensib.group.GroupCardModel;

import java.util.ArrayList;

import org.json.JSONObject;

import unnamed.ChatItem;
import unnamed.HttpClient;
import unnamed.ThemeCardParser;
import unnamed.ThemeParser;

/**
 * Loads the recommended posts of each category (/converse/group/article/session/recommend) for
 * the provider registered for it, ten at a time. While the user types on a recommendation, or
 * while switched off, refreshes wait so the list does not change under them.
 */
public class RecommendManager {

    private static final String RECOMMEND_URL = "https://chatbot.api.host.example/converse/group/article/session/recommend";
    private static final int PAGE_SIZE = 10;
    private static RecommendManager instance;

    private final SparseArray<RecommendProvider> providers = new SparseArray<>();
    private final SparseArray<Boolean> loading = new SparseArray<>();
    private boolean enabled;
    private boolean typing;
    private String typingId;

    public static synchronized RecommendManager getInstance() {
        if (instance == null) {
            instance = new RecommendManager();
        }
        return instance;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setTyping(boolean typing) {
        this.typing = typing;
        if (!typing) {
            typingId = null;
        }
    }

    /** The user started typing on the recommendation with this id. */
    public void notifyTyping(String id) {
        typing = true;
        typingId = id;
    }

    public String getTypingId() {
        return typingId;
    }

    /** The provider now answering for its category (a later one replaces it). */
    public void register(RecommendProvider provider) {
        providers.put(provider.getCategoryId(), provider);
    }

    public void unregister(RecommendProvider provider) {
        if (providers.get(provider.getCategoryId()) == provider) {
            providers.remove(provider.getCategoryId());
        }
    }

    public void requestPage(int categoryId) {
        requestPage(categoryId, false);
    }

    /** refresh starts from the newest post and replaces the list; otherwise the next page is added. */
    public void requestPage(final int categoryId, final boolean refresh) {
        final RecommendProvider provider = providers.get(categoryId);
        if (provider == null || !enabled || (refresh && typing)) {
            return;
        }
        if (Boolean.TRUE.equals(loading.get(categoryId))) {
            return;
        }
        loading.put(categoryId, true);
        String url = RECOMMEND_URL + "?uid=" + AppConfig.getUid() + "&limit=" + PAGE_SIZE
                + "&start_lego_id=" + (refresh ? 0 : provider.getLastId())
                + (categoryId == Integer.MIN_VALUE ? "" : "&category=" + categoryId);
        HttpClient.get(url, new HttpClient.HttpCallback() {
            @Override
            public void done(Exception e, String response) {
                loading.put(categoryId, false);
                if (e != null || response == null || ThemeParser.isErrorResponse(response)) {
                    provider.onError();
                    return;
                }
                if (refresh) {
                    provider.restart();
                }
                provider.onPage(ThemeCardParser.parseSessionList(response), response, !refresh);
            }
        });
    }

    /** Reloads every category shown, from the newest post (after the user's interests changed). */
    public void refreshAll() {
        for (int i = 0; i < providers.size(); i++) {
            requestPage(providers.keyAt(i), true);
        }
    }

    /** Forgets every provider and the typing state (log-out). */
    public void release() {
        providers.clear();
        loading.clear();
        typing = false;
        typingId = null;
    }

    /**
     * The feed cards for these posts: a jump banner (type 2) when the post links somewhere, the
     * post card (type 0), and its tag row (type 1) when it carries tags.
     */
    public static ArrayList<GroupCardModel> toCardModels(ArrayList<ChatItem> items) {
        ArrayList<GroupCardModel> result = new ArrayList<>();
        if (items == null) {
            return result;
        }
        for (ChatItem item : items) {
            if (item == null) {
                continue;
            }
            JSONObject data = item.data;
            if (data != null && (!data.optString("jump_type").isEmpty() || !data.optString("jump_key").isEmpty())) {
                GroupCardModel jumpModel = new GroupCardModel();
                jumpModel.position = 2;
                jumpModel.setTitle(data.toString());
                result.add(jumpModel);
            }

            GroupCardModel model = new GroupCardModel();
            model.position = 0;
            model.info = item;
            model.extra = item.header;
            model.items = item.content == null ? null : item.content.items;
            result.add(model);

            if (item.items != null && item.items.length() > 0) {
                GroupCardModel tagModel = new GroupCardModel();
                tagModel.position = 1;
                tagModel.setTitle(item.items.toString());
                FeedEntry entry = new FeedEntry();
                entry.data = item.items.toString();
                if (item.header != null) {
                    tagModel.groupInfo = item.header.item;
                    entry.summary = item.header.getSubText();
                }
                entry.sortKey = item.id;
                tagModel.tag = entry;
                result.add(tagModel);
            }
        }
        return result;
    }

    public static ArrayList<GroupCardModel> buildCards(ArrayList<ChatItem> items) {
        return toCardModels(items);
    }
}
