/*
 * Draws a full-width, 14dp-tall light grey band that serves as a spacer under a section.
 */
package cn.fenbedex.fensib.universe.main.group.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.View;

import static unnamed.ViewUtils.dpToPx;
import static unnamed.ViewUtils.layoutAt;
import static unnamed.ViewUtils.measureExactly;

public class WaGroupMemberFooterItemView extends WaBaseGroupMemberItemView {
    private View mViewLine;


    public WaGroupMemberFooterItemView(@NonNull Context context) {
        super(context);

        setBackgroundColor(Color.WHITE);

        mViewLine = new View(context);
        mViewLine.setBackgroundColor(0xFFEEEEEE);
        addView(mViewLine);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        measureExactly(mViewLine, width, dpToPx(14));


        // Only the band's height is reported, so the footer stays 14dp tall whatever height spec
        // the parent passes.
        setMeasuredDimension(width, mViewLine.getMeasuredHeight());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        layoutAt(mViewLine, 0, 0);
    }
}
