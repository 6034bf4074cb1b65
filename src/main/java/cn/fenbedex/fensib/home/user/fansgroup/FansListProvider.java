/*
 * Supplies a group's published chat items to a time-cursor data provider. Only newer fetches are
 * served. Each one asks TopicRepository for the group's published sessions and passes the items,
 * or null on error, to the callback. Before the cursor is updated, each item's sort value is set
 * from its fans-group publish time.
 */
package cn.fenbedex.fensib.home.user.fansgroup;

import java.util.ArrayList;

import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.fensib.common.TimedItem;
import cn.fenbedex.fensib.common.provider.PagedSource;
import cn.fenbedex.fensib.common.provider.TimeDataProvider;
import cn.fenbedex.fensib.home.user.TopicRepository;

import unnamed.ChatItem;

public class FansListProvider extends TimeDataProvider<ChatItem> {
    private String groupId;

    FansListProvider(String groupId) {
        this.groupId = groupId;

        setFetcher(new PagedSource() {
            @Override
            public void fetchNewer(long cursorTime, ValueResultCallback callback) {
                // Requests from one below the cursor: a cursor of 1000 asks from 999.
                loadFans(cursorTime - 1, callback);
            }

            @Override
            public boolean fetchOlder(long cursorTime, ValueResultCallback callback) {
                // Returning false means older pages are never fetched.
                return false;
            }

            @Override
            public boolean isDescending() {
                return false;
            }
        });
    }

    private void loadFans(long time, final ValueResultCallback callback) {

        TopicRepository.getInstance().loadPublishedSessions(this.groupId, time, null, new TopicRepository.TopicLoadCallback() {
            @Override
            public void onError(String error) {
                callback.onResult(null);
            }

            @Override
            public void onLoaded(ArrayList<ChatItem> chatItems, long cursor) {
                // The cursor argument from the repository is ignored here; sort values are set in
                // updateCursor instead.
                callback.onResult(chatItems);
            }
        });
    }


    @Override
    protected void updateCursor(ArrayList<TimedItem> data) {
        for (TimedItem item : data) {
            if (item instanceof ChatItem) {
                ChatItem chatItem = (ChatItem) item;
                // The item's header and its fans group must be non-null. A publish time of 0 maps
                // to initialCursorTime, which is Long.MAX_VALUE; otherwise the publish time itself
                // becomes the sort value.
                if (chatItem.header.getFansGroup().getPublishedAt() == 0) {
                    chatItem.sortValue = initialCursorTime();
                } else {
                    chatItem.sortValue = chatItem.header.getFansGroup().getPublishedAt();
                }
            }
        }
        super.updateCursor(data);
    }

    @Override
    protected long initialCursorTime() {
        return Long.MAX_VALUE;
    }


}
