/*
 * Holds one page view and shifts it down by the status bar plus toolbar height, so the page starts
 * below a header that is drawn over the same area.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;

public class ContentContainer extends FrameLayout {
    private View contentView;
    private int topInset;

    public ContentContainer(@NonNull Context context) {
        super(context);
        setBackgroundColor(0xffececec);
        topInset = UiUtils.getTopBarHeight();
    }

    /**
     * Replaces any earlier content, so the container keeps only one child at a time.
     */
    public void setContentView(View view) {
        contentView = view;
        removeAllViews();
        addView(contentView);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        if (contentView != null) {
            // The content gets the full width and only the height left over after the inset.
            ViewUtils.measureExactly(contentView, width, height - topInset);
        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        ViewUtils.layoutAt(contentView, 0, topInset);
    }
}
