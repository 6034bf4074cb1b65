// Stand-in for the QQ Connect SDK (com.tencent.tauth.Tencent), which is not served. QQ is never
// installed on this host: a login or share answers onError with the SDK's "QQ not installed"
// error (-6), and a result handed back from an activity with no QQ answer in it is a cancel.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Tencent {
    public static final int ERROR_QQ_NOT_INSTALLED = -6;
    /** The request code QQ login answers under. */
    public static final int REQUEST_LOGIN = 11101;

    private final String appId;
    private final Context context;

    private Tencent(String appId, Context context) {
        this.appId = appId;
        this.context = context.getApplicationContext();
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    public String getAppId() {
        return appId;
    }

    public boolean isQQInstalled(Context context) {
        return false;
    }

    public boolean isSessionValid() {
        return false;
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        notInstalled(listener);
        return 0;
    }

    public void logout(Context context) {
        context.getSharedPreferences("qq_stand_in", Context.MODE_PRIVATE).edit().clear().apply();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        notInstalled(listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        notInstalled(listener);
    }

    public void releaseResource() {
        context.getSharedPreferences("qq_stand_in", Context.MODE_PRIVATE).edit().clear().apply();
    }

    /** QQ never answered (it isn't installed), so a returned result is a cancel. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (listener != null) {
            listener.onCancel();
        }
        return listener != null;
    }

    public static boolean handleResultData(Intent data, IUiListener listener) {
        return onActivityResultData(0, 0, data, listener);
    }

    private static void notInstalled(final IUiListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new UiError(ERROR_QQ_NOT_INSTALLED, "没有安装QQ", "QQ is not installed"));
            }
        });
    }
}
