/*
 * A small "NEW" badge: a 30×16dp icon background with a white 9sp label centred on top. The view's
 * size is exactly the icon's measured size.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.fensib.R;

public class NewBadgeView extends FrameLayout {
    private ImageView iconView;
    private TextView newLabel;
    private int iconWidth = ViewUtils.dpToPx(30);
    private int iconHeight = ViewUtils.dpToPx(16);
    private int textWidth = ViewUtils.dpToPx(20);
    private int textHeight = ViewUtils.dpToPx(13);

    public NewBadgeView(@NonNull Context context) {
        super(context);
        iconView = new ImageView(context);
        iconView.setBackgroundResource(R.drawable.new_icon);
        addView(iconView);
        newLabel = new TextView(context);
        newLabel.setTextColor(0xffffffff);
        newLabel.setText("NEW");
        newLabel.setTextSize(9);
        addView(newLabel);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ViewUtils.measureExactly(iconView, iconWidth, iconHeight);
        // The label is measured without limits, so it can be larger than the 30×16dp icon the view
        // is sized to.
        newLabel.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        setMeasuredDimension(iconView.getMeasuredWidth(), iconView.getMeasuredHeight());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        ViewUtils.centerOn(iconView, this);
        // The label is centred on the icon, not on the parent. It was added second, so it is drawn
        // over the icon.
        ViewUtils.centerOn(newLabel,iconView);
    }
}
