package cn.fenbedex.fensib.chat.list;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.fenbedex.fensib.R;

import unnamed.ViewUtils;
import unnamed.IconButton;

/**
 * A 32 dp icon with the unread count centered over it, or (without the icon) the count alone in
 * a pill that fits it.
 */
public class UnreadBadgeView extends FrameLayout {

    private int count = 0;
    public TextView label;
    private boolean withIcon = true;
    private IconButton icon;
    private int iconWidth = ViewUtils.dpToPx(32);
    private int iconHeight = ViewUtils.dpToPx(32);

    public UnreadBadgeView(@NonNull Context context) {
        super(context);

        icon = new IconButton(context);
        icon.setImageResource(R.drawable.n_avatar_border);
        icon.setIconSize(32);
        addView(icon);

        label = new TextView(context);
        label.setTextColor(0xfff9f9f9);
        label.setText("99+");
        this.addView(label);
    }

    public UnreadBadgeView(@NonNull Context context, boolean withIcon) {
        this(context);
        this.withIcon = withIcon;
        if (!withIcon) {
            removeView(icon);
            setVisibility(GONE);
            label.setGravity(Gravity.CENTER);
            label.setTextSize(11);
            int padding = ViewUtils.dpToPx(5);
            label.setPadding(padding, 0, padding, 0);
        }
    }

    public void decrement() {
        setNum(count - 1);
    }

    public int getNum() {
        return count;
    }

    /**
     * Zero or negative counts hide the whole view. Counts above 99 show "99+", so 150 shows "99+"
     * and 7 shows "7".
     */
    public void setNum(int count) {
        this.count = count;

        if (count <= 0) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
        }

        String num = count + "";

        if (count > 99) num = "99+";

        label.setText(num);
        label.requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!withIcon) {
            int height = ViewUtils.dpToPx(16);
            label.measure(0, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(Math.max(height, label.getMeasuredWidth()), height);
            return;
        }
        // Always 32x32 dp, whatever the parent asks for.
        setMeasuredDimension(iconWidth, iconHeight);

        label.measure(0, 0);
        ViewUtils.measureExactly(icon, iconWidth, iconHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (!withIcon) {
            ViewUtils.layoutAt(label, (getMeasuredWidth() - label.getMeasuredWidth()) / 2, 0);
            return;
        }
        ViewUtils.layoutAt(icon, 0, 0);
        // The count is centered within the height minus 4 dp, which lifts it 2 dp above the true
        // center.
        int adjust = ViewUtils.dpToPx(4);
        ViewUtils.layoutAt(label, (getMeasuredWidth() - label.getMeasuredWidth()) / 2, (getMeasuredHeight() - adjust - label.getMeasuredHeight()) / 2);
    }
}
