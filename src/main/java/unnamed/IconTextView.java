/*
 * Overlays a text label on a single icon, both centred in one box. The icon is tinted with a
 * background colour and the text takes a contrasting colour from ColorContrast. Pressing darkens
 * the icon by blending in 20% black, and release or cancel restores the tint through
 * setBgColorFilter. setIcons must be called before setBgColorFilter or any touch, as both use the
 * drawable it creates.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.corelib.core.utils.ColorContrast;
import cn.fenbedex.corelib.core.utils.ColorUtils;

public class IconTextView extends FrameLayout {

    private ImageView iconView;
    private TextView textView;
    private Drawable iconDrawable;
    private int bgColor;

    private int iconSize;

    public void setText(String text) {
        textView.setText(text);
    }

    public void setIcons(int primaryIcon) {
        // mutate keeps this icon's colour filter from tinting other uses of the same resource.
        iconDrawable = getResources().getDrawable(primaryIcon).mutate();
        iconView.setImageDrawable(iconDrawable);
    }

    public void setIconSize(int size) {
        iconSize = size;
    }

    public void setBgColorFilter(int bgColor) {
        this.bgColor = bgColor;
        iconDrawable.setColorFilter(bgColor, PorterDuff.Mode.SRC_ATOP);
        textView.setTextColor(ColorContrast.contrastTextColor(bgColor));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only the icon changes on press. The text colour stays as setBgColorFilter set it.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                int modifiedBgColor = ColorUtils.blend(bgColor, Color.BLACK, 0.2f);
                iconDrawable.setColorFilter(modifiedBgColor, PorterDuff.Mode.SRC_ATOP);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setBgColorFilter(bgColor);
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);

        // The first measure with a non-zero spec fixes iconSize to the larger side, and later
        // passes reuse it.
        if (w != 0 && h != 0 && iconSize == 0) iconSize = Math.max(w, h);

        int mw, mh;
        if (iconSize != 0) {
            mw = iconSize;
            mh = iconSize;

            ViewUtils.measureExactly(iconView, iconSize, iconSize);
            // The text gets the same square as the icon, so the label is confined to the icon's
            // box.
            ViewUtils.measureExactly(textView, iconSize, iconSize);
        } else {
            // Without a size, the icon is measured unconstrained and the text is forced to the
            // icon's size, so the view ends up the icon's size.
            iconView.measure(0, 0);
            ViewUtils.measureExactly(textView, iconView.getMeasuredWidth(), iconView.getMeasuredHeight());

            mw = Math.max(iconView.getMeasuredWidth(), iconView.getMeasuredWidth());
            mh = Math.max(iconView.getMeasuredHeight(), iconView.getMeasuredHeight());
        }

        setMeasuredDimension(mw, mh);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        centerChild(iconView);
        centerChild(textView);
    }

    private void centerChild(View child) {
        int l = (getMeasuredWidth() - child.getMeasuredWidth()) / 2;
        int t = (getMeasuredHeight() - child.getMeasuredHeight()) / 2;
        ViewUtils.layoutAt(child, l, t);
    }

    protected IconTextView() {
        super(null);
    }

}
