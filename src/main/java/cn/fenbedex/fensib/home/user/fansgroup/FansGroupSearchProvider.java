/*
 * Feeds keyword search results for groups into the paged, time-ordered provider base. Only newer
 * pages are fetched, each page's items get sequential sort times after the current cursor, and a
 * response for a keyword that has since been replaced is dropped.
 */
package cn.fenbedex.fensib.home.user.fansgroup;

import java.util.ArrayList;

import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.fensib.common.TimedItem;
import cn.fenbedex.fensib.common.base_model.GroupInfoModel;
import cn.fenbedex.fensib.common.provider.PagedSource;
import cn.fenbedex.fensib.common.provider.TimeDataProvider;

public class FansGroupSearchProvider extends TimeDataProvider<GroupInfoModel> {
    private String keyword;

    public FansGroupSearchProvider(String keyword) {
        this.keyword = keyword;
        noSort = true;
        setFetcher(new PagedSource() {
            @Override
            public boolean isDescending() {
                return true;
            }

            @Override
            public boolean fetchOlder(long cursor, ValueResultCallback callback) {
                // Returning false reports that there is no older page to fetch.
                return false;
            }

            @Override
            public void fetchNewer(long cursor, ValueResultCallback callback) {
                fetchGroups(FansGroupSearchProvider.this.keyword, cursor, callback);
            }
        });
    }

    public void setKeyword(String keyword) {
        // Reset runs before the keyword changes and load runs after, so the next fetch uses the
        // new keyword.
        reset();
        this.keyword = keyword;
        load();
    }


    private void fetchGroups(String keyword, long cursor, ValueResultCallback callback) {
        FansGroupManager.searchGroupsPaged(keyword, new ValueResultCallback<ArrayList<GroupInfoModel>>() {
            @Override
            public void onResult(ArrayList<GroupInfoModel> groups) {
                // Ignore results for a keyword that has since changed
                if (!keyword.equals(FansGroupSearchProvider.this.keyword)) {
                    // The callback is then never called for that request.
                    return;
                }
                callback.onResult(groups);
            }
        }, cursor);
    }

    @Override
    protected void updateCursor(ArrayList<TimedItem> items) {
        for (TimedItem item : items) {
            ((GroupInfoModel) item).sortTime = cursorTime + items.indexOf(item) + 1L;
        }
        super.updateCursor(items);
    }

    @Override
    protected long initialCursorTime() {
        return 0;
    }
}
