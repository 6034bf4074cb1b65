/*
 * Draws a fixed 6dp red circle; onMeasure ignores the parent's specs and always reports 6dp by
 * 6dp.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;

public class DotView extends FrameLayout {
    private final View dot;
    private int size = ViewUtils.dpToPx(6);

    public DotView(@NonNull Context context) {
        super(context);

        dot = new View(context);
        GradientDrawable oval = new GradientDrawable();
        // A corner radius of half the side turns the square background into a circle of the size
        // measured in onMeasure.
        oval.setCornerRadius(size / 2);
        oval.setColor(0xffff4e4e);
        dot.setBackground(oval);
        addView(dot);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ViewUtils.measureExactly(dot, size, size);
        setMeasuredDimension(size, size);
    }
}
