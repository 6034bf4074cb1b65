package unnamed;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import cn.fenbedex.corelib.core.Logger;
import cn.fenbedex.corelib.core.ValueResultCallback;
import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The app's HTTP client over OkHttp. Every call is asynchronous; the body of the reply (or the
 * failure) is handed to the callback on the main thread, except getResponse, which answers on the
 * response thread. The reply is passed as it came: callers read the {"err_no", "result"} envelope
 * themselves. A transport failure or a non-2xx status arrives as the Exception.
 *
 * When the system property fensib.backend is set (e.g. http://127.0.0.1:8900), every http(s) URL
 * whose host ends with ".example", or is one of the backend's "chatbot.api." hosts, is sent to that
 * base instead, keeping path and query.
 */
public class HttpClient {

    public static final String BACKEND_PROPERTY = "fensib.backend";
    public static final int METHOD_GET = 0;
    public static final int METHOD_POST = 1;

    private static final String TAG = "HttpClient";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType TEXT = MediaType.parse("text/plain; charset=utf-8");
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static OkHttpClient client;
    private static String tag = "";

    /** Answer of a request: the exception on failure, else the body of the reply. */
    public interface Callback extends ValueResultCallback<String> {
        void done(Exception e, String result);

        @Override
        default void onResult(String result) {
            done(null, result);
        }
    }

    /** A Callback that can also take the reply parsed: override done or onResponse. */
    public static abstract class HttpCallback implements Callback {
        @Override
        public void done(Exception e, String result) {
            JSONObject json = null;
            Exception error = e;
            if (error == null) {
                try {
                    json = new JSONObject(result == null ? "" : result);
                } catch (JSONException ex) {
                    error = ex;
                }
            }
            onResponse(error, json);
        }

        public void onResponse(Exception e, JSONObject json) {
            if (e != null) {
                Logger.debug(TAG, "unhandled failure: " + e);
            }
        }
    }

    public interface JsonCallback {
        void onJson(Exception e, JSONObject root);
    }

    /** The backend address a URL goes to: the fensib.backend base for *.example and chatbot.api.* hosts. */
    public static String resolveUrl(String url) {
        String base = System.getProperty(BACKEND_PROPERTY);
        if (url == null || base == null || base.trim().isEmpty()) {
            return url;
        }
        HttpUrl parsed = HttpUrl.parse(url);
        if (parsed == null || !(parsed.host().endsWith(".example") || parsed.host().startsWith("chatbot.api."))) {
            return url;
        }
        base = base.trim();
        if (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        String query = parsed.encodedQuery();
        return base + parsed.encodedPath() + (query == null ? "" : "?" + query);
    }

    public static OkHttpClient create() {
        return new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    private static synchronized OkHttpClient client() {
        if (client == null) {
            client = create();
        }
        return client;
    }

    /** Requests started from now on carry this tag; release cancels the ones still carrying it. */
    public static synchronized void setTag(String newTag) {
        tag = newTag == null ? "" : newTag;
    }

    /** Cancels the queued and running requests of the current tag. */
    public static void release() {
        String current;
        synchronized (HttpClient.class) {
            if (client == null) {
                return;
            }
            current = tag;
        }
        for (Call call : client.dispatcher().queuedCalls()) {
            if (current.equals(call.request().tag())) call.cancel();
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (current.equals(call.request().tag())) call.cancel();
        }
    }

    /** Closes the idle pooled connections. */
    public static void evictConnections() {
        synchronized (HttpClient.class) {
            if (client == null) {
                return;
            }
        }
        client.connectionPool().evictAll();
    }

    public static void get(String url, ValueResultCallback<String> callback) {
        send(url, null, null, callback);
    }

    public static void fetch(String url, ValueResultCallback<String> callback) {
        get(url, callback);
    }

    public static void sendGet(String url, ValueResultCallback<String> callback) {
        get(url, callback);
    }

    public static void getAsync(String url, ValueResultCallback<String> callback) {
        get(url, callback);
    }

    public static void getJson(String url, final JsonCallback callback) {
        get(url, new Callback() {
            @Override
            public void done(Exception e, String result) {
                JSONObject root = null;
                Exception error = e;
                if (error == null) {
                    try {
                        root = new JSONObject(result == null ? "" : result);
                    } catch (JSONException ex) {
                        error = ex;
                    }
                }
                callback.onJson(error, root);
            }
        });
    }

    /** GET answered on the response thread; a failure or a cleared registry gives null. */
    public static void getResponse(String url, final ClientRegistry registry) {
        ClientRegistry.add(registry);
        client().newCall(build(url, null, null)).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.debug(TAG, url + " failed: " + e);
                if (ClientRegistry.remove(registry)) registry.onResponse(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body;
                try {
                    body = response.isSuccessful() && response.body() != null ? response.body().string() : null;
                } catch (IOException e) {
                    Logger.debug(TAG, url + " failed: " + e);
                    body = null;
                } finally {
                    response.close();
                }
                if (ClientRegistry.remove(registry)) registry.onResponse(body);
            }
        });
    }

    public static void post(String url, ValueResultCallback<String> callback) {
        send(url, "", JSON, callback);
    }

    public static void post(String url, JSONObject body, ValueResultCallback<String> callback) {
        send(url, body == null ? "{}" : body.toString(), JSON, callback);
    }

    public static void post(String url, String body, ValueResultCallback<String> callback) {
        send(url, body == null ? "" : body, JSON, callback);
    }

    /** The same, for a lambda (Exception, String) -> {...}. */
    public static void post(String url, String body, Callback callback) {
        post(url, body, (ValueResultCallback<String>) callback);
    }

    public static void postJson(String url, String body, ValueResultCallback<String> callback) {
        post(url, body, callback);
    }

    public static void sendPost(String url, String body, ValueResultCallback<String> callback) {
        post(url, body, callback);
    }

    /** Posts the text as it is, without declaring it JSON. */
    public static void postRaw(String url, String body, ValueResultCallback<String> callback) {
        send(url, body == null ? "" : body, TEXT, callback);
    }

    public static void request(String url, ValueResultCallback<String> callback) {
        get(url, callback);
    }

    public static void request(String url, JSONObject json, ValueResultCallback<String> callback) {
        post(url, json, callback);
    }

    /** method: METHOD_GET (0) or METHOD_POST (1, empty body). */
    public static void request(String url, int method, ValueResultCallback<String> callback) {
        if (method == METHOD_GET) {
            get(url, callback);
        } else {
            post(url, callback);
        }
    }

    /** As request(url, method, callback), trying up to attempts times while the transport fails. */
    public static void request(final String url, final int method, final ValueResultCallback<String> callback, final int attempts) {
        request(url, method, new Callback() {
            @Override
            public void done(Exception e, String result) {
                if (e instanceof IOException && attempts > 1 && result == null) {
                    request(url, method, callback, attempts - 1);
                } else {
                    deliverNow(callback, e, result);
                }
            }
        });
    }

    private static Request build(String url, String body, MediaType type) {
        Request.Builder builder = new Request.Builder().url(resolveUrl(url)).tag(tag);
        if (body != null) {
            builder.post(RequestBody.create(type, body));
        }
        return builder.build();
    }

    private static void send(final String url, String body, MediaType type, final ValueResultCallback<String> callback) {
        Request request;
        try {
            request = build(url, body, type);
        } catch (IllegalArgumentException e) {
            deliver(callback, e, null);
            return;
        }
        client().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.debug(TAG, url + " failed: " + e);
                deliver(callback, e, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String text;
                try {
                    text = response.body() == null ? null : response.body().string();
                } catch (IOException e) {
                    Logger.debug(TAG, url + " failed: " + e);
                    deliver(callback, e, null);
                    return;
                } finally {
                    response.close();
                }
                if (response.isSuccessful()) {
                    deliver(callback, null, text);
                } else {
                    deliver(callback, new IOException("HTTP " + response.code() + " " + url), text);
                }
            }
        });
    }

    private static void deliver(final ValueResultCallback<String> callback, final Exception e, final String body) {
        if (callback == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                deliverNow(callback, e, body);
            }
        });
    }

    private static void deliverNow(ValueResultCallback<String> callback, Exception e, String body) {
        if (callback instanceof Callback) {
            ((Callback) callback).done(e, body);
        } else if (callback != null) {
            callback.onResult(e == null ? body : null);
        }
    }
}
