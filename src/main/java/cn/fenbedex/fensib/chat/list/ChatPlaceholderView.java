package cn.fenbedex.fensib.chat.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.fenbedex.fensib.R;

import unnamed.ViewUtils;

/**
 * Starts hidden. onLayout is empty, so children are never positioned. minHeight (80 dp) is
 * protected and not read here.
 */
public class ChatPlaceholderView extends ViewGroup {

    protected int minHeight = ViewUtils.dpToPx(80);

    public ChatPlaceholderView(Context context) {
        super(context);
        setBackgroundResource(R.drawable.home_bg);
        this.setVisibility(View.GONE);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

    }
}
