package cn.fenbedex.fensib.framework.webview;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A web view for cards inside lists; its ready listener hears each time a page has finished
 * loading.
 */
public class AppWebView extends ExtendedWebView {

    public interface ReadyListener {
        void onReady();
    }

    private ReadyListener readyListener;

    public AppWebView(Context context) {
        super(context, null, new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                ((AppWebView) view).notifyReady();
            }
        });
    }

    public void setReadyListener(ReadyListener readyListener) {
        this.readyListener = readyListener;
    }

    private void notifyReady() {
        if (readyListener != null) {
            readyListener.onReady();
        }
    }
}
