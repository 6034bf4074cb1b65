package cn.fenbedex.fensib.card_feature.recommend;

import java.util.ArrayList;

import unnamed.ChatItem;

/**
 * The paging state of one category's recommended posts: the cursor (last post id) and the last
 * answer that came back, which its view keeps to show at the next start.
 */
public class RecommendProvider {

    private final RecommendView view;
    private final int categoryId;
    private long lastId;
    private String successKey;
    private boolean released;

    public RecommendProvider(RecommendView view, int categoryId) {
        this.view = view;
        this.categoryId = categoryId;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public long getLastId() {
        return lastId;
    }

    public String getSuccessKey() {
        return successKey;
    }

    /** Asks for the page after the posts shown. */
    public void loadMore() {
        RecommendManager.getInstance().requestPage(categoryId);
    }

    /** Stops delivering to the view and starts over at the newest post. */
    public void reset() {
        released = true;
        lastId = 0;
        RecommendManager.getInstance().unregister(this);
    }

    public boolean isReleased() {
        return released;
    }

    void restart() {
        lastId = 0;
    }

    void onPage(ArrayList<ChatItem> items, String answer, boolean appendTail) {
        if (released) {
            return;
        }
        if (!items.isEmpty()) {
            lastId = items.get(items.size() - 1).id;
            successKey = answer;
        }
        view.onAnswerBack(items, appendTail);
    }

    void onError() {
        if (!released) {
            view.onErr();
        }
    }
}
