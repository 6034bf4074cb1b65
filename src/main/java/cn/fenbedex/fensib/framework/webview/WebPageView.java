package cn.fenbedex.fensib.framework.webview;

import android.content.Context;

/**
 * A full page showing one web address in the app's web container.
 */
public class WebPageView extends WebContainerView {

    public WebPageView(Context context) {
        super(context);
    }
}
