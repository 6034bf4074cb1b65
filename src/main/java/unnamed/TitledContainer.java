/*
 * Stacks a title bar above one content view: the bar takes its own height at full width, and the
 * content fills exactly the remaining height below it.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.fenbedex.fensib.widget.TitleBar;

public class TitledContainer extends ViewGroup {
    private TitleBar titleBar;
    private View content;

    public TitledContainer(Context context) {
        super(context);
        titleBar = new TitleBar(getContext());
        addView(titleBar);
    }

    public void setTitle(String title) {
        titleBar.setTitle(title);
    }

    public void setContent(View content) {
        this.content = content;
        addView(this.content);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Width is passed as EXACTLY. Height is passed as UNSPECIFIED, so the title
        // bar picks its own height.
        titleBar.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), 0);
        if (content != null) {
            // For a 2000 px tall container and a 150 px bar, the content is measured 1850 px tall.
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height - titleBar.getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        ViewUtils.layoutAt(titleBar, 0, 0);
        if (content != null) {
            // titleBar.getBottom() is only correct after the bar has been laid out, so the bar
            // must be placed first.
            ViewUtils.layoutAt(content, 0, titleBar.getBottom());
        }
    }
}
