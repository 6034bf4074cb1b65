/*
 * Process-wide registry that hands out one ChatSession per context and, for activities, also
 * registers that session with the socket host. releaseAll releases every cached session and
 * empties the cache.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ChatSessionManager {

    /**
     * Holder idiom: the instance is built when getInstance first touches this class, and class
     * initialization makes it a single instance.
     */
    private static final class InstanceHolder {
        private static final ChatSessionManager instance = new ChatSessionManager();
    }

    public static ChatSession getSession(Context context) {
        ChatSessionManager manager = getInstance();
        final ChatSession session = manager.sessionFor(context);
        // Only an Activity context is registered with the socket host; other contexts still get a
        // cached session.
        if (context instanceof Activity){
            LabSocketHost.getInstance().register((Activity) context, session);
        }
        return session;
    }

    private static ChatSessionManager getInstance() {
        return InstanceHolder.instance;
    }

    private Map<String, LabSocketHost.LabSocketListener> cache = new HashMap<>();

    /**
     * One session per context.toString() key, kept until releaseAll.
     */
    public ChatSession sessionFor(Context context) {
        String key = context.toString();
        LabSocketHost.LabSocketListener session = cache.get(key);
        if (session == null){
            session = new ChatSession();
            cache.put(key, session);
        }
        // The cache only ever receives ChatSession values from the branch above, so this cast
        // holds.
        return (ChatSession) session;
    }

    /** Releases every session and forgets them (the host activity is gone). */
    public static void releaseAll() {
        ChatSessionManager manager = getInstance();
        for (LabSocketHost.LabSocketListener session : manager.cache.values()) {
            session.release();
        }
        manager.cache.clear();
    }
}
