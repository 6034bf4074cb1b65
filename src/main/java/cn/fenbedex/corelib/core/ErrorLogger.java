package cn.fenbedex.corelib.core;

/** Records caught errors that the code carries on after; they go to the error log of {@link Logger}. */
public class ErrorLogger {
    public static void logError(Throwable e) {
        Logger.logException(e);
    }
}
