package cn.fenbedex.fensib.framework.webview;

import android.content.Context;

/**
 * An ExtendedWebView with the plain clients, for pages that need no callbacks of their own.
 */
public class SimpleWebView extends ExtendedWebView {

    public SimpleWebView(Context context) {
        super(context, null, null);
    }
}
