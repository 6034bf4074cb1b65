package cn.fenbedex.fensib.home.user.ugc;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The editor's scrolling content: at least as tall as the scroll view showing it, so the area
 * list (weight 1) fills the screen and a tap below the last area still lands inside.
 */
public class UgcContentRoot extends LinearLayout {

    public UgcContentRoot(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getParent() instanceof View) {
            int viewport = ((View) getParent()).getMeasuredHeight();
            if (viewport > 0 && MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                if (getMeasuredHeight() < viewport) {
                    super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(viewport, MeasureSpec.EXACTLY));
                }
                return;
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
