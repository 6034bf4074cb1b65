/*
 * Reads device and package information. The telephony manager is fetched only after the
 * phone-state permission request (flag 7 in PermissionManager) resolves, and it is kept in a
 * static field. getDeviceId either reuses that manager or starts the request, then reads the id
 * and passes it to a callback, which may happen later rather than at once. Version code and name
 * come from PackageManager, with fallbacks when the lookup fails.
 */
package cn.fenbedex.fensib;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import cn.fenbedex.corelib.core.CoreBase;
import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.corelib.core.utils.StringUtils;

import unnamed.DebugSettings;

public class DeviceInfo extends CoreBase {

    public static TelephonyManager telephonyManager;

    public static void initTelephonyManager(final ValueResultCallback callback) {
        PermissionManager pm = PermissionManager.getInstance();
        pm.requestPermission(7, new PermissionManager.PermissionCallback() {
            @Override
            public void onGranted() {
                // When the permission is granted, the manager is cached for later calls. On denial
                // the field is set back to null, so the next getDeviceId asks for the permission
                // again.
                telephonyManager = (TelephonyManager) CoreBase.appContext.getSystemService(Context.TELEPHONY_SERVICE);
                callback.onResult(telephonyManager);
            }

            @Override
            public void onDenied() {
                telephonyManager = null;
                callback.onResult(telephonyManager);
            }
        });
    }

    public static void getDeviceId(final ValueResultCallback callback) {
        if (telephonyManager == null) {
            // With no cached manager, the result arrives only after the permission callback. On
            // denial, readDeviceId receives null and the caller gets null.
            initTelephonyManager(new ValueResultCallback<TelephonyManager>() {
                @Override
                public void onResult(TelephonyManager manager) {
                    notifyResult(callback, readDeviceId(manager));
                }
            });
            return;
        }

        notifyResult(callback, readDeviceId(telephonyManager));
    }

    private static String readDeviceId(TelephonyManager manager) {
        if (manager == null) {
            return null;
        }
        String deviceId = manager.getDeviceId();
        // If the default id is empty or shorter than 15 characters (for example 14) and the API
        // level is 23 or higher, it reads again with slot index 1.
        if ((StringUtils.isEmpty(deviceId) || (deviceId.length() < 15)) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            deviceId = manager.getDeviceId(1);
        }
        return deviceId;
    }

    public static String getDeviceIdentifier() {
        return DebugSettings.getInstance().getDeviceInfo(appContext);
    }

    private static void notifyResult(final ValueResultCallback callback, final String value) {
        // A null callback is allowed; the value is simply dropped.
        if (callback == null) {
            return;
        }
        callback.onResult(value);
    }


    public static int getVersionCode() {
        Context context = WaApplication.appContext;
        return versionCodeOf(context);
    }

    /**
     * Returns 0 when the app's own package cannot be found.
     */
    public static int versionCodeOf(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static String getVersionName() {
        Context context = appContext;
        return versionNameOf(context);
    }

    public static String versionNameOf(Context context) {
        // A null context falls back to WaApplication.appContext. If there is still no context, or
        // it has no PackageManager, the same fallback text is returned as when the lookup fails.
        if (context == null) {
            context = WaApplication.appContext;
        }
        if (context == null || context.getPackageManager() == null) {
            return " 不知道什么版本";
        }

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return " 不知道什么版本";
        }
    }
}
