package cn.fenbedex.fensib.framework.push;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.annotation.Nullable;

import cn.fenbedex.fensib.WaPushAidlInterface;

import cn.fenbedex.corelib.core.Logger;

public class WaGuardService extends Service {

    private ServiceConnection connection;

    @Override
    public void onCreate() {
        super.onCreate();

        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Logger.log("robin notification guard service connect");
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Logger.log("robin notification guard service onServiceDisconnected");
                Intent startIntent = new Intent(WaGuardService.this, WaPushService.class);
                WaGuardService.this.startService(startIntent);
                bindService(startIntent, connection, Context.BIND_IMPORTANT);
            }
        };
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return new WaPushAidlInterface.Stub() {

        };
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        ForegroundServiceHelper.startForegroundService(this, ForegroundServiceHelper.guardNotificationId, WaGuardInnerService.class);
        bindService(new Intent(this, WaPushService.class), connection, Context.BIND_IMPORTANT);
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        connection.onServiceDisconnected(null);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);

        Logger.log("robin +++ guard task removed");

        connection.onServiceDisconnected(null);
    }
}
