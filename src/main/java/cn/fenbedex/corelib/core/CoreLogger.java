package cn.fenbedex.corelib.core;

/** Another name for {@link Logger2}; every call hands on to it. */
public class CoreLogger {
    public static void log(Object msg) {
        Logger2.log(msg);
    }

    public static void log(String tag, Object msg) {
        Logger2.log(tag, msg);
    }

    public static void debug(Object msg) {
        Logger2.debug(msg);
    }

    public static void debug(String tag, Object msg) {
        Logger2.debug(tag, msg);
    }

    public static void info(String tag, Object msg) {
        Logger2.info(tag, msg);
    }
}
