/*
 * ImageView that draws its content drawable, then an optional icon tinted with one color at its
 * intrinsic size, pinned to the right and/or bottom edge by gravity flags and otherwise to the
 * top-left.
 */
package cn.fenbedex.fensib.danmu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.ImageView;

public class DanmuIconView extends ImageView {
    private Drawable icon;
    private int tintColor;
    private int gravity;

    public DanmuIconView(Context context) {
        super(context);
    }

    public void setContent(Drawable content, Drawable icon, int tintColor, int gravity) {
        setImageDrawable(content);
        this.icon = icon;
        this.tintColor = tintColor;
        if (this.icon != null) {
            // The icon's bounds start at the origin, so the translate in onDraw alone decides
            // where it lands.
            this.icon.setBounds(0, 0, this.icon.getIntrinsicWidth(), this.icon.getIntrinsicHeight());
        }
        this.gravity = gravity;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (icon != null) {
            canvas.save();
            // Gravity bits are tested with masks. With a 48px canvas, a 16px icon and
            // RIGHT|BOTTOM, the shift is (32, 32). CENTER_HORIZONTAL does not match RIGHT, so it
            // stays left.
            canvas.translate(
                    (gravity & Gravity.RIGHT) == Gravity.RIGHT ? (canvas.getWidth() - icon.getIntrinsicWidth()) : 0,
                    (gravity & Gravity.BOTTOM) == Gravity.BOTTOM ? (canvas.getHeight() - icon.getIntrinsicHeight()) : 0

            );
            // SRC_IN keeps the icon's alpha shape and swaps its colors for the tint.
            icon.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
            icon.draw(canvas);
            canvas.restore();
        }
    }
}
