/*
 * A list row with a 48dp avatar icon on the left and a one-line label beside it that is cut off
 * with an ellipsis at the end.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.fensib.R;

public class ItemRow extends FrameLayout {
    private String text;

    private ImageView icon;
    private TextView label;
    private int padding;

    public ItemRow(@NonNull Context context) {
        super(context);
        setBackgroundColor(0xffffffff);
        padding = ViewUtils.dpToPx(16);
        icon = new ImageView(context);
        icon.setImageResource(R.drawable.default_avatar);
        addView(icon);

        label = new TextView(context);
        label.setTextColor(0xff333333);
        label.setTextSize(16);
        label.setSingleLine();
        label.setEllipsize(TextUtils.TruncateAt.END);
        addView(label);
    }

    public void setText(String text) {
        this.text = text;
        // Because of the string concatenation, a null text shows as the literal string null rather
        // than clearing the label.
        label.setText("" + text);
        label.requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);

        ViewUtils.setSquareSize(icon, ViewUtils.dpToPx(48));
        // The height is the icon plus 8dp above and below, 48 + 16 = 64dp, whatever height spec
        // the parent sends.
        int height = icon.getMeasuredHeight() + ViewUtils.dpToPx(8) * 2;

        // The label width leaves room for three paddings: left, between icon and label, and right.
        // Assuming 3x scaling, a width of 1080 gives 1080 - 144 - 144 = 792 px.
        label.measure(MeasureSpec.makeMeasureSpec(width - icon.getMeasuredWidth() - padding * 3, MeasureSpec.EXACTLY), 0);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        ViewUtils.alignVertically(icon, this, padding);
        ViewUtils.alignVertically(label, this, padding + icon.getMeasuredWidth() + padding);
    }
}
