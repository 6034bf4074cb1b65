/*
 * A menu row that wraps one padded 17sp text label on a rounded pressable background. Its height
 * always follows the label, and its width follows the label only when the parent leaves width
 * unconstrained. setText swaps the label and requests layout so the row can resize.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.fenbedex.fensib.R;
/**
 * 文本菜单项
 *
 */

public class MenuItemView extends FrameLayout {

    private TextView labelView;

    public MenuItemView(@NonNull Context context, String text) {
        super(context);
        setBackgroundResource(R.drawable.scale_press_corner_12_white_bg);
        labelView = new TextView(context);
        labelView.setText(text);
        labelView.setTextSize(17);
        labelView.setPadding(ViewUtils.dpToPx(16),
                ViewUtils.dpToPx(16),
                ViewUtils.dpToPx(26),
                ViewUtils.dpToPx(16));
        addView(labelView);
    }

    public void setText(String text) {
        labelView.setText(text);
        labelView.requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int width = 0;

        // A zero spec is UNSPECIFIED in both directions, so the label reports its natural size,
        // including its 16/26 dp padding.
        labelView.measure(0, 0);

        // Only an unspecified parent width shrinks the row to the label; AT_MOST and EXACTLY both
        // take the full offered size.
        if (widthMode == MeasureSpec.UNSPECIFIED) {
            width = labelView.getMeasuredWidth();
        } else {
            width = widthSize;
        }

        setMeasuredDimension(width, labelView.getMeasuredHeight());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        //居中
        ViewUtils.alignVertically(labelView, this, 0);
    }
}
