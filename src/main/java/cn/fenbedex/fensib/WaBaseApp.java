package cn.fenbedex.fensib;

import android.app.Application;

/**
 * Base application: keeps the process's Application so that code without a Context at hand can
 * reach one.
 */
public class WaBaseApp extends Application {

    private static Application app;

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
    }

    public static Application getApp() {
        return app;
    }
}
