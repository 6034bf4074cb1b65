/*
 * Singleton that forwards each activity's resume, pause, stop and destroy callbacks to the
 * listeners added for that activity. addListener registers the host with the activity's
 * Application the first time it sees that Application. Listeners are held per activity in a weak
 * map and cleared after the destroy callback. Create, start and save-state callbacks are only
 * logged.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import cn.fenbedex.corelib.core.Logger;

/**
 * Tells listeners about their activity's lifecycle (ActivityTracker, LifecycleDispatcher and
 * ActivityLifecycle are other names of it).
 */
public class LabSocketHost implements Application.ActivityLifecycleCallbacks {

    /**
     * The lifecycle under each of the names its users know it by: the host calls onActivity*,
     * which hands on to onRegister*, then to onStart/onPause/onStop/release. Override any set.
     */
    public interface LabSocketListener {
        /**
         * Each event runs a chain of three defaults ending in an empty method; overriding one
         * level replaces everything below it unless the override calls on.
         */
        default void onActivityResume() { onRegisterStart(); }
        default void onRegisterStart() { onStart(); }
        default void onStart() { }
        default void onActivityPause() { onRegisterIdle(); }
        default void onRegisterIdle() { onPause(); }
        default void onPause() { }
        default void onActivityStop() { onRegisterStop(); }
        default void onRegisterStop() { onStop(); }
        default void onStop() { }
        default void onActivityDestroy() { onRegisterDestroy(); }
        default void onRegisterDestroy() { release(); }
        default void release() { }
    }

    private static LabSocketHost instance;

    /**
     * Weak keys let an activity that never reports destroy still be collected together with its
     * list.
     */
    private final Map<Activity, List<LabSocketListener>> listeners = new WeakHashMap<>();
    private final List<Application> hooked = new ArrayList<>();

    public static synchronized LabSocketHost getInstance() {
        if (instance == null) {
            instance = new LabSocketHost();
        }
        return instance;
    }

    /** Adds the listener to the activity once. */
    public synchronized void addListener(Activity activity, LabSocketListener listener) {
        Application app = activity.getApplication();
        // Each Application is registered once, since registering twice would deliver every
        // callback twice.
        if (app != null && !hooked.contains(app)) {
            hooked.add(app);
            app.registerActivityLifecycleCallbacks(this);
        }
        List<LabSocketListener> list = listeners.get(activity);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(activity, list);
        }
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public void register(Activity activity, LabSocketListener listener) {
        addListener(activity, listener);
    }

    /**
     * Removing from an activity with no list does nothing; an emptied list stays in the map until
     * destroy.
     */
    public synchronized void removeListener(Activity activity, LabSocketListener listener) {
        List<LabSocketListener> list = listeners.get(activity);
        if (list != null) {
            list.remove(listener);
        }
    }

    /**
     * Returns a copy taken under the lock, so listeners run without the lock held and may add or
     * remove listeners during dispatch.
     */
    private synchronized List<LabSocketListener> of(Activity activity) {
        List<LabSocketListener> list = listeners.get(activity);
        return list == null ? new ArrayList<LabSocketListener>() : new ArrayList<>(list);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Listeners only hear events that come after they are added; the activity's current state
        // is not replayed.
        for (LabSocketListener l : of(activity)) l.onActivityResume();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        for (LabSocketListener l : of(activity)) l.onActivityPause();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        for (LabSocketListener l : of(activity)) l.onActivityStop();
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        for (LabSocketListener l : of(activity)) l.onActivityDestroy();
        // The list is dropped only after dispatch, so destroy listeners still run; removal takes
        // the lock because addListener shares the map.
        synchronized (this) {
            listeners.remove(activity);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Logger.debug("LabSocketHost", "created " + activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Logger.debug("LabSocketHost", "started " + activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        Logger.debug("LabSocketHost", "saved " + activity);
    }
}
