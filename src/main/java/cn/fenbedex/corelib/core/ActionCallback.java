package cn.fenbedex.corelib.core;

import android.util.Log;

/**
 * A unit of work posted to a handler or run in place. Callers implement it under one of several
 * names (execute, run, onAction, onRun, perform, runSafely); each name hands on to the next until
 * the one the subclass overrides is reached, so calling any of them runs the subclass's code.
 */
public abstract class ActionCallback implements Runnable {
    private static final String TAG = "ActionCallback";

    /** What the task works for (an owner object or a name); used in log lines only. */
    protected final Object owner;
    /** When set, an exception thrown by the task is logged and swallowed instead of propagated. */
    protected final boolean catchErrors;

    public ActionCallback() {
        this(null, false);
    }

    public ActionCallback(Object owner, boolean catchErrors) {
        this.owner = owner;
        this.catchErrors = catchErrors;
    }

    @Override
    public void run() {
        if (!catchErrors) {
            execute();
            return;
        }
        try {
            execute();
        } catch (RuntimeException e) {
            Log.e(TAG, "task " + (owner == null ? "" : owner) + " failed", e);
        }
    }

    public void execute() {
        onAction();
    }

    public void onAction() {
        onRun();
    }

    public void onRun() {
        perform();
    }

    public void perform() {
        runSafely();
    }

    public void runSafely() {
        // last name in the chain: it goes back to run(), which a Runnable-style subclass overrides
        run();
    }
}
