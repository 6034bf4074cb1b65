/*
 * Splices time-divider rows into chat item lists while remembering the newest and oldest times
 * seen, so later batches are compared against earlier ones. Callers pick append or older mode
 * through the two wrappers, and call resetTimes before a fresh list because both bounds persist.
 */
package cn.fenbedex.fensib.chat;

import java.util.ArrayList;
import java.util.List;

import cn.fenbedex.corelib.core.utils.TimeFormatUtils;
import cn.fenbedex.fensib.chat.list.ChatListItem;
import cn.fenbedex.fensib.common.base_model.FeedEntry;

public class ChatTimeDividers {

    private long newestTime;
    private long oldestTime;


    /**
     * Returns a new list with a divider before each item more than a minute after the one before
     * it; null or empty input comes back unchanged, and the input list is never altered.
     */
    public ArrayList<ChatListItem> insertTimeDividers(ArrayList<ChatListItem> originItems, boolean isAppend) {
        if (originItems == null || originItems.isEmpty()) {
            return originItems;
        }
        ArrayList<ChatListItem> items = new ArrayList<>(originItems);
        ArrayList<ChatListItem> newItems = new ArrayList<>();

        long currentTime = 0;
        long beforeTime = 0;
        int count = 0;
        for (ChatListItem item : items) {
            count++;
            if (count == 1) {
                currentTime = item.getTime();
                // In older mode the first item is also compared with the stored oldest time, so a
                // gap across the batch boundary still gets a divider.
                if (!isAppend) {
                    beforeTime = oldestTime;
                }
            }
            addDivider(newItems, beforeTime, item, false);
            beforeTime = item.getTime();
            newItems.add(item);
            // In append mode the last item is checked against the stored newest time, and the
            // divider added after it carries that newest time.
            if (count == items.size() && isAppend) {
                addDivider(newItems, newestTime, item, true);
            }
        }
        if (isAppend) {
            newestTime = currentTime;
        } else {
            oldestTime = beforeTime;
        }
        // After a reset both bounds are still zero, so they are seeded from this batch's first and
        // last item times.
        if (newestTime == 0) {
            newestTime = currentTime;
        }
        if (oldestTime == 0) {
            oldestTime = beforeTime;
        }
        return newItems;
    }

    public void resetTimes() {
        newestTime = oldestTime = 0;
    }

    public ArrayList<ChatListItem> insertNewerDividers(ArrayList<ChatListItem> items) {
        return insertTimeDividers(items, true);
    }

    public ArrayList<ChatListItem> insertOlderDividers(ArrayList<ChatListItem> items) {
        return insertTimeDividers(items, false);
    }

    private void addDivider(List<ChatListItem> list, long beforeTime, ChatListItem item, boolean appendMode) {
        if (beforeTime == 0) {
            return;
        }
        if (isWithinOneMinute(item.getTime(), beforeTime)) {
            return;
        }

        FeedEntry divider = new FeedEntry();
        divider.type = "new_line";
        if (appendMode) {
            divider.timestamp = beforeTime;
            divider.data = TimeFormatUtils.formatTime(beforeTime);
        } else {
            divider.timestamp = item.getTime();
            divider.data = TimeFormatUtils.formatTime(item.getTime());
        }
        list.add(new ChatListItem(divider));
    }

    private boolean isWithinOneMinute(long currentTime, long beforeTime) {
        // Gaps up to 60000 ms inclusive get no divider: times 100000 and 160000 stay together,
        // while 100000 and 160001 are split.
        return Math.abs(currentTime - beforeTime) <= 1 * 60 * 1000;
    }
}
