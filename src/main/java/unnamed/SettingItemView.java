/*
 * Base row for settings lists: a title on the left, an optional content view on the right, and
 * dividers whose shape depends on the first and end flags. A first row adds a 6dp gap with a
 * full-width top divider above a white band as tall as the title. A last row gets a full-width
 * bottom divider, and every other row gets one inset 16dp from the left. Subclasses supply the
 * content through setContentView, and both flags are read only during measure and layout.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class SettingItemView extends FrameLayout {
    private int paddingHorizontal = ViewUtils.dpToPx(16);
    private int topGap = ViewUtils.dpToPx(6);

    private View topLine;
    private TextView titleView;
    private View topDivider;
    private View bottomDivider;

    private View contentView;
    // 是否是第一个item
    private boolean first;
    // 是否是最后一个item
    private boolean end;

    public SettingItemView(@NonNull Context context) {
        super(context);
        topLine = new View(context);
        topLine.setBackgroundColor(Color.WHITE);
        addView(topLine);

        titleView = new TextView(context);
        titleView.setTextSize(16);
        titleView.setTextColor(Color.BLACK);
        // The right padding is doubled to 32dp, and it counts in the title's measured width, which
        // the content width subtracts.
        titleView.setPadding(paddingHorizontal, paddingHorizontal, 2 * paddingHorizontal, paddingHorizontal);
        addView(titleView);

        topDivider = new View(context);
        topDivider.setBackgroundColor(0x1A000000);
        addView(topDivider);

        bottomDivider = new View(context);
        bottomDivider.setBackgroundColor(0x1A000000);
        addView(bottomDivider);
    }

    public View getContentView() {
        return contentView;
    }

    public void setContentView(View contentView) {
        this.contentView = contentView;
        // Index 1 places the content after the white band but before the title and the dividers,
        // so it is drawn above the band and under the rest.
        addView(this.contentView, 1);
    }

    public void setTitle(String title) {
        this.titleView.setText(title);
        titleView.requestLayout();
    }

    /**
     * The top divider is shown only for a first row; otherwise it is GONE and is never measured.
     */
    public void setFirst(boolean isFirst) {
        this.first = isFirst;
        if (isFirst) {
            topDivider.setVisibility(VISIBLE);
        } else {
            topDivider.setVisibility(GONE);
        }
    }

    /**
     * No layout is requested here, so the flag takes effect on the next measure pass.
     */
    public void setEnd(boolean end) {
        this.end = end;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);

        int top  = 0;
        if (first) {
            top += topGap;
            ViewUtils.measureExactly(topDivider, width, ViewUtils.dpToPx(1));

        }

        if (end) {
            ViewUtils.measureExactly(bottomDivider, width, ViewUtils.dpToPx(1));
        } else {
            ViewUtils.measureExactly(bottomDivider, width - paddingHorizontal, ViewUtils.dpToPx(1));
        }



        // Specs of 0 are UNSPECIFIED, so the title takes its natural size including its padding.
        titleView.measure(0, 0);
        // The white background line is as tall as the title.
        ViewUtils.measureExactly(topLine, width, titleView.getMeasuredHeight());

        // For example, a width of 360dp with a 100dp wide title gives 244dp; placed 16dp from the
        // right, the content starts at 100dp, right at the title's edge.
        int contentWidth = width - titleView.getMeasuredWidth() - this.paddingHorizontal;
        if (contentView != null) {
            ViewUtils.measureExactly(contentView, contentWidth, titleView.getMeasuredHeight());
        }

        // Row height is the title's height, plus the 6dp gap for a first row.
        setMeasuredDimension(width, top + titleView.getMeasuredHeight());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int top = 0;
        if (first) {
            top += topGap;
            ViewUtils.layoutAt(topDivider, 0, top);
        }

        // The white band starts below the gap, so the gap shows the parent's background.
        ViewUtils.layoutAt(topLine, 0, top);
        /* 最后一个，底部分割线顶满，不然和左边间距paddingHorizontal */
        if (end) {
            // The bottom divider occupies the last 1dp of the row, overlapping the bottom of the
            // title band.
            ViewUtils.layoutAt(bottomDivider, 0,  getMeasuredHeight() - bottomDivider.getMeasuredHeight());
        } else {
            ViewUtils.layoutAt(bottomDivider, paddingHorizontal,  getMeasuredHeight() - bottomDivider.getMeasuredHeight());
        }

        /* title依赖 左上角 */
        ViewUtils.layoutAt(titleView, 0, top);
        /* content靠右，与title垂直对齐 */
        if (contentView != null) {
           // This always works out to the title's measured width, so the content starts where the
           // title ends.
           int  xPos =  getMeasuredWidth() - paddingHorizontal - contentView.getMeasuredWidth();
           ViewUtils.alignVertically(contentView, titleView, xPos);
        }
    }
}
