/*
 * A FrameLayout card with a fixed-size centred title on the right, an optional caller-supplied
 * content view on the left, and an optional 1dp divider along the bottom. The card's height is the
 * larger of the title height plus vertical padding and the content's measured height. The content
 * is given an exact width, which is the card width minus a fixed inset and the default padding.
 * The divider starts GONE, so it is measured and laid out only after a caller makes it visible.
 * setModel only stores the model.
 */
package cn.fenbedex.fensib.card_feature.task;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import unnamed.ViewUtils;

import static unnamed.ViewUtils.alignVertically;
import static unnamed.ViewUtils.dpToPx;
import static unnamed.ViewUtils.layoutAt;
import static unnamed.ViewUtils.measureExactly;

public class TaskCardLayout extends FrameLayout {

    protected TaskModel model;

    protected TextView title;

    protected View content;

    /**
     * Fixed sizes, converted from dp to pixels once when each instance is created.
     */
    private int titleWidth = dpToPx(66);
    private int titleHeight = dpToPx(26);
    private int padding = dpToPx(16);
    /**
     * Width held back from the content so that the right-aligned title has room beside it.
     */
    private int contentInset = dpToPx(114);

    protected View divider;

    public TaskCardLayout(@NonNull Context context) {
        super(context);

        title = new TextView(context);
        title.setTextSize(12);
        title.setGravity(Gravity.CENTER);
        addView(title);

        divider = new View(context);
        divider.setBackgroundColor(0xFFEFF1F4);
        divider.setVisibility(GONE);
        addView(divider);
    }

    public void setModel(TaskModel model) {
        this.model = model;
    }

    public void setContent(View content) {
        if (this.content != null) {
            // The previous content view is removed unless it sits at child index 0; the new view
            // is then appended as the last child.
            if (indexOfChild(this.content) != 0) {
                removeView(this.content);
            }
        }

        this.content = content;
        addView(this.content);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);

        measureExactly(title, titleWidth, titleHeight);

        // This is the minimum card height. For example, 26dp of title plus 2 × 16dp of padding
        // gives 58dp.
        int height = title.getMeasuredHeight() + padding * 2;

        if (content != null) {
            // A height spec of 0 is UNSPECIFIED with size 0, so the content picks its own height
            // for the exact width it is given.
            content.measure(MeasureSpec.makeMeasureSpec(width - contentInset - ViewUtils.getDefaultPadding(), MeasureSpec.EXACTLY), 0);
            height = Math.max(height, content.getMeasuredHeight());
        }

        if (divider.getVisibility() ==  View.VISIBLE) {
            measureExactly(divider, width - ViewUtils.getDefaultPadding() * 2, dpToPx(1));
        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (content != null) {
            alignVertically(content, this, ViewUtils.getDefaultPadding());
        }

        // Right-aligns the title, placing its left edge at width − default padding − title width.
        alignVertically(title, this, getMeasuredWidth() - ViewUtils.getDefaultPadding() - title.getMeasuredWidth());

        if (divider.getVisibility() ==  View.VISIBLE) {
            // The divider sits flush with the bottom edge. It starts one default padding from the
            // left, and its width, set in onMeasure, leaves the same gap on the right.
            layoutAt(divider, ViewUtils.getDefaultPadding(), getMeasuredHeight() - divider.getMeasuredHeight());
        }
    }
}
