/*
 * Turns a push message's JSON payload into a system notification whose tap opens WaMainActivity.
 * onHandleIntent reads the "payload" extra on the service's worker thread and parses it;
 * showNotification then builds the launch intent, wraps it in a PendingIntent, and posts it under
 * one channel. The same time-derived id is used as both the PendingIntent request code and the
 * notification id. A message that has no payload, is not valid JSON, or has no type is dropped
 * without a notification.
 */
package cn.fenbedex.fensib.third_part.getui;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.WaMainActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the push SDK's messages (registered with PushManager.registerPushIntentService). A
 * message's "payload" is JSON: type, title, content and a data link; it is shown as a
 * notification that opens WaMainActivity with that type and link, where handleNotificationIntent
 * takes it over.
 */
public class GIntentService extends IntentService {

    public static final String EXTRA_PAYLOAD = "payload";
    private static final String CHANNEL = "push";

    public GIntentService() {
        super("GIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String payload = intent.getStringExtra(EXTRA_PAYLOAD);
        if (payload == null) {
            return;
        }
        try {
            // A payload that is not valid JSON throws here, and the catch below drops it without a
            // notification.
            showNotification(this, new JSONObject(payload));
        } catch (JSONException ignored) {
        }
    }

    static void showNotification(Context context, JSONObject message) {
        String type = message.optString("type");
        // optString returns "" for a missing key, so a message with no "type" is never shown.
        if (type.isEmpty()) {
            return;
        }
        Intent open = new Intent(context, WaMainActivity.class);
        open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        open.setDataAndType(Uri.parse(message.optString("data", "fensib://push")), type);
        // The mask clears the sign bit, so the cast always gives a non-negative int. Messages
        // posted in different milliseconds get different ids, so they neither replace each other
        // nor share a PendingIntent.
        int id = (int) (System.currentTimeMillis() & 0x7fffffff);
        PendingIntent pending = PendingIntent.getActivity(context, id, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On O and later a builder must name an existing channel, so the channel is created
            // before the builder that uses it.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "消息推送", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(message.optString("title", context.getString(R.string.app_name)))
                .setContentText(message.optString("content"))
                .setAutoCancel(true)
                .setContentIntent(pending);
        manager.notify(id, builder.build());
    }
}
