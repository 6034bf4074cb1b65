/*
 * A ViewGroup with a single SearchInputView pinned at the top-left. It measures the child at full
 * width and natural height, and reports the whole size it is given as its own.
 */
package cn.fenbedex.fensib.chat.search;

import android.content.Context;
import android.view.ViewGroup;

import unnamed.ViewUtils;

public class SearchContentContainer extends ViewGroup {
    private SearchInputView content;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int selfWidth = MeasureSpec.getSize(widthMeasureSpec);
        int selfHeight = MeasureSpec.getSize(heightMeasureSpec);

        // A height spec of 0 is UNSPECIFIED, which lets the input view take its natural height.
        content.measure(widthMeasureSpec, 0);
        int top = content.getMeasuredHeight();

        setMeasuredDimension(selfWidth, selfHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int top = 0;

        ViewUtils.layoutAt(content, 0, top);
    }

    protected SearchContentContainer(Context context) {
        super(context);

        content = new SearchInputView(context);
        addView(content);
    }
}
