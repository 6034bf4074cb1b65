/*
 * Draws a thin divider above each list row in a RecyclerView. getItemOffsets reserves
 * dividerHeight (0.5dp) of space above every row except adapter position 0 and skipIndex. onDraw
 * then paints that gap: white across the first 16dp from the left padding, and a light line colour
 * from there to the right padding.
 */
package cn.fenbedex.fensib.home.user.ugc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import unnamed.ViewUtils;

public class GroupItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * 不绘制list中的此位置
     */
    private int skipIndex = 0;
    private final Paint whitePaint = new Paint();
    private final Paint linePaint;
    private final int dividerHeight;
    private final int leftInset;

    public GroupItemDecoration(Context context) {
        whitePaint.setColor(Color.WHITE);
        linePaint = new Paint();
        linePaint.setColor(0xffeff1f4);

        dividerHeight = ViewUtils.dpToPx(0.5f);
        leftInset = ViewUtils.dpToPx(16);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        final int childCount = parent.getChildCount();
        final int right = parent.getWidth() - parent.getPaddingRight();

        for(int i = 0; i < childCount; i ++) {
            // Here i counts the currently attached children, not adapter positions, so the first
            // visible child never gets a divider drawn above it.
            if(i == 0 || i == skipIndex) {
                continue;
            }

            final View child = parent.getChildAt(i);
            final int bottom = child.getBottom();
            final int top = child.getTop();

            int startX = parent.getPaddingLeft();
            // The band runs from dividerHeight above the child's top edge down to the top edge,
            // which is exactly the gap reserved in getItemOffsets.
            float startTop = top - dividerHeight;
            c.drawRect(startX, startTop,
                    startX + leftInset, top, whitePaint);
            c.drawRect(startX + leftInset, startTop,
                    right, top, linePaint);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        final int i = parent.getChildAdapterPosition(view);

        // Rows with no gap above them get no divider space. A view with no adapter position (-1)
        // still gets the gap.
        if(i == 0 || i == skipIndex) {
            outRect.top = 0;
        } else {
            outRect.top = dividerHeight;
        }
    }
}
