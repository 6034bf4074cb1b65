package cn.fenbedex.fensib.framework.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.view.MotionEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.fenbedex.corelib.core.ActionCallback;

/**
 * The app's WebView: JavaScript and DOM storage on, the given clients (plain ones where null),
 * and the point of the last touch-down kept for the page's gesture checks.
 */
public class ExtendedWebView extends WebView {

    private final Point downPointer = new Point();

    @SuppressLint("SetJavaScriptEnabled")
    public ExtendedWebView(Context context, WebChromeClient chromeClient, WebViewClient viewClient) {
        super(context);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        setWebChromeClient(chromeClient != null ? chromeClient : new WebChromeClient());
        setWebViewClient(viewClient != null ? viewClient : new WebViewClient());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downPointer.set((int) event.getX(), (int) event.getY());
        }
        return super.dispatchTouchEvent(event);
    }

    /** Where the last touch went down, in this view's pixels. */
    public Point getDownPointer() {
        return new Point(downPointer);
    }

    /** Runs the task on this view's UI thread. */
    public void runAction(ActionCallback task) {
        post(task);
    }
}
