package unnamed;

import android.content.Context;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A card in the middle of the screen that the user flings away to close it. getGestureArea is
 * where a fling may start: the card itself, centred on the screen.
 */
public class GestureDialog extends FrameLayout {

    private View contentView;

    public GestureDialog(Context context) {
        super(context);
    }

    public void setContentView(View view) {
        removeAllViews();
        contentView = view;
        if (view != null) {
            addView(view, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
    }

    public View getContentView() {
        return contentView;
    }

    /** The screen rectangle the card covers once shown (the whole screen before it has a size). */
    public RectF getGestureArea() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        if (contentView == null) {
            return new RectF(0, 0, dm.widthPixels, dm.heightPixels);
        }
        contentView.measure(MeasureSpec.makeMeasureSpec(dm.widthPixels, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(dm.heightPixels, MeasureSpec.AT_MOST));
        float w = contentView.getMeasuredWidth();
        float h = contentView.getMeasuredHeight();
        float left = (dm.widthPixels - w) / 2f;
        float top = (dm.heightPixels - h) / 2f;
        return new RectF(left, top, left + w, top + h);
    }
}
