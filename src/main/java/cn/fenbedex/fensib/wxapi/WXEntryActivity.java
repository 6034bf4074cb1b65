/*
 * Receives the results WeChat sends back and fans them out: each incoming intent goes first to the
 * share helper, then to the SDK, which calls onReq or onResp. Every handler shown here ends by
 * finishing the activity. Listeners register in a static list shared by all instances, so they
 * outlive any one activity and stay registered until removeCallback.
 */
package cn.fenbedex.fensib.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.fensib.framework.share.SocialShareHelper;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;

/**
 * The activity WeChat returns to after a share or sign-in. It hands the answer to the share
 * helper and to the callbacks waiting for it (each gets the BaseResp), then closes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final ArrayList<ValueResultCallback> callbacks = new ArrayList<>();

    public static void addCallback(ValueResultCallback callback) {
        synchronized (callbacks) {
            // contains uses equals, so registering the same callback twice leaves one entry.
            if (!callbacks.contains(callback)) {
                callbacks.add(callback);
            }
        }
    }

    public static void removeCallback(ValueResultCallback callback) {
        synchronized (callbacks) {
            callbacks.remove(callback);
        }
    }

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, null);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest result.
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        SocialShareHelper.getInstance().handleActivityResult(intent);
        // When the SDK cannot read the intent, neither onReq nor onResp runs, so the activity
        // closes here.
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        ArrayList<ValueResultCallback> waiting;
        synchronized (callbacks) {
            // Callbacks run on a copy, outside the lock, so one may remove itself during accept
            // without breaking the loop.
            waiting = new ArrayList<>(callbacks);
        }
        for (ValueResultCallback callback : waiting) {
            callback.accept(resp);
        }
        finish();
    }
}
