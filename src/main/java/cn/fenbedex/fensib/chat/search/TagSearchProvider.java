/*
 * Provides tag history, using offset-based paging. Each newer-page request calls
 * TopicSearchApi.fetchHistory with a fixed 10000 and ignores the offset. Older pages are never
 * fetched.
 */
package cn.fenbedex.fensib.chat.search;

import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.fensib.chat.list.WaTagListModel;
import cn.fenbedex.fensib.common.provider.OffsetDataProvider;
import cn.fenbedex.fensib.common.provider.PagedSource;

import java.util.ArrayList;

public class TagSearchProvider extends OffsetDataProvider<WaTagListModel> {

    public TagSearchProvider() {
        setFetcher(new PagedSource<WaTagListModel>() {
            @Override
            public void fetchNewer(long offset, ValueResultCallback<ArrayList<WaTagListModel>> callback) {
                TopicSearchApi.fetchHistory(10000, callback);
            }

            @Override
            public boolean fetchOlder(long offset, ValueResultCallback<ArrayList<WaTagListModel>> callback) {
                return false;
            }

            @Override
            public boolean isDescending() {
                return false;
            }
        });
    }

    /**
     * Resets before loading so the history is fetched again from the start instead of being added
     * to the previous state.
     */
    public void notifyBeforeLoad() {
        reset();
        load();
    }
}
