package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.WaApplication;
import cn.fenbedex.fensib.WaMainActivity;

/**
 * New-message notifications. While the app is in the foreground nothing is posted; in the
 * background one notification counts the messages since the app was last opened, and opening it
 * goes to the room (event "notification", "room", "message_count"). MessageNotifier is the same.
 */
public class NotifyManager {

    private static final String CHANNEL = "messages";
    private static final int NOTIFICATION_ID = 1001;

    private static NotifyManager instance;

    private boolean foreground;
    private int count;

    public static synchronized NotifyManager getInstance() {
        if (instance == null) {
            instance = new NotifyManager();
        }
        return instance;
    }

    public synchronized boolean isForeground() {
        return foreground;
    }

    public synchronized void setForeground(boolean foreground) {
        this.foreground = foreground;
    }

    /** Clears the message notification and its count (the user is looking at the app). */
    public synchronized void refresh() {
        count = 0;
        NotificationManager manager = manager();
        if (manager != null) {
            manager.cancel(NOTIFICATION_ID);
        }
    }

    /** A message arrived in this room while the app is in the background. */
    public void notifyRoom(String roomId) {
        if (NotificationHelper.getInstance().isDoNotDisturb()) {
            return;
        }
        NotificationManager manager = manager();
        if (manager == null) {
            return;
        }
        int total;
        synchronized (this) {
            total = ++count;
        }
        Context context = WaApplication.appContext;
        Intent open = new Intent(context, WaMainActivity.class)
                .putExtra("event", "notification")
                .putExtra("room", roomId)
                .putExtra("message_count", total)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pending = PendingIntent.getActivity(context, NOTIFICATION_ID, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "新消息", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(total <= 1 ? "你收到一条新消息" : "你收到" + total + "条新消息")
                .setAutoCancel(true)
                .setContentIntent(pending);
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    private static NotificationManager manager() {
        Context context = WaApplication.appContext;
        return context == null ? null : (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
