package cn.fenbedex.fensib.common.room.chat;

import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.fensib.common.base_model.StateModel;
import cn.fenbedex.fensib.common.base_model.WaChatStateModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

/**
 * Keeps the messages of one talk room in memory, loaded first from the local table by
 * loadFirstPage, and merges new, withdrawn and fetched messages into them. Messages that arrive
 * before the first page is loaded wait and are merged after it. The listener (the open room view)
 * hears removeItem for an appended message, insertItem for a changed one and setItems for a whole
 * list, as RoomCollection's implementers read those calls.
 */
public abstract class TalkMessageProvider {

    protected WaTalkModel model;
    /** Held messages, oldest first. */
    protected ArrayList items = new ArrayList();
    protected RoomCollection listener;
    private boolean loaded;
    private final ArrayList pending = new ArrayList();

    public TalkMessageProvider(WaTalkModel model) {
        this.model = model;
        load();
    }

    /** Stores a newly added message and shows it. */
    protected abstract void onItemAdded(TalkMessage item);

    /** Reads the first page of stored messages; the callback gets null on failure. */
    protected abstract void loadFirstPage(ValueResultCallback callback);

    /** Turns a received payload into a message, or null. */
    protected abstract TalkMessage parseMessage(JSONObject data);

    /** Called after the message list changed, to update the room. */
    protected abstract void onDataChanged();

    /** Called once the first page is in. */
    protected abstract void onDataLoaded();

    public void setListener(RoomCollection listener) {
        this.listener = listener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Reads the stored page again and merges it into the messages held. */
    public void load() {
        loadFirstPage(new ValueResultCallback<List>() {
            @Override
            public void onResult(List result) {
                synchronized (TalkMessageProvider.this) {
                    if (result != null) {
                        for (Object item : result) {
                            if (item instanceof TalkMessage && find((TalkMessage) item) == null) {
                                items.add(item);
                            }
                        }
                    }
                    loaded = true;
                    sortItems();
                    ArrayList waiting = new ArrayList(pending);
                    pending.clear();
                    for (Object item : waiting) {
                        merge((TalkMessage) item, true);
                    }
                }
                onDataLoaded();
                onDataChanged();
            }
        });
    }

    /**
     * Adds one message: a TalkMessage as it is, a JSONObject payload through parseMessage. A
     * message whose server id is already held replaces the held one's data and state instead.
     */
    public void addMessage(Object message) {
        TalkMessage item = toMessage(message);
        if (item == null) {
            return;
        }
        synchronized (this) {
            if (!loaded) {
                pending.add(item);
                return;
            }
            merge(item, true);
        }
        onDataChanged();
    }

    /**
     * Adds fetched messages. Those newer than the newest held message are shown as they come;
     * older ones (history) are only kept and stored.
     */
    public void addItems(List messages) {
        if (messages == null || messages.isEmpty()) {
            return;
        }
        synchronized (this) {
            for (Object message : messages) {
                TalkMessage item = toMessage(message);
                if (item == null) {
                    continue;
                }
                if (!loaded) {
                    pending.add(item);
                    continue;
                }
                TalkMessage last = getLastItem();
                merge(item, last == null || item.getSortValue() >= last.getSortValue());
            }
        }
        onDataChanged();
    }

    /**
     * Replaces the held message with the same server id by the withdrawn one (its type and data
     * say it was withdrawn) and stores it. A message not held is ignored.
     */
    public void withdrawMessage(Object message) {
        TalkMessage item = toMessage(message);
        if (item == null) {
            return;
        }
        TalkMessage held;
        synchronized (this) {
            held = find(item);
            if (held == null) {
                return;
            }
            held.setType(item.getType());
            held.setData(item.getData());
            held.update();
            // The withdrawn one (with its summary) takes the held one's place, so the room's last
            // message follows; the open room is told of the held one it shows.
            items.set(items.indexOf(held), item);
        }
        if (listener != null) {
            listener.insertItem(held);
        }
        onDataChanged();
    }

    /** Forgets every held message (the stored rows are deleted by the caller). */
    public void clear() {
        synchronized (this) {
            items.clear();
            pending.clear();
        }
        if (listener != null) {
            listener.setItems(new ArrayList());
        }
        onDataChanged();
    }

    /** The held messages, oldest first. */
    public ArrayList getSortedItems() {
        synchronized (this) {
            return new ArrayList(items);
        }
    }

    private static final Comparator BY_SORT_VALUE = new Comparator() {
        @Override
        public int compare(Object o1, Object o2) {
            long a = ((TalkMessage) o1).getSortValue();
            long b = ((TalkMessage) o2).getSortValue();
            return a < b ? -1 : (a == b ? 0 : 1);
        }
    };

    /** items stays ordered oldest first, so its last element is the newest message. */
    private void sortItems() {
        Collections.sort(items, BY_SORT_VALUE);
    }

    public TalkMessage getFirstItem() {
        ArrayList sorted = getSortedItems();
        return sorted.isEmpty() ? null : (TalkMessage) sorted.get(0);
    }

    public TalkMessage getLastItem() {
        ArrayList sorted = getSortedItems();
        return sorted.isEmpty() ? null : (TalkMessage) sorted.get(sorted.size() - 1);
    }

    /**
     * Messages newer than lastReadTime that count as unread: not skipped by the message itself and
     * not sent by this user (state on the right side).
     */
    public int getUnreadCount(long lastReadTime) {
        int count = 0;
        for (Object o : getSortedItems()) {
            TalkMessage item = (TalkMessage) o;
            if (item.getTime() <= lastReadTime || item.didSkipUnReadCheck()) {
                continue;
            }
            StateModel state = item.getStateModel();
            if (state instanceof WaChatStateModel && ((WaChatStateModel) state).isGravityRight()) {
                continue;
            }
            count++;
        }
        return count;
    }

    /** Everything held is read: the read time moves to the newest message (or now). */
    public void markRead() {
        TalkMessage last = getLastItem();
        model.mLastReadTime = Math.max(last == null ? 0 : last.getTime(), System.currentTimeMillis());
        model.mUnReadNum = 0;
        model.changeModel();
        ChatManager.getInstance().refreshUnread();
    }

    /** A TalkMessage as it is, a JSONObject payload through parseMessage; anything else is null. */
    protected TalkMessage toMessage(Object message) {
        if (message instanceof TalkMessage) {
            return (TalkMessage) message;
        }
        if (message instanceof JSONObject) {
            return parseMessage((JSONObject) message);
        }
        return null;
    }

    private TalkMessage find(TalkMessage item) {
        for (Object o : items) {
            TalkMessage held = (TalkMessage) o;
            if (held == item) {
                return held;
            }
            if (item.getUniqueId() != 0 && held.getUniqueId() == item.getUniqueId()) {
                return held;
            }
        }
        return null;
    }

    /** Holds the item, or refreshes the held copy of it; show says whether a new one is shown. */
    private void merge(TalkMessage item, boolean show) {
        TalkMessage held = find(item);
        if (held == null) {
            items.add(item);
            sortItems();
            if (show) {
                onItemAdded(item);
            }
            return;
        }
        if (held == item) {
            return;
        }
        held.setType(item.getType());
        held.setData(item.getData());
        if (item.getStateModel() != null) {
            held.setStateModel(item.getStateModel());
        }
        held.update();
        if (listener != null) {
            listener.insertItem(held);
        }
    }
}
