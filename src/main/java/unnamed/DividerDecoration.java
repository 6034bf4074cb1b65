/*
 * Draws a thin divider above every attached RecyclerView child except the one at child index 0.
 * getItemOffsets reserves dividerHeight pixels at the top of each item, and onDraw fills that gap
 * with two rectangles: a white segment dividerInset wide starting at the left padding, then a grey
 * segment running to the right padding. When the parent is a WaRecycleView that reports a footer
 * view, the last attached child gets no divider drawn, although its gap is still reserved.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleView;

public class DividerDecoration extends RecyclerView.ItemDecoration {

    private final Paint whitePaint;
    private final Paint greyPaint;

    private final int dividerHeight;
    /**
     * Width in pixels of the white segment at the left of each divider. It is not final because
     * setLeftInset switches it between the 16dp default and 0.
     */
    private int dividerInset;

    public DividerDecoration(Context context) {
        whitePaint = new Paint();
        whitePaint.setColor(0xffffffff);

        greyPaint = new Paint();
        greyPaint.setColor(0xffE5E5E5);

        dividerHeight = ViewUtils.dpToPx(0.5f);
        dividerInset = ViewUtils.dpToPx(16);
    }

    public void setLeftInset(boolean isLeftInset) {
        if (isLeftInset) {
            dividerInset = ViewUtils.dpToPx(16);
        } else {
            dividerInset = 0;
        }
    }

    public void setDividerColor(int colorValue) {
        greyPaint.setColor(colorValue);
    }

    @Override
    public void onDraw(Canvas c, final RecyclerView parent, RecyclerView.State state) {
        final int recyclerViewChildCount = parent.getChildCount();
        final int parentRight = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < recyclerViewChildCount; i++) {
            // The index is the position among currently attached children, not the adapter
            // position. After scrolling, whichever item is attached first also gets no divider.
            if (i != 0) {
                if (parent instanceof WaRecycleView) {
                    WaRecycleView recyclerView = (WaRecycleView) parent;
                    if (recyclerView.hasFooterView() && i == recyclerViewChildCount - 1) {
                        continue;
                    }
                }
                final View child = parent.getChildAt(i);
                int bottom = child.getBottom();
                float top = child.getTop();
                int left = parent.getPaddingLeft();
                // Both rectangles span from top - dividerHeight to top. That is exactly the gap
                // getItemOffsets opened above the child, so the divider never overlaps item
                // content.
                c.drawRect(left, top - dividerHeight, left + dividerInset, top, whitePaint);
                c.drawRect(left + dividerInset, top - dividerHeight, parentRight, top, greyPaint);
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // The offset is set on every item passed in, including the first. A blank gap of
        // dividerHeight therefore also sits above child 0, where onDraw paints nothing.
        outRect.top = dividerHeight;
    }


}
