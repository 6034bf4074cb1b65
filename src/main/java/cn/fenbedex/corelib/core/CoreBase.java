package cn.fenbedex.corelib.core;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Base of the app's managers. It holds the host activity that {@link CoreInitializer} sets, as
 * appContext (the managers start activities, such as the share chooser, from it) and as
 * hostActivity, and it remembers its live instances so that {@link #release()}
 * can let each of them clear its state when the host activity finishes.
 */
public class CoreBase {
    public static Context appContext;
    public static Context hostActivity;

    private static final ArrayList<WeakReference<CoreBase>> INSTANCES = new ArrayList<>();

    protected CoreBase() {
        synchronized (INSTANCES) {
            INSTANCES.add(new WeakReference<>(this));
        }
    }

    /** Runs a task off the main thread. */
    public void onModelChanged(PreloadTask task) {
        TaskManager.getInstance().preload(task);
    }

    /** Called from {@link #release()}; subclasses drop what they hold for the finished activity. */
    public void onCleared() {
        Logger.debug("CoreBase", "cleared " + getClass().getSimpleName());
    }

    /** Lets every live instance clear its state and forgets hostActivity (appContext stays until the next host sets it). */
    public static void release() {
        ArrayList<CoreBase> live = new ArrayList<>();
        synchronized (INSTANCES) {
            Iterator<WeakReference<CoreBase>> it = INSTANCES.iterator();
            while (it.hasNext()) {
                CoreBase base = it.next().get();
                if (base == null) {
                    it.remove();
                } else {
                    live.add(base);
                }
            }
        }
        for (CoreBase base : live) {
            base.onCleared();
        }
        hostActivity = null;
    }
}
