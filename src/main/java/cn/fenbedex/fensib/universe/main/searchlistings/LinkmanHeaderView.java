/*
 * Section title row for contact lists: a grey title line above a thin divider, stacked down from a
 * top padding. The row height is derived from the title's measured height, so text set through
 * setTitleText changes the row height on the next measure pass.
 */
package cn.fenbedex.fensib.universe.main.searchlistings;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import unnamed.ViewUtils;

public class LinkmanHeaderView extends FrameLayout {
    private TextView titleView;
    private View divider;

    private int horizontalPadding = ViewUtils.dpToPx(14);
    private int topPadding = ViewUtils.dpToPx(22);
    private int bottomGap = ViewUtils.dpToPx(6);

    public LinkmanHeaderView(@NonNull Context context) {
        super(context);
        titleView = new TextView(context);
        titleView.setTextColor(0xFF969696);
        titleView.setTextSize(14);
        titleView.setText("联系人");
        addView(titleView);

        divider = new View(context);
        divider.setBackgroundColor(0xFFDADADA);
        addView(divider);
    }

    public void setTitleText(String title){
        titleView.setText(title);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Height is summed top to bottom: top padding, title height, half-dp divider, then
        // bottomGap, e.g. 22 dp + title + divider + 6 dp.
        int top = topPadding;
        titleView.measure(MeasureSpec.makeMeasureSpec(width - horizontalPadding * 2, MeasureSpec.AT_MOST), 0);
        top += titleView.getMeasuredHeight();
        ViewUtils.measureExactly(divider, width, ViewUtils.dpToPx(0.5f));
        top += divider.getMeasuredHeight() + bottomGap;

        setMeasuredDimension(width, top);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        ViewUtils.layoutAt(titleView, horizontalPadding, topPadding);
        // The divider is pinned to the bottom edge, so the bottomGap added while measuring appears
        // as space between the title and the divider rather than below the divider.
        ViewUtils.layoutAt(divider, horizontalPadding, getMeasuredHeight() - divider.getMeasuredHeight());
    }
}
