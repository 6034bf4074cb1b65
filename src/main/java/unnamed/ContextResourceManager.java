/*
 * Keeps a process-wide list of Releasable objects per Context, so everything registered for a
 * context can be released in one call; it also holds two Preference values. Contexts are keyed by
 * the hex form of their identity hash, so register and release must be given the same context
 * object.
 */
package unnamed;

import android.content.Context;

import cn.fenbedex.corelib.core.DataType;

import java.util.ArrayList;
import java.util.HashMap;

public class ContextResourceManager {
    private HashMap<String, ArrayList<Releasable>> listsByContext;
    private int count = 0;
    private Preference hasUpdate = new Preference(DataType.BOOLEAN, "has_update", false);
    private Preference selectTopics = new Preference(DataType.STRING, "select_topics", "");

    private ContextResourceManager() {
        listsByContext = new HashMap<>();
    }

    public static void release(Context context) {
        getInstance().releaseContext(context);
    }

    /**
     * The holder class creates the single instance on first use.
     */
    public static ContextResourceManager getInstance() {
        return InstanceHolder.instance;
    }

    public void setHasUpdate(boolean b) {
        hasUpdate.setValue(Boolean.valueOf(b));
    }

    public Preference getSelectTopics() {
        return selectTopics;
    }

    private void releaseContext(Context context) {
        String key = contextKey(context);
        ArrayList<Releasable> list = listsByContext.get(key);
        if (list == null) {
            return;
        }
        // Releases in registration order, skipping nulls, then empties the list but keeps its map
        // entry for later registrations.
        for (Releasable releasable : list) {
            if (releasable != null) {
                releasable.release();
            }
        }
        list.clear();
    }

    public String contextKey(Context context) {
        String key = Integer.toHexString(System.identityHashCode(context));
        return key;
    }

    public void register(Context context, Releasable releasable) {
        String key = contextKey(context);
        ArrayList<Releasable> list = listsByContext.get(key);
        if (list == null) {
            list = new ArrayList<>();
            listsByContext.put(key, list);
        }
        // Duplicates by equals are ignored, so one object is released at most once per release
        // call.
        if (!list.contains(releasable)) {
            list.add(releasable);
        }
    }

    private static final class InstanceHolder {
        static ContextResourceManager instance = new ContextResourceManager();
    }
}
