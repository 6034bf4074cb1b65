/*
 * Plain View whose background is one lazily created GradientDrawable. getBackground,
 * setBackgroundColor, backgroundColor, cornerRadius and cornerRadii all work on that same
 * drawable, so color and corner settings accumulate. measureExactly and layoutAt allow placing it
 * by hand, and center uses the parent's measured size to lay the view out in the middle.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

public class FluentView extends View {
    private GradientDrawable background;

    public FluentView(Context context) {
        super(context);
    }

    @Override
    public GradientDrawable getBackground() {
        if (background == null) {
            this.background = new GradientDrawable();
            setBackground(this.background);
        }
        return this.background;
    }

    @Override
    public void setBackgroundColor(int color) {
        // Routed to backgroundColor so the color lands on the shared GradientDrawable and keeps
        // any corner radii. The default View behavior would swap in a plain color drawable.
        backgroundColor(color);
    }

    public FluentView backgroundColor(int color) {
        if (background == null) {
            background = new GradientDrawable();
        }
        background.setColor(color);
        setBackground(background);
        return this;
    }

    public FluentView cornerRadius(int radiusDp) {
        if (background == null) {
            background = new GradientDrawable();
        }

        background.setCornerRadius(ViewUtils.dpToPxRounded(radiusDp));
        setBackground(background);
        return this;
    }

    public FluentView cornerRadii(int xTopLeftUp, int xTopRightUp, int xBottomRightUp, int xBottomLeftUp) {
        if (background == null) {
            background = new GradientDrawable();
        }

        // setCornerRadii takes four x,y pairs, clockwise from top-left. Each corner here gets
        // equal x and y radii converted from dp, which gives circular corners.
        float[] radii = {0, 0, 0, 0, 0, 0, 0, 0};
        radii[0] = ViewUtils.dpToPxRounded(xTopLeftUp);
        radii[1] = ViewUtils.dpToPxRounded(xTopLeftUp);
        radii[2] = ViewUtils.dpToPxRounded(xTopRightUp);
        radii[3] = ViewUtils.dpToPxRounded(xTopRightUp);
        radii[4] = ViewUtils.dpToPxRounded(xBottomRightUp);
        radii[5] = ViewUtils.dpToPxRounded(xBottomRightUp);
        radii[6] = ViewUtils.dpToPxRounded(xBottomLeftUp);
        radii[7] = ViewUtils.dpToPxRounded(xBottomLeftUp);

        background.setCornerRadii(radii);
        setBackground(background);
        return this;
    }

    public FluentView attachTo(ViewGroup group) {
        group.addView(this);
        return this;
    }

    public void measureSquare(int dimPx) {
        measureExactly(dimPx, dimPx);
    }

    public void measureExactly(int widthPx, int heightPx) {
        measure(MeasureSpec.makeMeasureSpec(widthPx, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(heightPx, MeasureSpec.EXACTLY));
    }

    public void layoutAt(int left, int top) {
        layout(left, top, left + getMeasuredWidth(), top + getMeasuredHeight());
    }

    public void center() {
        ViewParent parent = getParent();
        if (parent != null && parent instanceof ViewGroup) {
            ViewGroup group = (ViewGroup)parent;
            // Uses measured sizes, so both this view and its parent must already be measured. For
            // example, a 300x200 parent and a 100x50 view give layoutAt(100, 75), and odd
            // differences round toward zero.
            layoutAt((group.getMeasuredWidth() - getMeasuredWidth()) / 2, (group.getMeasuredHeight() - getMeasuredHeight()) / 2);
        }
    }

}
