package cn.fenbedex.corelib.core;

/** The settings the core runs with for the current host: package name, debug flag, preference provider. */
public class CoreRuntime {
    private static String packageName;
    private static boolean debug;
    private static Object spProvider;

    static synchronized void init(String pkg, Object provider, boolean isDebug) {
        packageName = pkg;
        spProvider = provider;
        debug = isDebug;
    }

    public static synchronized String getPackageName() {
        return packageName;
    }

    public static synchronized boolean isDebug() {
        return debug;
    }

    public static synchronized Object getSpProvider() {
        return spProvider;
    }

    /** Forgets the settings of the finished host; the next CoreInitializer.init sets them again. */
    public static synchronized void release() {
        packageName = null;
        spProvider = null;
        debug = false;
    }
}
