/*
 * Message objects are turned into text with String.valueOf, so a null message is written as "null"
 * and never throws. The debug flag is the only state; CoreInitializer sets it from its own debug
 * argument. Until then it is true, so early lines are written. The error(Object) overload checks
 * whether it was handed a Throwable and, if so, logs it with its stack trace rather than only its
 * text.
 */
package cn.fenbedex.corelib.core;

import android.util.Log;

/**
 * The app's log. Debug and info lines are written only while debugging is on ({@link #setDebug});
 * warnings and errors always are. Calls without a tag use {@link #DEFAULT_TAG}.
 */
public class Logger {
    public static final String DEFAULT_TAG = "fenbedex";

    /**
     * Volatile so that a change made by setDebug on one thread is seen by logging on the
     * background task threads.
     */
    private static volatile boolean debug = true;

    public static void setDebug(boolean enabled) {
        debug = enabled;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void log(Object msg) {
        log(DEFAULT_TAG, msg);
    }

    public static void log(String tag, Object msg) {
        if (debug) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void debug(Object msg) {
        debug(DEFAULT_TAG, msg);
    }

    public static void debug(String tag, Object msg) {
        if (debug) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void info(Object msg) {
        info(DEFAULT_TAG, msg);
    }

    public static void info(String tag, Object msg) {
        if (debug) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void warn(Object msg) {
        warn(DEFAULT_TAG, msg);
    }

    public static void warn(String tag, Object msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void error(Object msg) {
        // A Throwable passed here goes to logException so the stack trace is attached; any other
        // object is logged as plain text.
        if (msg instanceof Throwable) {
            logException((Throwable) msg);
        } else {
            error(DEFAULT_TAG, msg);
        }
    }

    public static void error(String tag, Object msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void logError(Object msg) {
        error(DEFAULT_TAG, msg);
    }

    public static void logException(Throwable e) {
        Log.e(DEFAULT_TAG, e == null ? "null exception" : String.valueOf(e.getMessage()), e);
    }
}
