/*
 * Combines the system's notification permission for the app with a stored boolean do-not-disturb
 * setting. The preference is created lazily on first use. It can also open the system page where
 * notifications are switched on.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;

import cn.fenbedex.fensib.WaApplication;

/** Whether the system lets the app notify, and the app's own do-not-disturb switch. */
public class NotificationHelper {

    private static NotificationHelper instance;
    private TypedPreference doNotDisturb;

    public static synchronized NotificationHelper getInstance() {
        if (instance == null) {
            instance = new NotificationHelper();
        }
        return instance;
    }

    public static boolean isNotificationEnabled() {
        return NotificationManagerCompat.from(WaApplication.appContext).areNotificationsEnabled();
    }

    /** Opens the system page for the app's notifications. */
    public static void openNotificationSettings(Context context) {
        Intent intent;
        // From API 26 the per-app notification page exists and takes the package as an extra.
        // Older systems get the general app-details page, addressed by a package: URI.
        if (Build.VERSION.SDK_INT >= 26) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    .setData(android.net.Uri.fromParts("package", context.getPackageName(), null));
        }
        // Android requires a new task when an activity is started from a context that is not an
        // Activity.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private TypedPreference pref() {
        // Created on first use, so WaApplication.appContext is read only then. The default false
        // means the switch is off until it is set.
        if (doNotDisturb == null) {
            doNotDisturb = new TypedPreference(WaApplication.appContext, "setting_do_not_disturb", TypedPreference.TYPE_BOOLEAN, false);
        }
        return doNotDisturb;
    }

    public boolean isDoNotDisturb() {
        return pref().getBoolean();
    }

    public void setDoNotDisturb(boolean on) {
        pref().set(on);
    }
}
