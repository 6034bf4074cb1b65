package cn.fenbedex.fensib.third_part.getui;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The process the push SDK keeps alive for its connection (registered with
 * PushManager.initialize). It only has to stay running; the SDK does the work, and messages
 * arrive at GIntentService.
 */
public class GPushService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
