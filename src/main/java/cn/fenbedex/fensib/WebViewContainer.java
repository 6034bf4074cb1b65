/*
 * Wraps a WebContainerView on a white background. It starts loading the given URL at construction,
 * with the share button hidden, and exposes the inner web view's back history through canGoBack
 * and goBack, which ViewClickHelper's back-press listener calls.
 */
package cn.fenbedex.fensib;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;

import cn.fenbedex.fensib.framework.webview.WebContainerView;

public class WebViewContainer extends FrameLayout {

    private WebContainerView webView;

    public WebViewContainer(@NonNull Context context, String url) {
        super(context);
        setBackgroundColor(Color.WHITE);
        webView = new WebContainerView(getContext());
        webView.hideShareButton();
        webView.loadUrl(url);
        addView(webView);
    }

    public boolean canGoBack() {
        return webView.getWebView().canGoBack();
    }

    public void goBack() {
        webView.getWebView().goBack();
    }

}
