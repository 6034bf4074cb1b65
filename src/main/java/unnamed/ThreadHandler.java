/*
 * Wraps a HandlerThread started in the constructor; tasks that are posted or delayed run one at a
 * time on it until quit.
 */
package unnamed;

import android.os.Handler;
import android.os.HandlerThread;

/** Runs posted work in order on its own background thread. */
public class ThreadHandler {

    private final HandlerThread thread;
    private final Handler handler;

    public ThreadHandler(String name) {
        thread = new HandlerThread(name);
        // Started before getLooper, which returns null for a thread that has not started.
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public boolean post(Runnable task) {
        return handler.post(task);
    }

    public boolean postDelayed(Runnable task, long delayMillis) {
        return handler.postDelayed(task, delayMillis);
    }

    public void removeCallbacks(Runnable task) {
        handler.removeCallbacks(task);
    }

    /** Drops every pending task. */
    public void removeCallbacks() {
        handler.removeCallbacksAndMessages(null);
    }

    public void quit() {
        // quitSafely drops delayed tasks that are not yet due, and later posts return false.
        thread.quitSafely();
    }
}
