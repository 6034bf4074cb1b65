package unnamed;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads one image's bytes over HTTP (the URL goes through HttpClient.resolveUrl, so .example
 * hosts reach the backend stand-in when it is set). The listener hears of it on the HTTP thread;
 * cancelling the loader ends in onCanceled.
 */
public class ImageDownloadTask {

    public interface DownloadListener {
        void onLoaded(byte[] result);

        void onFailed();

        void onCanceled();
    }

    private final String url;
    private volatile DownloadListener listener;
    private Call loader;

    public ImageDownloadTask(String url) {
        this.url = url;
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    /** The running HTTP call, for cancelling; null before start. */
    public Call getLoader() {
        return loader;
    }

    /**
     * headers go with the request; noCache asks servers and caches for a fresh copy; tag marks the
     * call.
     */
    public void start(Map<String, String> headers, boolean noCache, Object tag) {
        Request.Builder request;
        try {
            request = new Request.Builder().url(HttpClient.resolveUrl(url)).tag(tag);
        } catch (IllegalArgumentException e) {
            DownloadListener current = listener;
            if (current != null) {
                current.onFailed();
            }
            return;
        }
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                request.header(header.getKey(), header.getValue());
            }
        }
        if (noCache) {
            request.header("Cache-Control", "no-cache");
        }
        loader = ClientPool.getInstance().nextClient().newCall(request.build());
        loader.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                DownloadListener current = listener;
                if (current == null) {
                    return;
                }
                if (call.isCanceled()) {
                    current.onCanceled();
                } else {
                    current.onFailed();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                DownloadListener current = listener;
                byte[] bytes;
                try {
                    bytes = response.isSuccessful() && response.body() != null ? response.body().bytes() : null;
                } catch (IOException e) {
                    response.close();
                    onFailure(call, e);
                    return;
                }
                response.close();
                if (current == null) {
                    return;
                }
                if (bytes != null && bytes.length > 0) {
                    current.onLoaded(bytes);
                } else {
                    current.onFailed();
                }
            }
        });
    }
}
