/*
 * Delivers events to a single shared listener list, always on the main thread. A post from another
 * thread is re-posted through a main-looper Handler and then takes the same path. Registration and
 * removal may come from any thread and are guarded by the instance lock.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands each posted object to every registered listener, on the main thread (at once when posted
 * from it). A listener registered twice is called once.
 */
public class MainThreadEventBus {

    private static MainThreadEventBus instance;

    private final List<EventListener> listeners = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized MainThreadEventBus getInstance() {
        if (instance == null) {
            instance = new MainThreadEventBus();
        }
        return instance;
    }

    public synchronized void register(EventListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void unregister(EventListener listener) {
        listeners.remove(listener);
    }

    public synchronized void clear() {
        listeners.clear();
    }

    public void post(final Object event) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // This runs on the main thread, so the looper test passes and the event is
                    // delivered. Listeners registered before it runs are included.
                    post(event);
                }
            });
            return;
        }
        List<EventListener> snapshot;
        synchronized (this) {
            // Listeners are called from a copy, so one may register or unregister inside onEvent
            // without disturbing this loop; such changes apply from the next post.
            snapshot = new ArrayList<>(listeners);
        }
        for (EventListener listener : snapshot) {
            listener.onEvent(event);
        }
    }
}
