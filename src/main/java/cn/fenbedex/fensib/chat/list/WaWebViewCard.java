/*
 * Hosts an AppWebView sized to pageWidth and a per-message height, loading either an address or
 * inline HTML. onModelChanged skips reloading when the page equals the one loaded last.
 * stopWebView and release pause the view and forget that page, so the next bind loads it again.
 */
package cn.fenbedex.fensib.chat.list;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.fenbedex.fensib.framework.webview.AppWebView;

import org.json.JSONObject;

import unnamed.ViewUtils;

/**
 * A message that is a small web page (an address or HTML), shown at the height it asks for.
 */
public class WaWebViewCard extends WaChatBasicCard {

    protected final FrameLayout box;
    protected final AppWebView webView;
    private String loaded;

    public WaWebViewCard(Context context) {
        this(context, "webview");
    }

    protected WaWebViewCard(Context context, String type) {
        super(context, type);
        box = new FrameLayout(context);
        webView = new AppWebView(context);
        // pageWidth runs inside this constructor, so an override must not depend on fields its own
        // subclass constructor has yet to set.
        box.addView(webView, new FrameLayout.LayoutParams(pageWidth(), ViewUtils.dpToPx(200)));
    }

    protected int pageWidth() {
        return ViewUtils.dpToPx(260);
    }

    @Override
    public ViewGroup getContent() {
        return box;
    }

    @Override
    protected void onModelChanged(ChatListItem model) {
        super.onModelChanged(model);
        JSONObject json = CardText.json(model);
        int height = json == null ? 200 : json.optInt("height", 200);
        webView.getLayoutParams().height = ViewUtils.dpToPx(height);
        // Resumes a view that stopWebView may have paused, even when the page is not reloaded.
        webView.onResume();
        String page = CardText.field(model, "url", "html", "content");
        if (page.equals(loaded)) {
            return;
        }
        loaded = page;
        // Both http and https addresses match here. Anything else, for example "<p>hi</p>", is
        // loaded as HTML with no base URL.
        if (page.startsWith("http")) {
            webView.loadUrl(page);
        } else {
            webView.loadDataWithBaseURL(null, page, "text/html", "UTF-8", null);
        }
    }

    /** Stops the page (its media and scripts) when the card leaves the list. */
    public void stopWebView() {
        webView.stopLoading();
        webView.onPause();
        loaded = null;
    }

    @Override
    public void release() {
        stopWebView();
    }
}
