package cn.fenbedex.fensib.framework.push;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.view.View;

import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.fensib.WaMainActivity;
import cn.fenbedex.fensib.WaPushAidlInterface;

import java.io.IOException;

import cn.fenbedex.corelib.core.Logger;
import unnamed.ThreadHandler;
import unnamed.ViewClickListener;

public class WaPushService extends Service {
    private ViewClickListener clickListener;
    private ThreadHandler workHandler;
    private ServiceConnection connection;
    private Uri pendingUri;

    @Override
    public void onCreate() {
        super.onCreate();

        clickListener = new ViewClickListener(true) {
            @Override
            public void onViewClick(View view) {
                WaPushService.this.workHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(WaPushService.this, WaMainActivity.class);
                        intent.setData(WaPushService.this.pendingUri);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        WaPushService.this.startActivity(intent);
                    }
                });
            }

        };
        workHandler = new ThreadHandler("hah");

        scheduleCheck();

        LocalWebServer server  = new LocalWebServer(10074);
        server.setListener(new ValueResultCallback<Uri>() {
            @Override
            public void onResult(Uri value) {
                pendingUri = value;
                clickListener.onClick(null);
            }
        });

        try {
            server.start();
        } catch (IOException e) {

        }

        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Logger.log("robin push service connect");
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

                Logger.log("robin push service disconnected");

                Intent startIntent = new Intent(WaPushService.this, WaGuardService.class);
                WaPushService.this.startService(startIntent);
                bindService(startIntent, connection, Context.BIND_IMPORTANT);
            }
        };
    }

    public void scheduleCheck() {
        this.workHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WaPushService.this.scheduleCheck();
            }
        }, 1000);

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return new WaPushAidlInterface.Stub() {

        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        connection.onServiceDisconnected(null);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);

        Logger.log("robin +++ push task removed");

        connection.onServiceDisconnected(null);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        ForegroundServiceHelper.startForegroundService(this, ForegroundServiceHelper.pushNotificationId, WaPushInnerService.class);
        bindService(new Intent(this, WaGuardService.class), connection, Context.BIND_IMPORTANT);
        return Service.START_STICKY;
    }


}
