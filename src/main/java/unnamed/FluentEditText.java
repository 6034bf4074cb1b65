/*
 * EditText with chainable setters that each return this, plus helpers for placing it by hand.
 * measureExactly fixes its size with EXACTLY specs, and layoutAt then positions it from that
 * measured size, so the two must be called in that order. backgroundColorOf and cornerRadiusOf
 * share one lazily created GradientDrawable, so a color and a radius set in either order both
 * apply.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.ViewGroup;
import android.widget.EditText;

/**
 * Fluent Java-based builder for creating views programmatically.
 * Reduces boilerplate by allowing you to chain method calls:
 *
 * new FluentEditText(context)
 *     .hintText("Name")
 *     .hintColor(Color.BLACK)
 *     .fontSize(18)
 *     .backgroundColorOf(Color.GRAY)
 *     .cornerRadiusOf(3)
 *     .paddingAll(7)
 *     .attachTo(myGroup);
 */
public class FluentEditText extends EditText {
    /**
     * Created on first use by either background method and reinstalled on each call, so later
     * calls add to earlier settings instead of replacing them.
     */
    private GradientDrawable background;

    public FluentEditText(Context context) {
        super(context);
    }

    public FluentEditText hintText(String hintText) {
        setHint(hintText);
        return this;
    }

    public FluentEditText hintColor(int color) {
        setHintTextColor(color);
        return this;
    }

    /**
     * The value goes to setTextSize(float), which interprets it in scaled pixels (sp).
     */
    public FluentEditText fontSize(int dp) {
        setTextSize(dp);
        return this;
    }

    public FluentEditText gravityOf(int gravity) {
        setGravity(gravity);
        return this;
    }

    public FluentEditText backgroundColorOf(int color) {
        if (background == null) {
            background = new GradientDrawable();
        }

        background.setColor(color);
        setBackground(background);
        return this;
    }

    public FluentEditText cornerRadiusOf(int radius) {
        if (background == null) {
            background = new GradientDrawable();
        }

        // The radius argument is converted from dp to pixels before being applied to the shared
        // drawable.
        background.setCornerRadius(ViewUtils.dpToPxRounded(radius));
        setBackground(background);
        return this;
    }

    public FluentEditText paddingAll(int paddingInDp) {
        return paddingEach(paddingInDp, paddingInDp, paddingInDp, paddingInDp);
    }

    /**
     * Values are passed to setPadding unconverted, so they are pixels, and paddingAll forwards its
     * single argument to all four sides.
     */
    public FluentEditText paddingEach(int toLeft, int toTop, int toRight, int toBottom) {
        setPadding(toLeft, toTop, toRight, toBottom);
        return this;
    }

    public FluentEditText attachTo(ViewGroup group) {
        group.addView(this);
        return this;
    }

    public void measureExactly(int widthPx, int heightPx) {
        measure(MeasureSpec.makeMeasureSpec(widthPx, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(heightPx, MeasureSpec.EXACTLY));
    }

    /**
     * Relies on an earlier measure pass. For example, measureExactly(200, 80) followed by
     * layoutAt(10, 20) gives bounds 10, 20, 210, 100 in the parent's coordinates.
     */
    public void layoutAt(int left, int top) {
        layout(left, top, left + getMeasuredWidth(), top + getMeasuredHeight());
    }
}
