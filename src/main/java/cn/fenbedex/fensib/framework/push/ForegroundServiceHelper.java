package cn.fenbedex.fensib.framework.push;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class ForegroundServiceHelper {

    public static int pushNotificationId = 100;
    public static int guardNotificationId = 101;
    public static int jobNotificationId = 102;

    public static void startForegroundService(Service service, int nofityId, final Class serviceClass) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            return;
        }

        Notification notification = new Notification();

        service.startForeground(nofityId, notification);

        if (serviceClass != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                Intent intent = new Intent(service.getApplicationContext(), serviceClass);
                intent.putExtra("notification_key", nofityId);
                service.startService(intent);
            }
        }
    }

    public static void startForegroundNotification(Service service, int nofityId) {
        startForegroundService(service, nofityId, null);
    }


    public static void startBackgroundServices(Context packageContext) {
        packageContext.startService(new Intent(packageContext, WaPushService.class));
        packageContext.startService(new Intent(packageContext, WaGuardService.class));
        packageContext.startService(new Intent(packageContext, WaJobWakeUpService.class));
    }
}
