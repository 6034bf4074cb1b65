package unnamed;

import android.content.res.Resources;
import android.view.View;

import java.util.WeakHashMap;

/**
 * Margins kept beside the views instead of in their layout params, for views that measure and
 * lay out their children by hand. Left/leading, top/spacing-before, right/trailing and
 * bottom/spacing-after are the same four values under the names the layouts use; only
 * getTrailingSpace answers a position (see there).
 */
public class SpacingLayout {

    private static final int LEFT = 0;
    private static final int TOP = 1;
    private static final int RIGHT = 2;
    private static final int BOTTOM = 3;

    private final WeakHashMap<View, int[]> margins = new WeakHashMap<>();

    private int[] of(View view) {
        int[] m = margins.get(view);
        if (m == null) {
            m = new int[4];
            margins.put(view, m);
        }
        return m;
    }

    private int get(View view, int side) {
        int[] m = margins.get(view);
        return m == null ? 0 : m[side];
    }

    /** The gap between stacked rows that set none of their own: 16dp. */
    public int getDefaultSpacing() {
        return Math.round(16 * Resources.getSystem().getDisplayMetrics().density);
    }

    public void setLeftMargin(View view, int value) {
        of(view)[LEFT] = value;
    }

    public void setTopMargin(View view, int value) {
        of(view)[TOP] = value;
    }

    public void setRightMargin(View view, int value) {
        of(view)[RIGHT] = value;
    }

    public void setBottomMargin(View view, int value) {
        of(view)[BOTTOM] = value;
    }

    public int getLeftMargin(View view) {
        return get(view, LEFT);
    }

    public int getTopMargin(View view) {
        return get(view, TOP);
    }

    public int getRightMargin(View view) {
        return get(view, RIGHT);
    }

    public int getBottomMargin(View view) {
        return get(view, BOTTOM);
    }

    public void setLeadingSpace(View view, int value) {
        setLeftMargin(view, value);
    }

    public void setTrailingSpace(View view, int value) {
        setRightMargin(view, value);
    }

    public int getLeadingSpace(View view) {
        return getLeftMargin(view);
    }

    /**
     * Where the space after the view ends in its row: its leading margin, its measured width and
     * its trailing margin, which is where the next view in the row starts.
     */
    public int getTrailingSpace(View view) {
        return getLeftMargin(view) + view.getMeasuredWidth() + getRightMargin(view);
    }

    public void setTopSpacing(View view, int value) {
        setTopMargin(view, value);
    }

    public void setBottomSpacing(View view, int value) {
        setBottomMargin(view, value);
    }

    public int getTopSpacing(View view) {
        return getTopMargin(view);
    }

    public int getBottomSpacing(View view) {
        return getBottomMargin(view);
    }

    public int getSpacingBefore(View view) {
        return getTopMargin(view);
    }

    public int getSpacingAfter(View view) {
        return getBottomMargin(view);
    }

    public int getHorizontalMargin(View view) {
        return get(view, LEFT) + get(view, RIGHT);
    }

    public int getVerticalMargin(View view) {
        return get(view, TOP) + get(view, BOTTOM);
    }

    /** The measured width with both side margins. */
    public int getOuterWidth(View view) {
        return view.getMeasuredWidth() + getHorizontalMargin(view);
    }

    /** The measured height with the top and bottom margins. */
    public int getOuterHeight(View view) {
        return view.getMeasuredHeight() + getVerticalMargin(view);
    }

    public int getTotalWidth(View view) {
        return getOuterWidth(view);
    }

    public int getTotalHeight(View view) {
        return getOuterHeight(view);
    }

    /** Places the view at its left and top margins, at its measured size. */
    public void layoutChild(View view) {
        int left = getLeftMargin(view);
        int top = getTopMargin(view);
        view.layout(left, top, left + view.getMeasuredWidth(), top + view.getMeasuredHeight());
    }
}
