/*
 * Places an icon and a text label side by side in a horizontal row that is centred horizontally,
 * bottom-aligned and inset 16dp from each side of this view. The constructor builds the row,
 * setSizes can later change the icon's square size, and the text setters and getTextView reach the
 * label. onMeasure lets the frame measure first and then re-measures the row to an exact width, so
 * its centring happens within the inset.
 */
package cn.fenbedex.fensib.topic.rank;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import unnamed.ViewUtils;

public class IconLabelView extends FrameLayout {

    /**
     * Public, so code outside this class can reach the image view directly.
     */
    public ImageView icon;
    private TextView label;
    private int maxHeight = ViewUtils.dpToPx(80);
    private int leftMargin = ViewUtils.dpToPx(20);
    private int iconSize = ViewUtils.dpToPx(16);
    private int rightPadding = 0;
    private int iconLeftPadding = 0;

    private LinearLayout container;

    public IconLabelView(@NonNull Context context, int iconId, String text) {
        super(context);

        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        this.addView(container);

        icon = new ImageView(context);
        icon.setImageResource(iconId);
        // The icon's layout size is set here from iconSize as it stands at construction; setSizes updates it.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(iconSize, iconSize);
        icon.setLayoutParams(layoutParams);
        container.addView(icon);

        label = new TextView(context);
        label.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        label.setText(text);
        LinearLayout.LayoutParams labelLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 10dp gap between the icon and the label.
        labelLayout.leftMargin = ViewUtils.dpToPx(10);
        label.setLayoutParams(labelLayout);
        container.addView(label);


    }

    public void setTextSize(int textSize) {
        label.setTextSize(textSize);
    }

    public void setTextColor(int color) {
        label.setTextColor(color);
    }

    public void setText(String text) {
        label.setText(text);
    }

    public TextView getTextView() {
        return label;
    }

    public void setIconLeftPadding(int value) {
        iconLeftPadding = value;
    }

    /**
     * Only positive arguments replace the stored values, so 0 or a negative number keeps the
     * current one. A new icon size is also written into the icon's layout params, which takes
     * effect on the next measure.
     */
    public void setSizes(int maxHeight, int leftMargin, int iconSize, int rightPadding) {
        if(maxHeight > 0) {
            this.maxHeight = maxHeight;
        }
        if(leftMargin > 0) {
            this.leftMargin = leftMargin;
        }
        if(iconSize > 0) {
            this.iconSize = iconSize;
            ViewGroup.LayoutParams iconParams = icon.getLayoutParams();
            iconParams.width = iconSize;
            iconParams.height = iconSize;
            icon.setLayoutParams(iconParams);
        }
        if(rightPadding > 0) {
            this.rightPadding = rightPadding;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = this.getMeasuredWidth();
        // The row is exactly this view's measured width minus 16dp on each side. For example,
        // 360px at density 2 gives 360 - 64 = 296px. The zero height spec lets the row pick its
        // own height.
        container.measure(MeasureSpec.makeMeasureSpec(width - ViewUtils.dpToPx(16) * 2, MeasureSpec.EXACTLY), 0);

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int offsetLeft = ViewUtils.dpToPx(16);
        // The row's left edge matches the 16dp inset used in onMeasure, and its top is at 0.
        ViewUtils.layoutView(container, offsetLeft, 0);
    }
}
