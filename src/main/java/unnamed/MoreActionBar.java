/*
 * Lays out a bar whose content view spans the full width at the top, with a row beneath it holding
 * the more icon at the right edge, an arrow to its left, a dot at the left edge and a hairline
 * divider along the bottom. onMeasure sizes every child and the bar itself, and onLayout reads
 * those measured sizes, so layout depends on a measure pass having run first. setMoreIcon swaps in
 * an icon resource and makes the icon, dot and arrow visible together.
 */
package unnamed;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.fenbedex.corelib.core.ActionCallback;

public class MoreActionBar extends FrameLayout {

    private int barHeight;

    private int verticalPadding;
    private int horizontalPadding;

    private ImageView moreIconView;
    private ImageView moreDotView;
    private ImageView arrowView;

    private View dividerView;

    private MoreBarView contentView;
    private ActionCallback moreAction;
    private int iconSize;

    public void setMoreRunnable(ActionCallback callback) {
        this.moreAction = callback;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int width = MeasureSpec.getSize(widthMeasureSpec);

        contentView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), 0);

        ViewUtils.measureExactly(moreIconView, iconSize, iconSize);
        ViewUtils.measureExactly(moreDotView, iconSize, iconSize);
        ViewUtils.measureExactly(arrowView, iconSize, iconSize);

        // The height ignores contentView's measured height; e.g. barHeight 44, verticalPadding 8
        // and iconSize 24 give 44 + 16 + 24 = 84.
        int height = barHeight + verticalPadding * 2 + iconSize;

        ViewUtils.measureExactly(dividerView, width, ViewUtils.dpToPx(0.5f));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        int x = 0;
        int y = 0;

        ViewUtils.layoutAt(contentView, x, y);

        x = getMeasuredWidth() - horizontalPadding - iconSize;
        y = 0;
        y += barHeight;
        y += verticalPadding;

        ViewUtils.layoutAt(moreIconView, x, y);

        // The arrow is measured iconSize square, so its measured height equals its width; it ends
        // 12dp to the left of the icon.
        x = moreIconView.getLeft() - arrowView.getMeasuredHeight() - ViewUtils.dpToPxRounded(12);
        y = moreIconView.getTop();

        ViewUtils.layoutAt(arrowView, x, y);

        x = horizontalPadding;
        y = 0;
        y += barHeight;
        y += verticalPadding;
        y += ViewUtils.dpToPxRounded(2);

        ViewUtils.layoutAt(moreDotView, x, y);


        x = 0;
        y = getMeasuredHeight() - dividerView.getMeasuredHeight();
        ViewUtils.layoutAt(dividerView, x, y);
    }

    public void setMoreIcon(int icon) {
        moreIconView.setImageResource(icon);
        moreIconView.setVisibility(View.VISIBLE);
        moreDotView.setVisibility(View.VISIBLE);
        arrowView.setVisibility(View.VISIBLE);
    }

    protected MoreActionBar() {
        super(null);
    }
}
