/*
 * Inline label made of a square icon drawable followed, after a small gap, by a blue 14sp text. It
 * sizes itself to its content and ignores the parent's measure specs. onMeasure derives the icon's
 * size from the label's height, and onLayout places the two children left to right along the top
 * edge.
 */
package cn.fenbedex.fensib.home.user.fans.detail.member;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.fenbedex.fensib.R;

import unnamed.ViewUtils;

public class MemberDescriptionView extends FrameLayout {
    private View iconView;
    private TextView labelView;

    /**
     * Horizontal gap in pixels between the icon and the label, which is also added to the measured
     * width.
     */
    private int padding = ViewUtils.dpToPx(2);

    public MemberDescriptionView(@NonNull Context context) {
        super(context);

        iconView = new View(context);
        iconView.setBackgroundResource(R.drawable.icon_question);
        addView(iconView);

        labelView = new TextView(context);
        labelView.setText("说明");
        labelView.setTextSize(14);
        labelView.setTextColor(0xff117bfd);
        addView(labelView);
    }

    public void setText(String text) {
        labelView.setText(text);
        labelView.requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Zero specs are UNSPECIFIED, so the label measures to its natural text size with no width
        // limit.
        labelView.measure(0, 0);

        // The icon is forced square, with a side equal to the label's height, so it is exactly as
        // tall as the text.
        int w = labelView.getMeasuredHeight();
        ViewUtils.measureExactly(iconView, w, w);

        // The parent's specs are ignored: a 30px label height, a 60px label width and a 4px gap
        // give a 94 by 30 view.
        setMeasuredDimension(iconView.getMeasuredWidth() + labelView.getMeasuredWidth() + padding,
                labelView.getMeasuredHeight());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        ViewUtils.layoutAt(iconView, 0, 0);
        // The label starts at the icon's right edge plus the gap, and both children are
        // top-aligned.
        ViewUtils.layoutAt(labelView, padding + iconView.getRight(), 0);
    }
}
