/*
 * Stacks a title above the row views added after it and, once the children are drawn, draws
 * divider lines across them. Flags choose whether the title shows, whether lines are drawn at all,
 * and whether a top line and a final bottom line are added.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ui.UiUtils;

import cn.fenbedex.fensib.R;
public class ListSectionView extends LinearLayout {

    private boolean titleEnabled = true;
    private boolean topBottomLine = false;
    private boolean hasIcon = false;
    private boolean bottomLine = true;
    private boolean lineEnabled = true;
    int startInset = UiUtils.dpToPx(getContext(), 42);
    int endInset = ViewUtils.dpToPx(16);
    TextView titleView;
    Paint linePaint;

    public ListSectionView(Context context) {
        super(context);
        setWillNotDraw(false);
        // HORIZONTAL is 0 and VERTICAL is 1, so this sets vertical orientation.
        setOrientation(HORIZONTAL + VERTICAL);
        titleView = new TextView(getContext());
        titleView.setTextSize(14);
        titleView.setPadding(UiUtils.dpToPx(getContext(), 16), 0, 0, UiUtils.dpToPx(getContext(), 14));
        addView(titleView);
        linePaint = new Paint();
        linePaint.setStrokeWidth(1);
        linePaint.setColor(getResources().getColor(R.color.wa_divider_line_color));
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setEnableTitle(boolean enableTitle) {
        titleEnabled = enableTitle;
        // Passing false hides the title; passing true later does not show it again, though it
        // restores the title offset used in dispatchDraw.
        if (!titleEnabled) {
            titleView.setVisibility(GONE);
        }
    }

    public void setHasBottomLine(boolean bottomLine) {
        this.bottomLine = bottomLine;
    }

    public void setHasIcon(boolean hasIcon) {
        this.hasIcon = hasIcon;
    }

    public void setHasTopBottomLine(boolean topBottomLine) {
        this.topBottomLine = topBottomLine;
    }

    public void setHasLine(boolean lineEnabled) {
        this.lineEnabled = lineEnabled;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        if (topBottomLine) {
            canvas.drawLine(0, 0, (float) getMeasuredWidth(), 0, linePaint);
        }

        // Child 0 is the title and child 1 the first row, so at least one row must be added before
        // drawing; count is the number of rows after the first.
        final int count = getChildCount() - 2;

        int top = getChildAt(1).getMeasuredHeight();
        // Lines start 16 dp in, or 44 dp with icons, but 42 dp whenever the title is enabled.
        int sx = hasIcon ? ViewUtils.dpToPx(44) : ViewUtils.dpToPx(16);

        if (titleEnabled) {
            top += titleView.getMeasuredHeight();
            sx = startInset;
        }

        if (lineEnabled) {
            // Divider lines between the rows that follow the title and the first row
            for (int i = 0; i < count; i++) {
                canvas.drawLine(sx, top, (float) getMeasuredWidth() - endInset, top, linePaint);
                top += getChildAt(i + 2).getMeasuredHeight();
            }

            if (topBottomLine || bottomLine) {
                // Moved up one pixel so the line falls on the last row's final pixel rather than
                // just below it.
                top -= 1;
                canvas.drawLine(0, top, (float) getMeasuredWidth() - endInset, top, linePaint);
            }
        }
    }
}
