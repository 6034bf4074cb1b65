package cn.fenbedex.fensib.framework.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.fenbedex.corelib.core.Logger;

public class WaGrayInnerService extends Service {
    @Override
    public void onCreate() {
        Logger.debug("robin notification ", "robin InnerService -> onCreate");
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        int nofityId = intent.getIntExtra("notification_key", 0);
        Logger.debug("robin notification ", "InnerService -> onStartCommand " + nofityId);
        ForegroundServiceHelper.startForegroundNotification(this, nofityId);
        stopSelf();
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        Logger.debug("robin notification ", "InnerService -> onDestroy");
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
