package unnamed;

import java.util.ArrayList;
import java.util.List;

import cn.fenbedex.corelib.core.ResultCallback2;

/** Tells listeners the user id whenever a user logs in or out (0 after log-out). */
public class LoginWatcher {

    private static LoginWatcher instance;

    private final List<ResultCallback2<Integer>> listeners = new ArrayList<>();
    private final List<ResultCallback2<Integer>> oneShot = new ArrayList<>();

    public static synchronized LoginWatcher getInstance() {
        if (instance == null) {
            instance = new LoginWatcher();
        }
        return instance;
    }

    /** keep: true to hear every change, false to hear only the next one. */
    public synchronized void addListener(ResultCallback2<Integer> listener, boolean keep) {
        listeners.add(listener);
        if (!keep) {
            oneShot.add(listener);
        }
    }

    public synchronized void removeListener(ResultCallback2<Integer> listener) {
        listeners.remove(listener);
        oneShot.remove(listener);
    }

    public void notifyChanged(int uid) {
        List<ResultCallback2<Integer>> snapshot;
        synchronized (this) {
            snapshot = new ArrayList<>(listeners);
            listeners.removeAll(oneShot);
            oneShot.clear();
        }
        for (ResultCallback2<Integer> listener : snapshot) {
            listener.onResult(uid);
        }
    }
}
