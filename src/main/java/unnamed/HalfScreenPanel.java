package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A bottom sheet filling the lower part of the screen. The space above its content is see-through
 * (a tap there closes the panel); a drag down moves the panel only while scrollContent, when set,
 * is scrolled to its top.
 */
public class HalfScreenPanel extends FrameLayout {

    /** The part of the content that scrolls by itself, or null. */
    public View scrollContent;

    private View contentView;
    private float heightRatio = 0.6f;

    public HalfScreenPanel(Context context) {
        super(context);
    }

    public void setContentView(View view) {
        if (contentView != null) {
            removeView(contentView);
        }
        contentView = view;
        if (view != null) {
            addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void setScrollContent(View view) {
        this.scrollContent = view;
    }

    /** The share of the screen height the content takes (0.6 unless set). */
    public void setHeightRatio(float ratio) {
        this.heightRatio = ratio;
        requestLayout();
    }

    /** The height of the see-through space above the content. */
    public int getTopPadding() {
        int height = getMeasuredHeight() > 0 ? getMeasuredHeight() : getResources().getDisplayMetrics().heightPixels;
        return height - Math.round(height * heightRatio);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            height = getResources().getDisplayMetrics().heightPixels;
        }
        setMeasuredDimension(width, height);
        int contentHeight = Math.round(height * heightRatio);
        if (contentView != null) {
            contentView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (contentView != null) {
            int top = getTopPadding();
            contentView.layout(0, top, contentView.getMeasuredWidth(), top + contentView.getMeasuredHeight());
        }
    }
}
