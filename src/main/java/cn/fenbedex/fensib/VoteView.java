/*
 * Shows a vote page in a web container with a share bar overlaid at the top. The page URL carries
 * the vote id and the current uid, plus a preview parameter in preview mode. Links to the share
 * path are handed to AppUiManager.openLink instead of loading in place. After each page finishes
 * loading, format.js from the assets is injected. The share button shares a title-based text with
 * a URL that carries only the vote id, and the button is hidden in preview mode.
 */
package cn.fenbedex.fensib;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.fenbedex.fensib.activity.detail.DetailScrollButton;
import cn.fenbedex.fensib.framework.share.SocialShareHelper;
import cn.fenbedex.fensib.framework.webview.ExtendedWebView;
import cn.fenbedex.fensib.framework.webview.JsInvoker;
import cn.fenbedex.fensib.framework.webview.WebContainerView;

import unnamed.IconButton;
import unnamed.StorageUtils;
import unnamed.ViewClickListener;
import unnamed.ViewUtils;

public class VoteView extends ViewGroup {

    private WebContainerView webView;
    private VoteShareBar shareBar;
    private String title;
    private int voteId;

    public VoteView(Context context, String title, int voteId) {
        this(context, title, voteId, false);
    }

    public VoteView(Context context, String title, int voteId, boolean isPreview) {
        super(context);
        setBackgroundColor(Color.WHITE);

        this.title = title;
        this.voteId = voteId;

        // The uid is read once at construction through AppConfig.getUid, so a debug uid override
        // applies and later changes do not.
        String url = "https://app-host.example/group/vote.html?id=" + voteId + "&uid=" + AppConfig.getUid();

        if (isPreview) {
            url += "&preview=true";
        }

        webView = new WebContainerView(getContext());
        webView.hideShareButton();
        webView.loadUrl(url);

        webView.getWebView().setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any URL containing the share path is opened through AppUiManager. Returning true
                // stops the web view from loading it itself.
                if (url.contains("app-host.example/share")) {
                    AppUiManager.getInstance().openLink(url, null);
                    return true;
                }
                return false;
            }


            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);

                // The script is read from the assets again on every finished page.
                String res = StorageUtils.readAssetText(getContext(), "format.js");
                JsInvoker.injectJsContent((ExtendedWebView) webView, res, false);
            }

        });

        addView(webView);
        shareBar = new VoteShareBar(getContext());
        addView(shareBar);

        if (isPreview) {
            shareBar.getShareButton().setVisibility(GONE);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSizet = MeasureSpec.getSize(widthMeasureSpec);
        int heightSizet = MeasureSpec.getSize(heightMeasureSpec);
        shareBar.measure(widthSizet / 2, 0);
        // The web view is measured 2dp wider than this view. Laid out at x 0, its right edge
        // therefore extends 2dp past this view's right edge.
        ViewUtils.measureExactly(webView, widthSizet + ViewUtils.dpToPxRounded(2), heightSizet);
        setMeasuredDimension(widthSizet, heightSizet);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Both children sit at 0,0. The share bar was added after the web view, so it is drawn on
        // top.
        ViewUtils.layoutAt(shareBar, 0, 0);
        ViewUtils.layoutAt(webView, 0, 0);
    }

    /**
     * An inner, non-static class, so the click handler can read the outer title and voteId.
     */
    class VoteShareBar extends DetailScrollButton {

        private IconButton shareButton;

        public VoteShareBar(@NonNull Context context) {
            super(context);

            shareButton = new IconButton(context);
            shareButton.setIconSize(24);
            shareButton.setImageResource(R.drawable.card_share2);
            shareButton.setOnClickListener(new ViewClickListener() {
                @Override
                public void onViewClick(View view) {
                    // Example: the title "Lunch" becomes "投票：Lunch" ("Vote: Lunch"). The shared
                    // URL leaves out the uid and the preview parameter.
                    String shareTitle = "投票：" + title;
                    String url = "https://app-host.example/group/vote.html?id=" + voteId;
                    SocialShareHelper.getInstance().shareText(shareTitle, url, null);
                }
            });
            // Visible from the start; the preview check hides it.
            shareButton.setVisibility(VISIBLE);
            addView(shareButton);
        }

        public View getShareButton() {
            return shareButton;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // The 48dp square size is applied after the base measure, so it overrides whatever the
            // base measure gave the button.
            ViewUtils.setSquareSize(shareButton, ViewUtils.dpToPxRounded(48));
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            // Right-aligned just below the status bar. Example: with a width of 1080 and a 144px
            // button, x is 936.
            ViewUtils.layoutAt(shareButton, getMeasuredWidth() - shareButton.getMeasuredWidth(), ViewUtils.getStatusBarHeight());
        }
    }
}
