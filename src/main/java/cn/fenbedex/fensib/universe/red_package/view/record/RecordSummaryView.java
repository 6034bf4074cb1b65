/*
 * Draws a dimmed overlay with two tappable white text rows split by a thin grey line, pinned to
 * the bottom edge. Callers fill the rows through the text setters and take the rows from the
 * getters to attach click handlers. onMeasure gives each child a fixed height and onLayout stacks
 * the children up from the bottom.
 */
package cn.fenbedex.fensib.universe.red_package.view.record;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import unnamed.ViewUtils;

public class RecordSummaryView extends FrameLayout {

    private TextView topView;
    private TextView bottomView;
    private View devider;

    public RecordSummaryView(@NonNull Context context) {
        super(context);

        // Half-transparent black (alpha 0x80) fills the whole view, so the area above the rows
        // reads as a dimmed backdrop.
        setBackgroundColor(0x80000000);

        topView = new TextView(context);
        topView.setTextColor(0xff333333);
        topView.setTextSize(14);
        topView.setGravity(Gravity.CENTER_VERTICAL);
        topView.setPadding(ViewUtils.dpToPx(14), 0, 0, 0);
        topView.setBackgroundColor(0xffffffff);
        addView(topView);

        devider = new View(context);
        devider.setBackgroundColor(0xfff4f4f4);
        addView(devider);

        bottomView = new TextView(context);
        bottomView.setTextColor(0xff333333);
        bottomView.setTextSize(14);
        bottomView.setGravity(Gravity.CENTER_VERTICAL);
        bottomView.setPadding(ViewUtils.dpToPx(14), 0, 0, 0);
        bottomView.setBackgroundColor(0xffffffff);
        addView(bottomView);
    }

    public void setTopViewText(String text) {
        topView.setText(text);
    }

    public void setBottomViewText(String text) {
        bottomView.setText(text);
    }

    /**
     * Returned as a plain View so a caller can put a click listener on the row itself;
     * RedPacketRecordView does this to switch the list to received records.
     */
    public View getTopView() {
        return topView;
    }

    public View getBottomView() {
        return bottomView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // Children get fixed heights whatever the incoming spec says: 58dp, 1dp and 58dp, 117dp in
        // all. The view itself takes the spec size as it is.
        ViewUtils.measureExactly(topView, width, ViewUtils.dpToPx(58));
        ViewUtils.measureExactly(devider, width, ViewUtils.dpToPx(1));
        ViewUtils.measureExactly(bottomView, width, ViewUtils.dpToPx(58));

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // the rows are stacked at the bottom of the view
        int offset = 0;
        // The first row starts at the measured height minus the three row heights; the trailing
        // offset adds zero. For example, a 1000px view at density 1 puts the top row at y=883, the
        // divider at 941 and the bottom row at 942.
        offset = getMeasuredHeight() - bottomView.getMeasuredHeight() - devider.getMeasuredHeight() - topView.getMeasuredHeight() + offset;
        ViewUtils.layoutAt(topView, 0, offset);
        offset += topView.getMeasuredHeight();
        ViewUtils.layoutAt(devider, 0, offset);
        offset += devider.getMeasuredHeight();
        ViewUtils.layoutAt(bottomView, 0, offset);
    }

}
