package cn.fenbedex.corelib.core.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/** Facts about this app and others installed on the device. */
public class AppUtils {
    /** Whether the app was built debuggable (android:debuggable). */
    public static boolean isDebuggable(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        return info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        if (context == null || packageName == null || packageName.isEmpty()) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * A development feature flag, switched on with the system property of that name set to
     * "true" (e.g. {@code -Ddev.flags.weiboshare=true}); off by default.
     */
    public static boolean isFeatureEnabled(String flag) {
        return Boolean.parseBoolean(System.getProperty(flag));
    }
}
