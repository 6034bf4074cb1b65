package cn.fenbedex.corelib.core;

import android.app.Activity;

/** Sets up the core for a host activity; the first call of the app's start. */
public class CoreInitializer {
    /**
     * @param packageName the app's package
     * @param activity    the host activity
     * @param spProvider  where preferences are stored (the app's SpConfigProvider)
     * @param crashHandler an uncaught-exception handler to install, or null to keep the current one
     * @param debug       whether debug logging is on
     */
    public static void init(String packageName, Activity activity, Object spProvider, Object crashHandler, boolean debug) {
        CoreBase.appContext = activity;
        CoreBase.hostActivity = activity;
        ContextHolder.set(activity);
        CoreRuntime.init(packageName, spProvider, debug);
        Logger.setDebug(debug);
        if (crashHandler instanceof Thread.UncaughtExceptionHandler) {
            Thread.setDefaultUncaughtExceptionHandler((Thread.UncaughtExceptionHandler) crashHandler);
        }
    }
}
