// Stand-in for the Getui push SDK (com.igexin.sdk.PushManager), which is not served. As the SDK
// does, initialize starts the app's push service; no push server is reachable from this host, so
// no client id is assigned and no message reaches the registered intent service.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    private Class<?> intentServiceClass;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, Class<?> pushServiceClass) {
        context.startService(new Intent(context, pushServiceClass));
    }

    public void registerPushIntentService(Context context, Class<?> intentServiceClass) {
        this.intentServiceClass = intentServiceClass;
    }

    /** The registered intent service, which would receive the pushed messages. */
    public Class<?> getPushIntentService() {
        return intentServiceClass;
    }

    /** Null: without a push server no client id is assigned. */
    public String getClientid(Context context) {
        return null;
    }
}
