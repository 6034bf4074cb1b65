/*
 * Keeps a cursor into an activity's post list and asks TopicRepository for the page after it on
 * each loadMore. nextId is the id of the last post received; loading blocks overlapping requests,
 * exhausted remembers that an empty page came back, and generation lets reset mark a request still
 * in flight as stale.
 */
package cn.fenbedex.fensib.activity.detail;

import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.corelib.core.ActionCallback;
import cn.fenbedex.fensib.common.provider.DataProviders;
import cn.fenbedex.fensib.home.user.TopicRepository;

import java.util.ArrayList;

import unnamed.ChatItem;

/**
 * Pages through the posts entered in an activity, newest first, ten at a time
 * (/group/activity/get/legos). The listener gets each page on the main thread: null when a page
 * failed, an empty list when there are no more.
 */
public class ActivityPostLoader {

    private final int activityId;
    private DataProviders.DataListener listener;
    private long nextId;
    private boolean loading;
    private boolean exhausted;
    /**
     * Raised by every reset; each request remembers the value it started with.
     */
    private int generation;

    public ActivityPostLoader(int activityId) {
        this.activityId = activityId;
    }

    public void setDataListener(DataProviders.DataListener listener) {
        this.listener = listener;
    }

    /** Starts again from the newest post. */
    public void reset() {
        nextId = 0;
        exhausted = false;
        // Clearing loading lets a loadMore right after reset start at once, even while an older
        // request is still out.
        loading = false;
        generation++;
    }

    public void loadMore() {
        if (loading) {
            return;
        }
        if (exhausted) {
            // After the end, each call answers at once with another empty list and sends no
            // request.
            deliver(new ArrayList<ChatItem>());
            return;
        }
        loading = true;
        if (listener != null) {
            listener.onLoadStart();
        }
        final long requested = nextId;
        final int requestGeneration = generation;
        TopicRepository.loadActivityLegos(requested, activityId, new TopicRepository.TopicLoadCallback() {
            @Override
            public void onLoaded(ArrayList<ChatItem> topics, long total) {
                // A page is kept only if the cursor has not moved since it was asked for.
                if (requested != nextId) {
                    return;
                }
                loading = false;
                if (topics == null || topics.isEmpty()) {
                    exhausted = true;
                    deliver(new ArrayList<ChatItem>());
                    return;
                }
                // The cursor moves to the page's last post; a page ending at post 9120 makes the
                // next request start at 9120.
                nextId = topics.get(topics.size() - 1).id;
                deliver(topics);
            }

            @Override
            public void onError(String error) {
                // An error from a request made before the last reset is dropped.
                if (requestGeneration != generation) {
                    return;
                }
                loading = false;
                deliver(null);
            }
        });
    }

    private void deliver(final ArrayList<ChatItem> data) {
        AppUiManager.getInstance().postTask(new ActionCallback() {
            @Override
            public void execute() {
                if (listener != null) {
                    listener.onData(data);
                }
            }
        });
    }
}
