package cn.fenbedex.corelib.core.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;

/**
 * A view group whose subclasses usually size and place their children by hand in onMeasure and
 * onLayout (with {@link UiUtils#measureExactly} and {@link UiUtils#layoutAt}). Without overrides it
 * stacks its children at the top-left padding corner, each measured from its layout params, and
 * takes the size the parent offers (or its largest child under a free spec).
 */
public class BaseViewGroup extends ViewGroup {
    public BaseViewGroup(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = 0;
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            maxWidth = Math.max(maxWidth, child.getMeasuredWidth());
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        maxWidth += getPaddingLeft() + getPaddingRight();
        maxHeight += getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(maxWidth, widthMeasureSpec), resolveSize(maxHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                UiUtils.layoutAt(child, getPaddingLeft(), getPaddingTop());
            }
        }
    }

    /**
     * Called when the status bar may have changed height (configuration changes); subclasses that
     * reserve a status-bar strip re-read its height here. The base only lays out again.
     */
    public void updateStatusBarHeight() {
        requestLayout();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateStatusBarHeight();
    }
}
