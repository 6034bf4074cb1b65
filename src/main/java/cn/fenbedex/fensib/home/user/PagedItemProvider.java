/*
 * Supplies ChatItem pages to the time-based provider through a PagedSource whose only working
 * direction is fetchNewer, which asks the subclass's loadPage for one page and reports a total
 * count to an optional listener. Older fetches are always refused, and the sort direction comes
 * from initialCursorTime, so subclasses that keep the default of Long.MAX_VALUE page in ascending
 * order.
 */
package cn.fenbedex.fensib.home.user;

import java.util.ArrayList;

import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.fensib.common.TimedItem;
import cn.fenbedex.fensib.common.provider.PagedSource;
import cn.fenbedex.fensib.common.provider.TimeDataProvider;
import unnamed.ChatItem;

public abstract class PagedItemProvider extends TimeDataProvider<ChatItem> {

    /**
     * Counts pages that have loaded; it rises only in onLoaded, never in onError.
     */
    protected int pageIndex = 0;
    /** Set by providers whose pages are numbered (pageIndex) rather than cursor based. */
    protected boolean pageByIndex;

    public PagedItemProvider(final TotalCountListener listener) {
        setFetcher(new PagedSource() {

            @Override
            public boolean fetchOlder(long offset, ValueResultCallback callback) {
                return false;
            }

            @Override
            public boolean isDescending() {
                // With the default initialCursorTime this is false, so fetchNewer with offset 10
                // asks loadPage for 9.
                return initialCursorTime() != Long.MAX_VALUE;
            }

            @Override
            public void fetchNewer(long offset, final ValueResultCallback callback) {
                // the next cursor moves forward or backward depending on the sort direction
                loadPage((isDescending() ? offset + 1 : offset - 1), new TopicRepository.TopicLoadCallback() {

                    @Override
                    public void onLoaded(ArrayList<ChatItem> items, long total) {
                        callback.onResult(items);
                        // A reported total smaller than the page just received is raised to the
                        // page size, e.g. total 0 with 5 items reports 5.
                        if (items != null && !items.isEmpty()) {
                            total = Math.max(total, items.size());
                        }
                        if (listener != null) {
                            listener.onTotal(total);
                        }
                        ++pageIndex;
                    }

                    @Override
                    public void onError(String msg) {
                        callback.onResult(null);
                    }
                });
            }
        });
    }

    /**
     * The default returns the existing sortValue, so updateCursor leaves items unchanged unless a
     * subclass overrides this.
     */
    protected long getItemId(ChatItem item) {
        return item.sortValue;
    }

    @Override
    protected void updateCursor(ArrayList<TimedItem> items) {
        if (items != null) {
            for (TimedItem timedItem : items) {
                if (timedItem instanceof ChatItem) {
                    ChatItem chatItem = (ChatItem) timedItem;
                    chatItem.sortValue = (getItemId(chatItem));
                }
            }
        }
        super.updateCursor(items);
    }

    @Override
    protected long initialCursorTime() {
        return Long.MAX_VALUE;
    }

    protected abstract void loadPage(long time, TopicRepository.TopicLoadCallback callback);

    public interface TotalCountListener {

        void onTotal(long count);

    }

}
