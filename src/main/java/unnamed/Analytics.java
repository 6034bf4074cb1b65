/*
 * Funnels every public method into send, which writes a debug log and then forwards to
 * EventTracker once the application context exists. The event methods are aliases: the plain ones
 * send id 0, and the item ones send either item.id or their id argument. The Context and view
 * arguments are not read. The host from attach only tags the resume and pause logs, which report
 * nothing else.
 */
package unnamed;

import android.content.Context;

import cn.fenbedex.corelib.core.Logger;

/**
 * Usage events. No analytics SDK is used: each event is logged and sent as a "rolling" socket
 * event through EventTracker, with the id of the item it is about (0 when none).
 * StatisticsTracker and StatsReporter are the same class.
 */
public class Analytics {

    private static final String TAG = "Analytics";

    /** When true, WaMainActivity sends no usage reports. */
    public static boolean reportDisabled = false;

    /**
     * Made lazily by the synchronized getInstance, so every caller, from any thread, gets the same
     * object.
     */
    private static Analytics instance;

    private Context host;

    public static synchronized Analytics getInstance() {
        if (instance == null) {
            instance = new Analytics();
        }
        return instance;
    }

    private void send(String event, long id, String value) {
        Logger.debug(TAG, event + " id=" + id + (value == null ? "" : " value=" + value));
        // The log line above is written even when this early return skips the send.
        if (cn.fenbedex.fensib.WaApplication.appContext == null) {
            return; // the app is not started: no socket to send on
        }
        // Without a value the short trackEvent form is used; with one, trackEventDetailed gets
        // null and 0 for its middle arguments.
        if (value == null) {
            EventTracker.getInstance().trackEvent(event, id);
        } else {
            EventTracker.getInstance().trackEventDetailed(event, id, null, 0, value);
        }
    }

    /** The host activity whose resume and pause are reported. */
    public void attach(Context activity) {
        host = activity;
    }

    public void resume(Context activity) {
        Logger.debug(TAG, "resume " + activity.getClass().getSimpleName() + (activity == host ? " (host)" : ""));
    }

    public void pause(Context activity) {
        Logger.debug(TAG, "pause " + activity.getClass().getSimpleName() + (activity == host ? " (host)" : ""));
    }

    public void release() {
        // Clears the host, so later resume and pause logs no longer tag any activity as the host.
        host = null;
    }

    public void onEvent(Context context, String event) {
        send(event, 0, null);
    }

    public void onEventValue(Context context, String event, String value) {
        send(event, 0, value);
    }

    public void track(Context context, String event) {
        onEvent(context, event);
    }

    public void trackEvent(Context context, String event) {
        onEvent(context, event);
    }

    public void trackEvent(Context context, String event, String value) {
        onEventValue(context, event, value);
    }

    public void logEvent(Context context, String event) {
        onEvent(context, event);
    }

    public void logEvent(Context context, String event, String value) {
        onEventValue(context, event, value);
    }

    public void record(Context context, String event) {
        onEvent(context, event);
    }

    public void trackView(ChatItem item) {
        send("item_view", item.id, null);
    }

    public void trackView(ChatItem item, int uid, long id) {
        // The id argument is sent, not item.id, and uid is not used.
        send("item_view", id, null);
    }

    public void trackItem(ChatItem item) {
        send("item_click", item.id, null);
    }

    public void trackComment(ChatItem item, int uid, long id) {
        send("item_comment", id, null);
    }

    public void logDetailOpen(ChatItem item, int uid, long id) {
        send("detail_open", id, null);
    }

    public void logRead(ChatItem item) {
        send("item_read", item.id, null);
    }

    public void trackImageView(Object view, int uid, long updateTime) {
        // The update time goes out as the event's id.
        send("image_view", updateTime, null);
    }

    public void trackExit(Object view) {
        send("image_exit", 0, null);
    }

    public void reportPlayStart(Object view, int uid, long id) {
        send("video_play_start", id, null);
    }

    public void reportPlay(Object view) {
        send("video_play", 0, null);
    }
}
