/*
 * Group post list built on BaseStreamView, where createDataProvider chooses one of five nested
 * PagedItemProvider classes. Each provider loads pages from a different TopicRepository method and
 * reports its own id for each item. The container sets its empty-state layout, keeps the footer in
 * step with the provider's state and flags its listBridge as a post list. Pull-to-refresh is
 * enabled.
 */
package cn.fenbedex.fensib.home.user;

import android.content.Context;

import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.common.base_model.GroupInfoModel;
import cn.fenbedex.fensib.home.user.fansgroup.FansGroupManager;
import unnamed.ChatItem;
import unnamed.LayoutConfig;
import unnamed.ViewUtils;

/**
 * Post list for one group. sourceType picks which feed the provider loads, and every feed is keyed
 * by args[0].
 */
public class PostListContainer extends BaseStreamView {

    private GroupInfoModel groupModel2;

    public PostListContainer(Context context, GroupInfoModel groupModel) {
        super(context, groupModel.groupId);
        groupModel2 = groupModel;
    }

    @Override
    protected PagedItemProvider createDataProvider(final Object... args) {
        PagedItemProvider provider;

        // 0 maps to FansGroupListProvider, 1 to PinnedListProvider, 2 to ReplyListProvider and 3
        // to CommentListProvider; any other value gets LatestListProvider.
        switch (sourceType) {
            case 0:
                // Every branch casts args[0] to String, so a non-String first argument throws
                // ClassCastException.
                provider = new FansGroupListProvider((String) args[0], itemActionListener);
                break;
            case 1:
                provider = new PinnedListProvider((String) args[0], itemActionListener);
                break;
            case 2:
                provider = new ReplyListProvider((String) args[0], itemActionListener);
                break;
            case 3:
                provider = new CommentListProvider((String) args[0], itemActionListener);
                break;
            default:
                provider = new LatestListProvider((String) args[0], itemActionListener);
        }

        return provider;
    }

    @Override
    protected void applyEmptyConfig(LayoutConfig layoutConfig) {
        // The empty state shows the no-posts text and icon 80 dp from the top, with contentVisible
        // set false.
        layoutConfig.emptyText = "还没有任何帖子";
        layoutConfig.iconRes = R.drawable.ic_empty_posts;
        layoutConfig.topMargin = ViewUtils.dpToPx(80);
        layoutConfig.contentVisible = false;
    }

    @Override
    protected boolean isBlocked() {
        // footer state follows whether more pages can be loaded and whether anything was shown
        if (dataProvider.isExhausted()) {
            if (adapter.isEmpty()) {
                footer.showEmpty();
            } else {
                footer.showNoMore();
            }
        } else {
            footer.showLoading();
        }
        // Returns false in every branch; here the method only updates the footer.
        return false;
    }

    @Override
    protected void initListBridge() {
        // Keeps the base initialisation and only adds isPostList = true on listBridge afterwards.
        super.initListBridge();
        listBridge.isPostList = true;
    }

    @Override
    protected void refreshItem(ChatItem item) {

    }

    @Override
    protected boolean usePullRefresh() {
        return true;
    }

    public static class FansGroupListProvider extends PagedItemProvider {
        private String key;
        private String groupKey;

        public FansGroupListProvider(String key, TotalCountListener totalCountListener) {
            super(totalCountListener);
            this.key = key;
            // groupKey is read from the FansGroupManager cache once, here, so later cache changes
            // do not reach an existing provider; it is sent with key on every page load.
            this.groupKey = FansGroupManager.getInstance().getCache(key);
        }

        @Override
        protected void loadPage(long snap, TopicRepository.TopicLoadCallback callback) {
            TopicRepository.getInstance().loadPublishedSessions(key, snap, groupKey, callback);
        }

        @Override
        protected long getItemId(ChatItem item) {
            // As a side effect item.title is overwritten with the publish time as text, so an item
            // published at 1500 gets the title "1500" and the id 1500.
            item.title = "" + item.header.getFansGroup().getPublishedAt();
            return item.header.getFansGroup().getPublishedAt();
        }
    }

    public static class PinnedListProvider extends PagedItemProvider {
        private String key;
        public PinnedListProvider(String key, TotalCountListener totalCountListener) {
            super(totalCountListener);
            this.key = key;
        }

        @Override
        protected void loadPage(long snap, TopicRepository.TopicLoadCallback callback) {
            TopicRepository.getInstance().loadCreatedSessions(key, snap, callback);
        }

        @Override
        protected long getItemId(ChatItem item) {
            // Pinned items are identified by content.count (the creation time), not item.id.
            return item.content.count;
        }

        /**
         * Overrides the starting cursor with -1L for this feed.
         */
        @Override
        protected long initialCursorTime() {
            return -1L;
        }
    }

    public static class LatestListProvider extends PagedItemProvider {

        private String key;
        public LatestListProvider(String key, TotalCountListener totalCountListener) {
            super(totalCountListener);
            this.key = key;
        }

        @Override
        protected void loadPage(long snap, TopicRepository.TopicLoadCallback callback) {
            TopicRepository.getInstance().loadGroupSessions(key, snap, callback);
        }

        @Override
        protected long getItemId(ChatItem item) {
            // The latest, reply and comment feeds use item.id as the id, unlike the pinned and
            // fan-group feeds.
            return item.id;
        }
    }

    public static class ReplyListProvider extends PagedItemProvider {
        private String key;
        public ReplyListProvider(String key, TotalCountListener listener) {
            super(listener);
            this.key = key;
        }

        @Override
        protected void loadPage(long snap, TopicRepository.TopicLoadCallback callback) {
            TopicRepository.getInstance().loadHostSessions(key, snap, callback);
        }

        @Override
        protected long getItemId(ChatItem item) {
            return item.id;
        }
    }

    public static class CommentListProvider extends PagedItemProvider {
        private String key;
        public CommentListProvider(String key, TotalCountListener listener) {
            super(listener);
            this.key = key;
        }

        @Override
        protected void loadPage(long snap, TopicRepository.TopicLoadCallback callback) {
            TopicRepository.getInstance().loadSelectedSessions(key, snap, callback);
        }

        @Override
        protected long getItemId(ChatItem item) {
            return item.id;
        }
    }

}
