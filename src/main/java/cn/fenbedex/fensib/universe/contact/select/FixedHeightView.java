/*
 * Blank view that always measures at the given width and a height fixed at construction; used as
 * list header spacing.
 */
package cn.fenbedex.fensib.universe.contact.select;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;

public class FixedHeightView extends FrameLayout {

    private int height;

    public FixedHeightView(@NonNull Context context, int height) {
        super(context);

        this.height = height;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }
}
