// Stand-in for the Weibo SDK (com.sina.weibo.sdk.share.WbShareHandler), which is not served.
// Weibo can't be reached on this host: a share is never delivered, so the result read back after
// it is a failure, unless the returned intent carries Weibo's own answer code
// (_weibo_resp_errcode: 0 success, 1 cancel, 2 failure).
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {
    public static final String EXTRA_ERRCODE = "_weibo_resp_errcode";

    private final Activity activity;
    private boolean registered;
    private WeiboMultiMessage pending;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    public boolean registerApp() {
        registered = true;
        return true;
    }

    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        pending = message;
    }

    public void doResultIntent(Intent intent, WbShareCallback callback) {
        int code = intent != null ? intent.getIntExtra(EXTRA_ERRCODE, -1) : -1;
        if (code == -1) {
            if (pending == null) {
                return;
            }
            code = 2;
        }
        pending = null;
        if (callback == null) {
            return;
        }
        if (code == 0 && registered) {
            callback.onWbShareSuccess();
        } else if (code == 1) {
            callback.onWbShareCancel();
        } else {
            callback.onWbShareFail();
        }
    }
}
