package cn.fenbedex.fensib;

import android.content.Context;

import cn.fenbedex.fensib.framework.push.ForegroundServiceHelper;

import unnamed.ViewUtils;

/**
 * The application: sets up, once per process, the settings, the directories and the database,
 * then starts the background services.
 */
public class WaApplication extends WaBaseApp {

    public static Context appContext;
    private static WaApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appContext = getApplicationContext();
        ViewUtils.init(this);
        AppConfig.init(this);
        AppDirs.initDirs(this);
        DatabaseInit.initDatabase(this);
        ForegroundServiceHelper.startBackgroundServices(this);
    }

    public static WaApplication getInstance() {
        return instance;
    }

    public static String getAppName() {
        return appContext.getString(R.string.app_name);
    }
}
