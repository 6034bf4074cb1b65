/*
 * A FrameLayout that reports zero size for itself and lays out the views given to setContent at
 * its own top-left corner.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;

public class ContentFrame extends FrameLayout {
    public ContentFrame(@NonNull Context context) {
        super(context);
    }

    public void setContent(View v) {
        // Holds one view at a time: the previous content is removed before the new one is added.
        this.removeAllViews();
        this.addView(v);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 自身为0，作为占位空间
        setMeasuredDimension(0, 0);

        for (int i = 0; i < this.getChildCount(); ++i) {
            View child = this.getChildAt(i);
            // Re-measures each child exactly at the size it already had. A child that was never
            // measured reads 0 by 0 here.
            ViewUtils.measureExactly(child, child.getMeasuredWidth(), child.getMeasuredHeight());
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < this.getChildCount(); ++i) {
            View child = this.getChildAt(i);
            ViewUtils.layoutAt(child, 0, 0);
        }
    }
}
