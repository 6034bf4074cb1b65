/*
 * Hosts short-lived overlay views inside an inner content layout, which always stays the topmost
 * child, and removes all of them as soon as a touch lands outside every one. addView keeps any
 * other child below the content layout. dispatchTouchEvent checks each touch against the content
 * children's bounds, then passes the event on as usual.
 */
package cn.fenbedex.fensib.widget;

import android.content.Context;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.fenbedex.fensib.danmu.ViewFinder;
import unnamed.ViewUtils;

public class OverlayLayout extends FrameLayout {
    /**
     * Added in the constructor as the first child. addView keeps it last, so it draws over the
     * other children and receives touches before them.
     */
    private FrameLayout contentLayout;

    public OverlayLayout(@NonNull Context context) {
        super(context);

        contentLayout = new FrameLayout(context);
        addView(contentLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Any other child is inserted at the content layout's index, which pushes the content
        // layout up one place so it stays last. The constructor's own call passes the content
        // layout itself, so it skips this step.
        if (contentLayout != child) {
            int contentIndex = indexOfChild(contentLayout);
            if (index > contentIndex || index == -1) {
                index = contentIndex;
            }
        }
        super.addView(child, index, params);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Only the content layout is measured and positioned, filling the spec sizes whatever
        // their mode.
        ViewUtils.measureExactly(contentLayout, width, height);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        ViewUtils.layoutAt(contentLayout, 0, 0);
    }

    public void clearContent() {
        contentLayout.removeAllViews();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any touch event, not only a press, that falls outside all content children clears them.
        // Bounds are open intervals, so a point exactly on an edge counts as outside. The event is
        // dispatched after clearing, so it reaches the views under the removed overlays.
        boolean clear = true;
        for (int i = 0; i < contentLayout.getChildCount(); ++i) {
            View child = contentLayout.getChildAt(i);
            Point point = ViewFinder.getRelativePosition(this, child);
            if (ev.getX() > point.x && ev.getX() < point.x + child.getMeasuredWidth() &&
                    ev.getY() > point.y && ev.getY() < point.y + child.getMeasuredHeight()) {
                clear = false;
                break;
            }
        }

        if (clear) {
            clearContent();
        }
        return super.dispatchTouchEvent(ev);
    }
}
