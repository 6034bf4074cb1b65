/*
 * List item that shows a web view at a fixed height taken from the item's JSON data. setModel
 * parses the data into a FireworksWebViewModel, converts its height from dp and loads its url
 * field as a URL or, when it is not one, as inline HTML. The card always measures to that height.
 * The inner container is measured only while this view's measured height is still 0.
 */
package unnamed;

import android.content.Context;
import android.widget.FrameLayout;

import cn.fenbedex.corelib.core.ui.BaseItemView;
import cn.fenbedex.corelib.core.ui.UiUtils;
import cn.fenbedex.corelib.core.utils.StringUtils;
import cn.fenbedex.fensib.chat.list.ChatListItem;
import cn.fenbedex.fensib.common.base_model.FireworksWebViewModel;
import cn.fenbedex.fensib.framework.webview.AppWebView;
import cn.fenbedex.fensib.framework.yang.json.JsonReflector;

import android.view.View.MeasureSpec;
public class WebViewCard extends BaseItemView implements AppWebView.ReadyListener {
    private AppWebView webView;
    private int heightPx;
    private FrameLayout container;
    private FireworksWebViewModel model;

    protected WebViewCard(Context context) {
        super(context);
        container = new FrameLayout(context);
        addView(container);

        webView = new AppWebView(context);
        container.addView(webView);
    }

    public void setModel(ChatListItem model) {
        // When parsing yields null, nothing is loaded and heightPx keeps its previous value, 0 at
        // first.
        this.model = JsonReflector.fromJsonString(FireworksWebViewModel.class, model.getData());
        if (this.model != null) {
            int height = this.model.getHeight();
            heightPx = UiUtils.dpToPx(getContext(), height);
            String htmlOrUrl = this.model.getUrl();
            if (StringUtils.isUrl(htmlOrUrl)) {
                this.webView.loadUrl(htmlOrUrl);
            } else {
                // The text is loaded as HTML with a null base URL and UTF-8 encoding.
                this.webView.loadDataWithBaseURL(null, htmlOrUrl, "text/html", "UTF-8", null);
            }

        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The container is measured only on the first pass. Later passes keep that first size even
        // if heightPx changes.
        if (this.getMeasuredHeight() == 0) {
            FrameLayout frame = this.container;
            int width = MeasureSpec.getSize(widthMeasureSpec);
            UiUtils.measureExactly(frame, width, this.heightPx);
        }

        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The width is taken from the spec whatever its mode. The height always comes from the
        // model.
        setMeasuredDimension(width, this.heightPx);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        UiUtils.layoutAt(this.container, 0, 0);
    }

    @Override
    public void onReady() {
    }
}
