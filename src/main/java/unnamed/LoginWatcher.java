package unnamed;

import java.util.ArrayList;
import java.util.List;

import cn.fenbedex.corelib.core.ValueResultCallback;

/** Tells listeners the user id whenever a user logs in or out (0 after log-out). */
public class LoginWatcher {

    private static LoginWatcher instance;

    private final List<ValueResultCallback<Integer>> listeners = new ArrayList<>();
    private final List<ValueResultCallback<Integer>> oneShot = new ArrayList<>();

    public static synchronized LoginWatcher getInstance() {
        if (instance == null) {
            instance = new LoginWatcher();
        }
        return instance;
    }

    /** keep: true to hear every change, false to hear only the next one. */
    public synchronized void addListener(ValueResultCallback<Integer> listener, boolean keep) {
        listeners.add(listener);
        if (!keep) {
            oneShot.add(listener);
        }
    }

    public synchronized void removeListener(ValueResultCallback<Integer> listener) {
        listeners.remove(listener);
        oneShot.remove(listener);
    }

    public void notifyChanged(int uid) {
        List<ValueResultCallback<Integer>> snapshot;
        synchronized (this) {
            snapshot = new ArrayList<>(listeners);
            listeners.removeAll(oneShot);
            oneShot.clear();
        }
        for (ValueResultCallback<Integer> listener : snapshot) {
            listener.onResult(uid);
        }
    }
}
