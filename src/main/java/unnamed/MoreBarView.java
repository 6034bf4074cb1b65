/*
 * A bar with a centered title, an optional icon on the right and a thin divider along the bottom,
 * all measured and placed by hand. Its height comes only from topPadding, innerPadding and
 * iconSize, never from the title text, and the title is centered inside a box the height of the
 * icon plus both inner paddings.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ActionCallback;

public class MoreBarView extends FrameLayout {

    protected TextView titleView;

    private ImageView moreIcon;
    private View dividerView;

    private int topPadding;

    private int rightMargin;
    private int innerPadding;

    private int iconSize;

    private ActionCallback moreRunnable;

    public void setMoreRunnable(ActionCallback moreRunnable) {
        this.moreRunnable = moreRunnable;
    }

    /**
     * title在套中间
     * more在套靠右
     * title与more在套内坚直居中
     * divider在套靠下
     */
    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);

        // Specs of 0 are UNSPECIFIED, so the title keeps its natural width and height.
        titleView.measure(0, 0);
        ViewUtils.measureExactly(moreIcon, iconSize, iconSize);

        // Example with topPadding 10, innerPadding 8 and iconSize 24: the bar is 10 + 16 + 24 =
        // 50px tall.
        int height = topPadding + 2 * innerPadding + iconSize;

        ViewUtils.measureExactly(dividerView, width, ViewUtils.dpToPx(0.5F));

        setMeasuredDimension(width, height);
    }

    @Override protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        // The box starts below topPadding, whatever top was passed in.
        top = topPadding;

        int boxHeight = moreIcon.getMeasuredHeight() + 2 * innerPadding;
        // Example with that box of 40px and a 20px title: the title's top is 10 + (40 - 20) / 2 =
        // 20.
        ViewUtils.layoutAt(titleView, (getMeasuredWidth() - titleView.getMeasuredWidth()) / 2, top + (boxHeight - titleView.getMeasuredHeight()) / 2);
        ViewUtils.layoutAt(moreIcon, getMeasuredWidth() - rightMargin - iconSize, top + innerPadding);

        // The divider sits flush with the bottom edge.
        ViewUtils.layoutAt(dividerView, 0, getMeasuredHeight() - dividerView.getMeasuredHeight());
    }

    public void setMoreIcon(int resId) {
        moreIcon.setImageResource(resId);
        // Setting an icon also makes it visible.
        moreIcon.setVisibility(VISIBLE);
    }

    protected MoreBarView(Context context) {
        super(context);
        titleView = new TextView(context);
        addView(titleView);

        moreIcon = new ImageView(context);
        addView(moreIcon);

        dividerView = new View(context);
        addView(dividerView);
    }

}
