/*
 * Provides topic tags that match a keyword, using offset-based paging. Each newer-page request
 * calls TopicSearchApi.searchTopics with the current keyword and Integer.MAX_VALUE. Older pages
 * are never fetched, and search() restarts loading with a new keyword.
 */
package cn.fenbedex.fensib.chat.search;

import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.fensib.chat.list.WaTagListModel;
import cn.fenbedex.fensib.common.provider.OffsetDataProvider;
import cn.fenbedex.fensib.common.provider.PagedSource;

import java.util.ArrayList;

public class KeywordTagProvider extends OffsetDataProvider<WaTagListModel> {

    private String keyword = "";

    public KeywordTagProvider() {
        setFetcher(new PagedSource<WaTagListModel>() {
            @Override
            public void fetchNewer(long offset, ValueResultCallback<ArrayList<WaTagListModel>> callback) {
                // The offset is ignored, so every load sends the same request for the current
                // keyword.
                TopicSearchApi.searchTopics(keyword, Integer.MAX_VALUE, callback);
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

    public void search(String keyword) {
        // Reset comes before the keyword change so that the following load starts from an empty
        // state.
        reset();
        this.keyword = keyword;
        load();
    }
}
