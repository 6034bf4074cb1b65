package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

/**
 * The frame of a top bar: it paints its background under the status bar (when the app is laid
 * out under it) and places its one content view below that, at the content's own height.
 */
public class BarLayout extends ViewGroup {

    private View content;

    public BarLayout(@NonNull Context context) {
        super(context);
    }

    public void setContent(View view) {
        if (content != null) {
            removeView(content);
        }
        content = view;
        if (view != null) {
            addView(view);
        }
    }

    public View getContent() {
        return content;
    }

    /** The room left free at the top for the status bar. */
    public int getStatusBarInset() {
        if (!StatusBarUtils.hasStatusBar()) {
            return 0;
        }
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int contentHeight = 0;
        if (content != null && content.getVisibility() != GONE) {
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            contentHeight = content.getMeasuredHeight();
        }
        setMeasuredDimension(width, getStatusBarInset() + contentHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (content != null && content.getVisibility() != GONE) {
            int top = getStatusBarInset();
            content.layout(0, top, content.getMeasuredWidth(), top + content.getMeasuredHeight());
        }
    }
}
