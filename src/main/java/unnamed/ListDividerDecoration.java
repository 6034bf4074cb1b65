/*
 * Draws a thin divider above RecyclerView children and reserves matching top space for it through
 * getItemOffsets. Each divider is a white strip indentWidth wide followed by a light grey line to
 * the right padding edge, so the visible line starts inset from the left. Headers are skipped at
 * the first position and at headerCount.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ListDividerDecoration extends RecyclerView.ItemDecoration {

    private final Paint whitePaint;
    private final Paint dividerPaint;
    private final int dividerHeight;
    private final int indentWidth;
    private int headerCount = 0;

    public ListDividerDecoration(Context context) {
        whitePaint = new Paint();
        whitePaint.setColor(0xffffffff);

        dividerPaint = new Paint();
        dividerPaint.setColor(0xFFE5E5E5);
        // 0.5 dp converted to pixels. The divider occupies this many pixels just above each
        // child's top edge.
        dividerHeight = ViewUtils.dpToPx(0.5f);
        indentWidth = ViewUtils.dpToPx(16);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int childCount = parent.getChildCount();
        int width = parent.getWidth();
        int paddingRight = parent.getPaddingRight();
        int rightLimit = width - paddingRight;
        for (int i = 0; i < childCount; i++) {
            // This skips by on-screen child index: the first visible child and the child at index
            // headerCount.
            if (i == 0 || i == headerCount) {
                continue;
            }
            View view = parent.getChildAt(i);

            int y_bottom = view.getBottom();
            int y_top = view.getTop();

            int paddingLeft = parent.getPaddingLeft();

            //空白填充
            c.drawRect(paddingLeft, y_top - dividerHeight, paddingLeft + indentWidth, y_top, whitePaint);
            // Grey line from the indent to the parent's width minus its right padding, in the
            // strip from y_top - dividerHeight to y_top that getItemOffsets reserves.
            c.drawRect(paddingLeft + indentWidth, y_top - dividerHeight, rightLimit, y_top, dividerPaint);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int childCount = parent.getChildCount();
        int position = parent.getChildAdapterPosition(view);
        // The body doesn't use i, so the result depends only on position. Positions 0 and
        // headerCount get no top offset, and every other item gets dividerHeight. With headerCount
        // 0, only position 0 gets none.
        for (int i = 0; i < childCount; i++) {
            if (position == 0 || position == headerCount) {
                outRect.top = 0;
            } else {
                outRect.top = dividerHeight;
            }
        }
    }
}
