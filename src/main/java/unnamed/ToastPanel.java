package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Content of a toast panel: one view, at the bottom of the screen or (centered) in its middle.
 * The panel takes no touches around it.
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
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL | (centered ? Gravity.CENTER_VERTICAL : Gravity.BOTTOM);
        addView(view, params);
    }

    public View getContentView() {
        return getChildCount() == 0 ? null : getChildAt(0);
    }
}
