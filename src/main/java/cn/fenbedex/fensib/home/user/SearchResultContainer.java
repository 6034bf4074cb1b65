/*
 * Search results list that passes key and keyword to BaseStreamView. Its SearchResultProvider
 * pages by index, calling searchSessions with the keyword, the current pageIndex and the token
 * instead of a time cursor. Pull-to-refresh is off.
 */
package cn.fenbedex.fensib.home.user;

import android.content.Context;

import cn.fenbedex.fensib.R;
import unnamed.ChatItem;
import unnamed.ClickGuard;
import unnamed.LayoutConfig;

public class SearchResultContainer extends BaseStreamView {

    private String keyword;

    public SearchResultContainer(Context context, String key, String kw) {
        // keyword is assigned only after super returns, so createDataProvider falls back to
        // args[1] for any provider built before then.
        super(context, key, kw);
        keyword = kw;
    }

    @Override
    protected PagedItemProvider createDataProvider(final Object... args) {
        String cacheKey = (String)args[0];
        String defaultKw = (String)args[1];
        // A keyword already set on this container takes precedence over the default passed in
        // args[1].
        if( keyword!=null) defaultKw = keyword;
        return new SearchResultProvider(cacheKey, defaultKw, itemActionListener);
    }

    @Override
    protected void applyEmptyConfig(LayoutConfig layoutConfig) {
        layoutConfig.emptyText = "未搜索到结果呢";
        layoutConfig.iconRes = R.drawable.wa_pic_item_empty;
        layoutConfig.contentVisible = false;
    }

    /**
     * Empty input is ignored; otherwise the keyword is stored before resetAndReload, so
     * createDataProvider reads the new value.
     */
    public void setKeyword(String s) {
        if( ClickGuard.isEmpty(s)) return;
        keyword = s;
        resetAndReload();
    }

    @Override
    protected void refreshItem(ChatItem item) {

    }

    @Override
    protected boolean usePullRefresh() {
        return false;
    }

    public static class SearchResultProvider extends PagedItemProvider {

        private String keyword, token;

        public SearchResultProvider(String token, String keyword, TotalCountListener listener) {
            super(listener);
            this.keyword = keyword;
            this.token = token;
            this.pageByIndex = true;
        }

        @Override
        protected void loadPage(long snap, TopicRepository.TopicLoadCallback callback) {
            // snap is ignored here; the page position comes from the inherited pageIndex.
            TopicRepository.getInstance().searchSessions(keyword, pageIndex, callback ,token);
        }
    }
}
