package cn.fenbedex.fensib.chat.list;

import android.content.Context;

/**
 * A web page message as wide as the list.
 */
public class WaFullWebViewCard extends WaWebViewCard {

    public WaFullWebViewCard(Context context) {
        super(context, "full_webview");
        setUserInfoVisible(false);
    }

    @Override
    protected int pageWidth() {
        return getResources().getDisplayMetrics().widthPixels - mPaddingX * 2;
    }
}
