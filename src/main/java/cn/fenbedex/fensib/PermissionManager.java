/*
 * Maps integer flags to Android permission names, keeps one callback per request code, and turns
 * the system's permission result back into onGranted or onDenied calls. requestPermissionFrom
 * checks the permission on the given or current activity. It then either asks the system, using
 * the flag as the request code, or calls onGranted at once. The host activity must forward
 * onRequestPermissionsResult here so the stored callback fires and is cleared. requestPermissions
 * batches several permission strings under the shared code 100. Callbacks are keyed by code, so a
 * second request with the same code before the result arrives replaces the first callback.
 */
package cn.fenbedex.fensib;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import cn.fenbedex.corelib.core.CoreBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PermissionManager extends CoreBase {
    private static PermissionManager instance;

    private PermissionCallback pendingCallback = null;

    private HashMap<Integer, String> permissionNames = new HashMap<>();
    private HashMap<Integer, PermissionCallback> callbacks = new HashMap<>();

    /**
     * onDenied defaults to doing nothing, so callers need to implement only onGranted.
     */
    public static abstract class PermissionCallback {
        public abstract void onGranted();

        public void onDenied() {
        }
    }

    public static PermissionManager getInstance() {
        if (instance == null) {
            synchronized (PermissionManager.class) {
                instance = new PermissionManager();
            }
        }
        return instance;
    }

    public void requestPermission(int flag, PermissionCallback callback) {
        requestPermissionFrom(flag, callback, null);
    }

    /**
     * Static check against any context; it does not use the flag table.
     */
    public static boolean hasPermission(Context context, @NonNull String perm) {
        int ret = ActivityCompat.checkSelfPermission(context, perm);
        return (PackageManager.PERMISSION_GRANTED == ret);
    }

    /**
     * The flag table. A flag missing from it, such as 1, has no permission name, so
     * requestPermissionFrom stores the callback and returns without asking.
     */
    private PermissionManager() {
        permissionNames.put(3, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissionNames.put(4, Manifest.permission.MEDIA_CONTENT_CONTROL);
        permissionNames.put(5, Manifest.permission.ACCESS_COARSE_LOCATION);
        permissionNames.put(6, Manifest.permission.ACCESS_FINE_LOCATION);
        permissionNames.put(8, Manifest.permission.CAMERA);
        permissionNames.put(7, Manifest.permission.READ_PHONE_STATE);
        permissionNames.put(12, Manifest.permission.READ_EXTERNAL_STORAGE);
        permissionNames.put(13, Manifest.permission.GET_ACCOUNTS);
        permissionNames.put(14, Manifest.permission.ACCESS_NOTIFICATION_POLICY);
        permissionNames.put(15, Manifest.permission.RECORD_AUDIO);
        permissionNames.put(2, Manifest.permission.READ_CONTACTS);
    }

    public void requestPermissionFrom(int flag, PermissionCallback callback, Activity activity) {
        String perm = permissionNames.get(flag);

        // The callback is stored before any check, so it stays registered even when the method
        // returns early because the flag is unknown or there is no activity.
        callbacks.put(flag, callback);

        if (TextUtils.isEmpty(perm)) {
            return;
        }

        int uid = Process.myUid();
        int pid = Process.myPid();

        // An explicitly passed activity takes precedence over AppUiManager.currentActivity. With
        // neither, nothing is requested and the callback is not called.
        Activity curActivity = AppUiManager.currentActivity;
        if (activity != null) {
            curActivity = activity;
        }

        if (curActivity == null) {
            return;
        }

        // If the permission is missing, the result comes later through onRequestPermissionsResult
        // with requestCode equal to the flag. If it is already granted, onGranted runs
        // synchronously and the entry is removed.
        if (curActivity.checkPermission(perm, pid, uid) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(curActivity, new String[]{perm}, flag);
        } else {
            if (callback != null) {
                callback.onGranted();

                if (callbacks != null) {
                    callbacks.remove(flag);
                }
            }
        }
    }

    public void requestPermissions(String[] permissions, PermissionCallback callback) {
        Activity curActivity = AppUiManager.currentActivity;
        if (curActivity == null) {
            return;
        }

        int uid = Process.myUid();
        int pid = Process.myPid();
        boolean needRequest = false;

        List<String> requests = new ArrayList<>();

        // Only missing permissions are requested. Example: if camera is granted and audio is not,
        // only audio is sent, and the later result depends on audio alone.
        for (String perm : permissions) {
            if (curActivity.checkPermission(perm, pid, uid) == PackageManager.PERMISSION_GRANTED) {
            } else {
                requests.add(perm);
                needRequest = true;
            }
        }

        if (needRequest) {
            // Every batch request shares code 100, which lies outside the single-permission flags
            // in the table.
            int flag = 100;
            callbacks.put(flag, callback);
            ActivityCompat.requestPermissions(curActivity, requests.toArray(new String[requests.size()]), flag);
        } else {
            // When nothing is missing, onGranted runs immediately and no callback is stored.
            if (callback != null) {
                callback.onGranted();
            }
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result, which the platform returns when the request is interrupted, makes only
        // code 7 call onDenied. That lets DeviceInfo's pending callback still resolve. Callbacks
        // for any other code stay stored and receive no call.
        if (grantResults == null || grantResults.length == 0) {
            if (requestCode == 7) {
                callbacks.get(requestCode).onDenied();
                callbacks.remove(requestCode);
            }
            return;
        }

        try {
            // Single-permission codes look only at grantResults[0], because each was requested
            // alone. Codes 3, 8 and 12 also show a toast on denial.
            switch (requestCode) {
                case 3:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        callbacks.get(requestCode).onGranted();
                    } else {
                        AppUiManager.getInstance().showStatusToast("写外置存储的权限未授权");
                        callbacks.get(requestCode).onDenied();
                    }
                    break;
                case 1:
                    // Code 1 calls onGranted without looking at the result.
                    callbacks.get(1).onGranted();
                    break;
                case 5:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        callbacks.get(requestCode).onGranted();
                    } else {
                        callbacks.get(requestCode).onDenied();
                    }
                    break;
                case 8:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        callbacks.get(requestCode).onGranted();
                    } else {
                        callbacks.get(requestCode).onDenied();
                        AppUiManager.getInstance().showStatusToast("相机未授权无法打开相机");
                    }
                    break;
                case 7:
                case 13:
                case 15:
                case 2:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        callbacks.get(requestCode).onGranted();
                    } else {
                        callbacks.get(requestCode).onDenied();
                    }
                    break;
                case 12:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        callbacks.get(requestCode).onGranted();
                    } else {
                        AppUiManager.getInstance().showStatusToast("读外置存储的权限未授权");
                        callbacks.get(requestCode).onDenied();
                    }
                    break;
                // On partial denial, onDenied fires, including after "don't ask again".
                case 100:
                    // Example: results [GRANTED, DENIED] make allGranted false, so onDenied fires.
                    if (allGranted(grantResults)) {
                        callbacks.get(requestCode).onGranted();
                    } else {
                        callbacks.get(requestCode).onDenied();
                    }
                    break;
            }

            // The callback is removed after any code, including ones with no case. If a callback
            // throws, the exception is printed and this removal is skipped.
            callbacks.remove(requestCode);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean allGranted(int[] grantResults) {
        // An empty array counts as not granted; otherwise every entry must be PERMISSION_GRANTED.
        if (grantResults.length < 1) {
            return false;
        }
        for (int i : grantResults) {
            if (i != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true as soon as any listed permission should show a rationale on the current
     * activity.
     */
    private boolean shouldShowRationale(String[] permissions) {
        if (permissions.length < 1) {
            return false;
        }
        Activity curActivity = AppUiManager.currentActivity;
        for (String perm : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(curActivity, perm)) {
                return true;
            }
        }
        return false;
    }
}
