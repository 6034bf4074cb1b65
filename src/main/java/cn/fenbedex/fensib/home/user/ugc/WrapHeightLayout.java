/*
 * A LinearLayout that never measures shorter than its content, even when its parent offers less
 * height.
 */
package cn.fenbedex.fensib.home.user.ugc;

import android.content.Context;
import android.widget.LinearLayout;

public class WrapHeightLayout extends LinearLayout {

    public WrapHeightLayout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        super.onMeasure(widthMeasureSpec, MeasureSpec.UNSPECIFIED);

        // Content shorter than the offered height is measured again with the parent's spec; taller
        // content keeps its unbounded height.
        if (getMeasuredHeight() < heightSize) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

}
