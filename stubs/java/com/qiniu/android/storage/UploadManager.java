// Stand-in for the Qiniu storage SDK (com.qiniu.android.storage.UploadManager), which is not
// served. It uploads for real: a multipart POST of token, key and file to <backend>/upload, where
// <backend> is the system property fensib.backend (the backend stand-in, e.g.
// http://127.0.0.1:8900) or, when that is unset, Qiniu's upload host. The answer
// {"key":..., "hash":...} goes to the UpCompletionHandler on the main thread.
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

public final class UploadManager {
    public static final String BACKEND_PROPERTY = "fensib.backend";
    /** Qiniu's own upload host, used when fensib.backend is not set. */
    public static final String DEFAULT_UPLOAD_HOST = "https://upload.qiniup.com";

    private static final MediaType OCTET = MediaType.parse("application/octet-stream");
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static String uploadUrl() {
        String base = System.getProperty(BACKEND_PROPERTY);
        if (base == null || base.trim().isEmpty()) {
            base = DEFAULT_UPLOAD_HOST;
        }
        base = base.trim();
        if (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base + "/upload";
    }

    public void put(String filePath, String key, String token, UpCompletionHandler handler, UploadOptions options) {
        put(new File(filePath), key, token, handler, options);
    }

    public void put(File file, String key, String token, UpCompletionHandler handler, UploadOptions options) {
        MediaType type = options != null && options.mimeType != null && options.mimeType.contains("/")
                ? MediaType.parse(options.mimeType) : OCTET;
        upload(RequestBody.create(type, file), file.getName(), key, token, handler, options);
    }

    public void put(byte[] data, String key, String token, UpCompletionHandler handler, UploadOptions options) {
        upload(RequestBody.create(OCTET, data), key != null ? key : "data", key, token, handler, options);
    }

    private void upload(RequestBody fileBody, String fileName, final String key, String token,
                        final UpCompletionHandler handler, final UploadOptions options) {
        MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("token", token);
        if (key != null) {
            form.addFormDataPart("key", key);
        }
        if (options != null && options.params != null) {
            for (Map.Entry<String, String> e : options.params.entrySet()) {
                form.addFormDataPart(e.getKey(), e.getValue());
            }
        }
        form.addFormDataPart("file", fileName, new Progress(fileBody, key, options));
        Request request = new Request.Builder().url(uploadUrl()).post(form.build()).build();
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                boolean cancelled = options != null && options.cancellationSignal != null
                        && options.cancellationSignal.isCancelled();
                finish(handler, key, new ResponseInfo(cancelled ? ResponseInfo.Cancelled : ResponseInfo.NetworkError,
                        cancelled ? "cancelled by user" : String.valueOf(e.getMessage())), null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body() != null ? response.body().string() : "";
                JSONObject json = null;
                String error = null;
                try {
                    json = new JSONObject(body);
                    if (!response.isSuccessful()) {
                        error = json.optString("error", "upload failed");
                    }
                } catch (JSONException e) {
                    error = "bad answer from upload host";
                }
                String answeredKey = json != null ? json.optString("key", key) : key;
                finish(handler, answeredKey, new ResponseInfo(response.code(), error), json);
            }
        });
    }

    private void finish(final UpCompletionHandler handler, final String key, final ResponseInfo info, final JSONObject json) {
        if (handler == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.complete(key, info, json);
            }
        });
    }

    /** Counts the bytes sent for the progress handler, and stops when the upload is cancelled. */
    private final class Progress extends RequestBody {
        private final RequestBody body;
        private final String key;
        private final UploadOptions options;

        Progress(RequestBody body, String key, UploadOptions options) {
            this.body = body;
            this.key = key;
            this.options = options;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return body.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = contentLength();
            Sink counting = new ForwardingSink(sink) {
                long sent;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    if (options != null && options.cancellationSignal != null && options.cancellationSignal.isCancelled()) {
                        throw new IOException("cancelled by user");
                    }
                    super.write(source, byteCount);
                    sent += byteCount;
                    if (options != null && options.progressHandler != null && total > 0) {
                        final double percent = (double) sent / total;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                options.progressHandler.progress(key, percent);
                            }
                        });
                    }
                }
            };
            BufferedSink buffered = Okio.buffer(counting);
            body.writeTo(buffered);
            buffered.flush();
        }
    }
}
