/*
 * Stacks two centred icons in one square and tints them from a background colour: the first icon
 * takes the colour itself and the second a contrasting colour from ColorContrast. While the view
 * is pressed, the first icon is darkened with 20% black and the second gets the pressed filter.
 * Release or cancel restores the normal tints. setIcons must run before setBgColorFilter or any
 * touch, since both use the drawables it creates.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.fenbedex.corelib.core.utils.ColorContrast;
import cn.fenbedex.corelib.core.utils.ColorUtils;

public class DualIconView extends FrameLayout {

    private ImageView primaryView;
    private ImageView secondaryView;
    private Drawable primaryDrawable;
    private Drawable secondaryDrawable;
    private int bgColor;
    private ColorFilter pressedFilter = ColorUtils.pressedColorFilter();

    private int iconSize;

    public DualIconView(@NonNull Context context) {
        super(context);
        primaryView = new ImageView(context);
        addView(primaryView);

        secondaryView = new ImageView(context);
        addView(secondaryView);
    }

    public void setIcons(int primaryIcon, int secondaryIcon) {
        // mutate gives each drawable its own state, so the colour filters set later do not tint
        // other uses of the same resource.
        primaryDrawable = getResources().getDrawable(primaryIcon).mutate();
        secondaryDrawable = getResources().getDrawable(secondaryIcon).mutate();

        primaryView.setImageDrawable(primaryDrawable);
        secondaryView.setImageDrawable(secondaryDrawable);
    }

    public void setIconSize(int size){
        iconSize = size;
    }

    public void setBgColorFilter(int bgColor) {
        this.bgColor = bgColor;
        primaryDrawable.setColorFilter(bgColor, PorterDuff.Mode.SRC_ATOP);
        secondaryDrawable.setColorFilter(ColorContrast.contrastTextColor(bgColor), PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The tints change before the event is passed on, and every down or move event reapplies
        // the pressed look.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                int modifiedBgColor = ColorUtils.blend(bgColor, Color.BLACK, 0.2f);
                primaryDrawable.setColorFilter(modifiedBgColor, PorterDuff.Mode.SRC_ATOP);
                secondaryDrawable.setColorFilter(pressedFilter);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Rebuilds both tints from the stored bgColor, so the colour last passed to
                // setBgColorFilter comes back.
                setBgColorFilter(bgColor);
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);

        // With no size set and a non-zero spec, the larger side is fixed as iconSize on that pass
        // and reused on later passes.
        if (w != 0 && h != 0 && iconSize == 0) iconSize = Math.max(w, h);

        int mw, mh;
        if (iconSize != 0) {
            mw = iconSize;
            mh = iconSize;

            ViewUtils.measureExactly(primaryView, iconSize, iconSize);
            ViewUtils.measureExactly(secondaryView, iconSize, iconSize);
        } else {
            // With no size known, each icon is measured with spec 0 (UNSPECIFIED), and the view
            // takes the larger width and the larger height of the two.
            primaryView.measure(0, 0);
            secondaryView.measure(0, 0);

            mw = Math.max(primaryView.getMeasuredWidth(), secondaryView.getMeasuredWidth());
            mh = Math.max(primaryView.getMeasuredHeight(), secondaryView.getMeasuredHeight());
        }

        setMeasuredDimension(mw, mh);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        centerChild(primaryView);
        centerChild(secondaryView);
    }

    /**
     * Centres the child in the measured box with integer halves. For example, a 45 px child in 48
     * px starts at 1. A child larger than the view gets a negative offset.
     */
    private void centerChild(View child){
        int l = (getMeasuredWidth() - child.getMeasuredWidth())/2;
        int t = (getMeasuredHeight() - child.getMeasuredHeight())/2;
        ViewUtils.layoutAt(child, l, t);
    }

}
