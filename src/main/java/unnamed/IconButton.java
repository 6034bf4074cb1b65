/*
 * A square icon button that keeps its size, tint and press feedback in the view itself. onMeasure
 * converts iconSize from dp to pixels and lets the parent's spec cap or override it.
 * setImageResource re-applies the saved tint, and dispatchTouchEvent changes the alpha on press
 * and release before normal touch handling.
 */
package unnamed;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * A square icon button. It measures itself as iconSize dp (plus padding) unless its parent gives
 * it an exact size, tints its icon with the filter color when one is set, and dims while pressed.
 */
public class IconButton extends ImageView {

    private static final int DEFAULT_ICON_SIZE_DP = 24;

    private int iconSize = DEFAULT_ICON_SIZE_DP;
    /**
     * Meaningful only while hasFilterColor is true. A separate flag is needed because any int, 0
     * included, is a valid color.
     */
    private int filterColor;
    private boolean hasFilterColor;

    public IconButton(@NonNull Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
        setClickable(true);
    }

    /** The icon's edge in dp. */
    public void setIconSize(int sizeDp) {
        this.iconSize = sizeDp;
        requestLayout();
    }

    public int getIconSize() {
        return iconSize;
    }

    /** Tints the icon (current and later ones) with the color. */
    public void setFilterColor(int color) {
        this.filterColor = color;
        this.hasFilterColor = true;
        setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    public void clearFilterColor() {
        this.hasFilterColor = false;
        clearColorFilter();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        // Re-applies the saved tint after each new icon resource, so a later icon is tinted too.
        if (hasFilterColor) {
            setColorFilter(filterColor, PorterDuff.Mode.SRC_ATOP);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Dims only when the button can take the click. Release and cancel always restore
                // full opacity, whether or not the press dimmed it.
                if (isClickable() && isEnabled()) {
                    setAlpha(0.5f);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setAlpha(1f);
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // E.g. 24dp at density 3.0 is 72 pixels, with padding added on top.
        int size = Math.round(iconSize * getResources().getDisplayMetrics().density);
        int width = resolve(size + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolve(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    /**
     * EXACTLY takes the parent's size and AT_MOST caps the wanted size (72 wanted with a limit of
     * 50 gives 50). UNSPECIFIED takes the wanted size as it is.
     */
    private static int resolve(int wanted, int spec) {
        int mode = MeasureSpec.getMode(spec);
        int specSize = MeasureSpec.getSize(spec);
        if (mode == MeasureSpec.EXACTLY) {
            return specSize;
        }
        if (mode == MeasureSpec.AT_MOST) {
            return Math.min(wanted, specSize);
        }
        return wanted;
    }
}
