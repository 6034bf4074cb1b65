/*
 * Renders a one-line grey section title, ellipsized at the end, above a 1dp divider; setTitle
 * changes the text, and the header's height follows the title's measured height.
 */
package cn.fenbedex.fensib.universe.main.group.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import static unnamed.ViewUtils.dpToPx;
import static unnamed.ViewUtils.layoutAt;
import static unnamed.ViewUtils.measureExactly;

public class WaGroupMemberHeaderItemView extends WaBaseGroupMemberItemView {

    private TextView mTitleView;

    private View mViewLine;


    public WaGroupMemberHeaderItemView(@NonNull Context context) {
        super(context);

        setBackgroundColor(Color.WHITE);


        mTitleView = new TextView(context);
        mTitleView.setTextColor(0xFF999999);
        mTitleView.setTextSize(14);
        mTitleView.setMaxLines(1);
        mTitleView.setEllipsize(TextUtils.TruncateAt.END);
        addView(mTitleView);

        mViewLine = new View(context);
        mViewLine.setBackgroundColor(0xFFEAEAEA);
        addView(mViewLine);
    }

    public void setTitle(String title) {
        mTitleView.setText(title);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // The title is inset by mPadding on both sides; the divider starts at mPadding and is
        // width minus mPadding wide, so at 3 pixels per dp it runs from x = 48 to the right edge.
        mTitleView.measure(MeasureSpec.makeMeasureSpec(width - mPadding * 2,
                                                       MeasureSpec.EXACTLY), 0);

        measureExactly(mViewLine, width - mPadding, dpToPx(1));

        // Height is 20dp above the title, the title, a 7dp gap and the 1dp line, matching the
        // offsets onLayout uses.
        setMeasuredDimension(width, dpToPx(20) + mTitleView.getMeasuredHeight() + dpToPx(7) + mViewLine.getMeasuredHeight());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        int l = mPadding;
        int t = dpToPx(20);
        layoutAt(mTitleView, l, t);

        t += mTitleView.getMeasuredHeight() + dpToPx(7);
        layoutAt(mViewLine, l, t);
    }
}
