package cn.fenbedex.corelib.core;

import android.content.Context;

/** Keeps the current activity context for code that has no view at hand. */
public class ContextHolder {
    private static Context context;

    public static synchronized void set(Context c) {
        context = c;
    }

    /** The current activity, or the application context once the activity is gone. */
    public static synchronized Context get() {
        return context != null ? context : CoreBase.appContext != null ? CoreBase.appContext.getApplicationContext() : null;
    }

    /** Forgets {@code c} if it is the held context; a newer activity stays held. */
    public static synchronized void release(Context c) {
        if (context == c) {
            context = null;
        }
    }
}
