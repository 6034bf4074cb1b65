/*
 * Shows a title bar, a web page and a navigation bar stacked top to bottom, and reports through
 * one of two callbacks which page link the user picked. Either constructor stores the JSON data
 * and the callbacks, builds the child views, then calls loadUrl, which records the host of the
 * starting URL. After each page finish and each resource load, a posted task injects a script that
 * defines waData, followed by the selectgzh.js asset, but only while the WebView's current URL has
 * that host. The page calls back into onJsEvent through the object registered as "wa_interface".
 * onJsEvent runs only while pageUrl, set when each page starts, still has the recorded host.
 */
package cn.fenbedex.fensib.home.user.fans.detail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.common.base_model.GroupInfoModel;
import cn.fenbedex.fensib.framework.webview.ExtendedWebView;

import java.net.URLEncoder;

import org.json.JSONObject;

import unnamed.StorageUtils;
import unnamed.ViewUtils;

public class OfficialAccountBindView extends FrameLayout {
    private TitleBar title;
    private ExtendedWebView webView;
    private WebNavBar navBar;

    /**
     * Serialized into the injected script and also passed to FansUtils.indexOfXinbangUser to
     * decide whether a picked URL counts as bound; must be non-null, since getInjectScript calls
     * toString on it.
     */
    private JSONObject waData;
    private ResultCallback<String> unboundCallback;
    private ResultCallback<String> boundCallback;

    /**
     * Both hosts are volatile because onJsEvent, a JavascriptInterface method, runs on the
     * WebView's JavaScript bridge thread, while loadUrl and onPageStarted write them on the UI
     * thread.
     */
    private volatile String trustedHost;
    private volatile String pageUrl;

    /**
     * Loads a Sogou WeChat search for the group's name with the suffix trimmed.
     */
    @SuppressLint("JavascriptInterface")
    public OfficialAccountBindView(@NonNull Context context, GroupInfoModel group,
                                   JSONObject data, ResultCallback<String> unbound,
                                   ResultCallback<String> bound) {
        super(context);
        waData = data;
        unboundCallback = unbound;
        boundCallback = bound;

        setBackgroundColor(0xffffffff);
        // initViews must run before loadUrl, because loadUrl dereferences webView.
        initViews();

        // Single-argument URLEncoder.encode uses the platform default charset. The fixed
        // parameters after the query are appended verbatim.
        StringBuilder sb = new StringBuilder();
        sb.append("https://weixin.sogou.com/weixinwap?query=");
        sb.append(URLEncoder.encode(getGroupName(group)));
        sb.append("&type=1&ie=utf8&_sug_=y&_sug_type_=&s_from=input");
        loadUrl(sb.toString());
    }

    public OfficialAccountBindView(@NonNull Context context, String url, JSONObject o,
                                   ResultCallback<String> unbound, ResultCallback<String> bound) {
        super(context);
        waData = o;
        unboundCallback = unbound;
        boundCallback = bound;

        setBackgroundColor(0xffffffff);
        initViews();

        loadUrl(url);
    }

    /**
     * Adds the children in the order title, webView, navBar; onMeasure and onLayout position them
     * explicitly rather than by that order.
     */
    private void initViews() {
        title = new TitleBar(getContext());
        title.setTitle("绑定公众号");
        addView(title);

        webView = new ExtendedWebView(getContext(), null, new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Kept so onJsEvent, which runs off the UI thread and cannot call WebView.getUrl,
                // still has a URL to check the host against.
                pageUrl = url;
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(final WebView view, String url) {
                super.onPageFinished(view, url);

                // The asset is read on the callback's thread and injected from a posted task. The
                // task checks view.getUrl() again at run time, because the WebView may have
                // navigated to another host in between.
                final String script = StorageUtils.readAsset(view.getContext(), "selectgzh.js");
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isTrustedUrl(view.getUrl())) {
                            return;
                        }
                        // waData is defined before the asset script runs, so that script can read
                        // it.
                        view.loadUrl("javascript:" + getInjectScript());
                        view.loadUrl("javascript:" + script);
                    }
                });
            }

            @Override
            public void onLoadResource(final WebView view, String url) {
                // navBar is non-null here: loads only start from loadUrl, and the constructors
                // call it after initViews has assigned navBar.
                navBar.updateButtons();

                // The same injection as onPageFinished, repeated on every resource load, so one
                // page can receive the scripts many times.
                final String script = StorageUtils.readAsset(view.getContext(), "selectgzh.js");
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isTrustedUrl(view.getUrl())) {
                            return;
                        }
                        view.loadUrl("javascript:" + getInjectScript());
                        view.loadUrl("javascript:" + script);
                    }
                });
                super.onLoadResource(view, url);
            }
        });
        // On API 17 and later, JavaScript can call only the @JavascriptInterface methods of this
        // object; onJsEvent is the only such method here.
        webView.addJavascriptInterface(this, "wa_interface");
        addView(webView);

        // Built after webView, because the bar holds that WebView and drives its history.
        navBar = new WebNavBar(getContext(), webView);
        addView(navBar);
    }

    /**
     * Example: waData {"a":1} gives "var waData = {"a":1};". It is protected, so subclasses can
     * change what gets injected.
     */
    protected String getInjectScript() {
        return "var waData = " + waData.toString() + ";";
    }

    /**
     * Strips at most one suffix. "的饭圈" is tested before the bare "圈", so "ABC的饭圈" loses three
     * characters and becomes "ABC" instead of "ABC的饭". "ABC圈" also becomes "ABC", and a name
     * without any of the suffixes is returned unchanged.
     */
    private String getGroupName(GroupInfoModel group) {
        String name = group.name;

        if (name.endsWith("的圈子")) {
            name = name.substring(0, name.length() - 3);
        } else if (name.endsWith("的饭圈")) {
            name = name.substring(0, name.length() - 3);
        } else if (name.endsWith("圈")) {
            name = name.substring(0, name.length() - 1);
        }

        return name;
    }

    /**
     * Only the "bind" type is acted on. A URL whose getBindIndex is 0 or more goes to
     * boundCallback, and any other URL goes to unboundCallback; both receive null as the first
     * argument and the URL as the second. Exceptions thrown by the lookup or by either callback
     * are swallowed.
     */
    @JavascriptInterface
    public void onJsEvent(String type, String url) {
        if (!isTrustedUrl(pageUrl)) {
            return;
        }
        if (type.equals("bind")) {
            try {
                int index = getBindIndex(url);
                if (index >= 0) {
                    if (boundCallback != null) {
                        boundCallback.onResult(null, url);
                    }
                } else {
                    if (unboundCallback != null) {
                        unboundCallback.onResult(null, url);
                    }
                }
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * A negative result is treated as not found; it is protected so subclasses can replace the
     * lookup.
     */
    protected int getBindIndex(String url) {
        return FansUtils.indexOfXinbangUser(waData, url);
    }

    /**
     * The host is recorded before loading starts, so the page-start and injection checks compare
     * against this URL. If the URL has no parseable host, trustedHost becomes null and
     * isTrustedUrl returns false for every page.
     */
    public void loadUrl(String url) {
        trustedHost = Uri.parse(url).getHost();
        webView.loadUrl(url);
    }

    private boolean isTrustedUrl(String url) {
        if (url == null || trustedHost == null) {
            return false;
        }
        return trustedHost.equalsIgnoreCase(Uri.parse(url).getHost());
    }

    /**
     * The whole size given by the spec is taken. The title and the nav bar are measured first, and
     * the WebView gets the height left between them. Example: height 1920 with a 200 px title and
     * a 132 px nav bar leaves 1588 for the page.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(width, height);
        // The raw width is passed as the spec. Its mode bits are zero (UNSPECIFIED), so
        // MeasureSpec.getSize in TitleBar still reads the width back.
        title.measure(width, 0);
        ViewUtils.measureExactly(navBar, width, 0);
        ViewUtils.measureExactly(webView, width, height - title.getMeasuredHeight() - navBar.getMeasuredHeight());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        ViewUtils.layoutAt(title, 0, 0);
        // The nav bar is pinned to the bottom and the WebView sits directly above it; the title
        // stays at the top.
        ViewUtils.layoutAt(navBar, 0, getMeasuredHeight() - navBar.getMeasuredHeight());
        ViewUtils.layoutAt(webView, 0, getMeasuredHeight() - webView.getMeasuredHeight() - navBar.getMeasuredHeight());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // A destroyed WebView cannot be used again, so this view cannot show content after being
        // reattached.
        webView.destroy();
    }

    /**
     * A bottom bar with back, forward and refresh buttons driving webView. The back and forward
     * buttons dim to 0.4 alpha when there is no history in that direction.
     */
    public class WebNavBar extends ViewGroup {
        private WebView webView;

        private View divider;
        private ImageView backButton;
        private ImageView forwardButton;
        private ImageView refreshButton;

        public WebNavBar(Context context, WebView wv) {
            super(context);

            webView = wv;

            setBackgroundColor(0xfff1f3f5);

            divider = new View(getContext());
            divider.setBackgroundColor(0xffe5e5e5);
            addView(divider);

            // The same 10 dp padding on every side of each icon.
            final int padding = ViewUtils.dpToPxRounded(10);

            backButton = new ImageView(getContext());
            backButton.setImageResource(R.drawable.ic_web_back);
            backButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    webView.goBack();
                    // The button alphas are refreshed right after each click; onLoadResource also
                    // refreshes them while pages load.
                    updateButtons();
                }
            });
            backButton.setPadding(padding, padding, padding, padding);
            addView(backButton);

            forwardButton = new ImageView(getContext());
            forwardButton.setImageResource(R.drawable.ic_web_forward);
            forwardButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    webView.goForward();
                    updateButtons();
                }
            });
            forwardButton.setPadding(padding, padding, padding, padding);
            addView(forwardButton);

            refreshButton = new ImageView(getContext());
            refreshButton.setImageResource(R.drawable.ic_web_refresh);
            refreshButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    webView.reload();
                    updateButtons();
                }
            });
            refreshButton.setPadding(padding, padding, padding, padding);
            addView(refreshButton);

            updateButtons();
        }

        public void updateButtons() {
            if (webView.canGoBack()) {
                backButton.setAlpha(1f);
            } else {
                backButton.setAlpha(0.4f);
            }

            if (webView.canGoForward()) {
                forwardButton.setAlpha(1f);
            } else {
                forwardButton.setAlpha(0.4f);
            }
        }

        /**
         * The height is fixed at 44 dp, and each button takes a fifth of the width: at 1080 px,
         * each is 216 px wide. The divider is 1 dp high and spans the full width.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = ViewUtils.dpToPxRounded(44);

            final int buttonWidth = width / 5;

            ViewUtils.measureExactly(backButton, buttonWidth, height);
            ViewUtils.measureExactly(forwardButton, buttonWidth, height);
            ViewUtils.measureExactly(refreshButton, buttonWidth, height);
            ViewUtils.measureExactly(divider, width, ViewUtils.dpToPxRounded(1));

            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            // Forward sits directly right of back, and refresh is aligned to the right edge. The
            // divider lies along the top edge.
            ViewUtils.layoutAt(backButton, 0, 0);
            ViewUtils.layoutAt(forwardButton, backButton.getRight(), 0);
            ViewUtils.layoutAt(refreshButton, getMeasuredWidth() - refreshButton.getMeasuredWidth(), 0);

            ViewUtils.layoutAt(divider, 0, 0);
        }
    }

    /**
     * A top bar whose back icon calls AppUiManager.handleBack. Its height adds the status bar
     * height, so its content sits below the status bar.
     */
    class TitleBar extends ViewGroup {
        private ImageView backIcon;
        private TextView titleText;
        private View divider;

        public TitleBar(Context context) {
            super(context);

            setBackgroundColor(0xffffffff);

            backIcon = new ImageView(getContext());
            backIcon.setImageResource(R.drawable.ic_back2);
            backIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUiManager.getInstance().handleBack();
                }
            });
            addView(backIcon);

            titleText = new TextView(getContext());
            titleText.setTextSize(18);
            titleText.setGravity(Gravity.CENTER_VERTICAL);
            titleText.setTextColor(0xff424242);
            addView(titleText);

            // A TextView used only as a 1 dp coloured line.
            divider = new TextView(getContext());
            divider.setBackgroundColor(0xfff1f3f5);
            addView(divider);
        }

        public void setTitle(String title) {
            titleText.setText(title);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = ViewUtils.dpToPxRounded(44);

            // The back icon is 24 dp wide and as tall as the 44 dp band. The title text is given
            // the full bar width.
            ViewUtils.measureExactly(backIcon, ViewUtils.dpToPxRounded(24), height);
            ViewUtils.measureExactly(titleText, width, height);
            ViewUtils.measureExactly(divider, width, ViewUtils.dpToPxRounded(1));

            // Example: a 132 px band plus a 72 px status bar gives a measured height of 204.
            setMeasuredDimension(width, height + ViewUtils.getStatusBarHeight());
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            final int height = ViewUtils.dpToPxRounded(44);

            // The icon is 16 dp from the left edge and centred in the band under the status bar.
            // Because the icon is measured 44 dp tall, the centring offset (44 − 44) / 2 is 0.
            ViewUtils.layoutAt(backIcon, ViewUtils.dpToPxRounded(16),
                    ViewUtils.getStatusBarHeight() + (height - backIcon.getMeasuredHeight()) / 2);
            // The title starts 16 dp right of the icon, and the divider is placed against the
            // bottom edge.
            ViewUtils.layoutAt(titleText, backIcon.getRight() + ViewUtils.dpToPxRounded(16), ViewUtils.getStatusBarHeight());
            ViewUtils.layoutAt(divider, 0, getMeasuredHeight() - divider.getMeasuredHeight());
        }
    }
}
