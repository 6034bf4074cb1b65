/*
 * Base for the call control buttons: a fixed-size ViewGroup holding one icon and one label that
 * the subclasses create. The constructor calls initViews and then initListeners, so a subclass
 * must assign icon and label in initViews before measure or layout reads them. Subclass field
 * initializers run only after both calls return.
 */
package cn.fenbedex.fensib.chat.rtc;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import unnamed.ViewUtils;

public abstract class ControlButton extends ViewGroup {

    // ----------------------

    protected ImageView icon;
    protected TextView label;

    // ----------------------

    public ControlButton(Context context) {
        super(context);

        initViews();
        initListeners();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's measure specs are ignored, so the button always takes a 100dp square.
        int viewWidth = ViewUtils.dpToPxRounded(100);
        int viewHeight = ViewUtils.dpToPxRounded(100);

        ViewUtils.setSquareSize(icon, ViewUtils.dpToPxRounded(68));
        ViewUtils.measureExactHeight(label, ViewUtils.dpToPxRounded(17));

        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The icon is centred at the top and the label centred at the bottom; for example, a 100dp
        // width with a 68dp icon leaves 16dp on each side of the icon.
        int x = (getMeasuredWidth() - icon.getMeasuredWidth()) / 2;
        int y = 0;
        ViewUtils.layoutAt(icon, x, y);

        x = (getMeasuredWidth() - label.getMeasuredWidth()) / 2;
        y = getMeasuredHeight() - label.getMeasuredHeight();
        ViewUtils.layoutAt(label, x, y);
    }

    protected abstract void initViews();
    protected abstract void initListeners();
}
