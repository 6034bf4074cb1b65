// Stand-in for the Getui push SDK (com.igexin.sdk.PushManager), which is not served. As the SDK
// does, initialize starts the app's push service. The push server here is the backend stand-in
// (the fensib.backend setting): initialize takes a client id, which the app binds to its user
// (/push/user/client/put), then polls <fensib.backend>/push/client/pull?client_id= each second
// and hands each pushed payload to the registered intent service (extra "payload"). Without the
// setting no push server is reachable: no client id, no messages.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    private volatile Context context;
    private volatile Class<?> intentServiceClass;
    private volatile String clientId;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, Class<?> pushServiceClass) {
        context.startService(new Intent(context, pushServiceClass));
        this.context = context.getApplicationContext();
        final String backend = System.getProperty("fensib.backend");
        if (backend == null || clientId != null) {
            return;
        }
        clientId = UUID.randomUUID().toString().replace("-", "");
        Thread poll = new Thread(new Runnable() {
            @Override
            public void run() {
                poll(backend);
            }
        }, "getui-poll");
        poll.setDaemon(true);
        poll.start();
    }

    public void registerPushIntentService(Context context, Class<?> intentServiceClass) {
        this.intentServiceClass = intentServiceClass;
    }

    /** The registered intent service, which receives the pushed messages. */
    public Class<?> getPushIntentService() {
        return intentServiceClass;
    }

    /** The client id taken at initialize; null without a push server. */
    public String getClientid(Context context) {
        return clientId;
    }

    private void poll(String backend) {
        Handler main = new Handler(Looper.getMainLooper());
        while (true) {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(backend + "/push/client/pull?client_id=" + clientId).openConnection();
                String body;
                try (InputStream in = c.getInputStream()) {
                    body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
                JSONArray list = new JSONObject(body).getJSONObject("result").getJSONArray("list");
                for (int i = 0; i < list.length(); i++) {
                    final String payload = list.getString(i);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            context.startService(new Intent(context, intentServiceClass).putExtra("payload", payload));
                        }
                    });
                }
            } catch (Exception e) {
                // The push server is away for now: the next poll tries again.
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
