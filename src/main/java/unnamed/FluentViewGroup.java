/*
 * ViewGroup with an empty onLayout, so the framework never positions its children. Callers size
 * and place each child themselves, for example with the children's measureExactly and layoutAt. It
 * also offers a guarded tap handler, exact measuring, a way to set the measured size directly, and
 * centering within a measured parent.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * Fluent Java-based builder for creating view groups (layouts) programmatically.
 * Reduces boilerplate by allowing you to chain method calls.
 */
public class FluentViewGroup extends ViewGroup {
    public FluentViewGroup(Context context) {
        super(context);
    }

    public FluentViewGroup backgroundColor(int color) {
        setBackgroundColor(color);
        return this;
    }

    public FluentViewGroup setOnTap(final java.lang.Runnable action) {
        this.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The click is ignored when it repeats too quickly or when ViewGuards rejects it.
                // Otherwise the action runs.
                if (ViewGuards.isRepeatClick()) {
                    return;
                }

                if (ViewGuards.shouldIgnoreClick(getContext())) {
                    return;
                }
                action.run();
            }
        });
        return this;
    }

    public void measureExactly(int widthPx, int heightPx) {
        measure(MeasureSpec.makeMeasureSpec(widthPx, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(heightPx, MeasureSpec.EXACTLY));
    }

    public void layoutAt(int left, int top) {
        layout(left, top, left + getMeasuredWidth(), top + getMeasuredHeight());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    public void center() {
        ViewParent parent = getParent();
        if (parent != null && parent instanceof ViewGroup) {
            ViewGroup group = (ViewGroup)parent;
            // Centers using measured sizes. For example, a 300x200 parent and a 100x50 group give
            // layoutAt(100, 75).
            layoutAt((group.getMeasuredWidth() - getMeasuredWidth()) / 2, (group.getMeasuredHeight() - getMeasuredHeight()) / 2);
        }
    }

    public void applyDimensions(int widthPx, int heightPx) {
        // Sets the measured size without a measure pass. A later measure call on this group
        // replaces it.
        setMeasuredDimension(widthPx, heightPx);
    }

    public FluentViewGroup identity(int code) {
        return this;
    }
}
