package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Content of a toast panel: one view, which the panel places near the bottom of the screen or
 * (centered) in its middle. It takes the size of its content and no touches around it.
 */
public class ToastPanel extends FrameLayout {

    public boolean centered;

    public ToastPanel(Context context) {
        super(context);
    }

    public void setContentView(View view) {
        removeAllViews();
        if (view == null) {
            return;
        }
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        addView(view, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(atMost(widthMeasureSpec), atMost(heightMeasureSpec));
    }

    private static int atMost(int spec) {
        if (MeasureSpec.getMode(spec) == MeasureSpec.EXACTLY) {
            return MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(spec), MeasureSpec.AT_MOST);
        }
        return spec;
    }

    public View getContentView() {
        return getChildCount() == 0 ? null : getChildAt(0);
    }
}
