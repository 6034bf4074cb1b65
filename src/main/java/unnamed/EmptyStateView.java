/*
 * Placeholder view for empty content: a fixed 120 dp icon above a centered gray message,
 * optionally followed by an extra view. onMeasure keeps the given width and takes the given
 * height, or the icon plus message height when that height is zero. onLayout stacks the children
 * down the horizontal center from a top offset chosen by blankPadding, paddingTop or vertical
 * centering. Touch dispatch always reports the event as unhandled.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.corelib.core.utils.ColorUtils;

import cn.fenbedex.fensib.R;
public class EmptyStateView extends FrameLayout {

    private ImageView icon;
    private TextView message;

    private int iconSize;
    private int paddingTop = 0;

    private int blankPadding = 0;

    private View extraView;

    public EmptyStateView(@NonNull Context context) {
        this(context, R.drawable.empty, "空空如也");
    }

    public EmptyStateView(@NonNull Context context,int iconRes, String text) {
        super(context);
        setClickable(true);
        iconSize = ViewUtils.dpToPx(120);
        icon = new ImageView(context);
        icon.setImageResource(iconRes);
        addView(icon);

        message = new TextView(context);
        message.setText(text);
        message.setTextSize(14);
        message.setTextColor(0xffa9a9a9);
        message.setGravity(Gravity.CENTER);
        addView(message);
    }


    public void setPaddingTop(int paddingTop) {
        this.paddingTop = paddingTop;
        requestLayout();
    }

    public void setConfig(LayoutConfig config) {
        icon.setImageResource(config.iconRes);
        message.setText(config.emptyText);
        this.setPaddingTop(config.topMargin);
    }

    public void setMessageColor(int color, int alpha) {
        message.setTextColor(ColorUtils.overlayColor(color));
    }

    public void setBlankPadding(int padding) {
        this.blankPadding = padding;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = MeasureSpec.getSize(widthMeasureSpec),
                height = MeasureSpec.getSize(heightMeasureSpec);
        ViewUtils.measureExactly(icon, iconSize, iconSize);
        // The message width is capped at the available width; a height spec of 0 is UNSPECIFIED
        // with size 0, so the text takes its natural height.
        message.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), 0);

        // Example: with a zero height spec, an icon measured at 360 px and a message at 40 px give
        // a measured height of 400.
        int iner_height = height == 0 ? icon.getMeasuredHeight() + message.getMeasuredHeight() : height;

        if (extraView != null) {
            // extra view is measured at the size given by its layout params
            int widthSpec = extraView.getLayoutParams().width;
            int heightSpec = extraView.getLayoutParams().height;
            ViewUtils.measureExactly(extraView, widthSpec, heightSpec);
        }
        setMeasuredDimension(width, iner_height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int viewHeight = icon.getMeasuredHeight() + message.getMeasuredHeight();

        // Priority: a nonzero blankPadding centers icon and message in the height minus
        // blankPadding, else a nonzero paddingTop is the top offset, else they are centered.
        // Example: height 1000, content 400, blankPadding 200 gives (1000 - 200 - 400) / 2 = 200.
        int base = blankPadding != 0
                ? (getMeasuredHeight() - blankPadding - viewHeight) / 2
                : paddingTop == 0
                ? (getMeasuredHeight() - viewHeight) / 2
                : paddingTop;
        ViewUtils.layoutAt(icon,
                (getMeasuredWidth() - icon.getMeasuredWidth()) / 2,
                base);
        base += icon.getMeasuredHeight();
        ViewUtils.layoutAt(message,
                (getMeasuredWidth() - message.getMeasuredWidth()) / 2,
                base);
        if (extraView != null) {
            // The extra view sits 16 dp below the bottom of the message.
            base += (message.getMeasuredHeight() + ViewUtils.dpToPxRounded(16));
            ViewUtils.layoutAt(extraView,
                    (getMeasuredWidth() - extraView.getMeasuredWidth()) / 2,
                    base);
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return false;
    }
}
