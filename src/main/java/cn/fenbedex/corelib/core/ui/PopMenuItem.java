/*
 * Draws one popup-menu entry itself: while pressed, a faint rounded highlight covering the whole
 * view, then the text centred horizontally and vertically between equal top and bottom paddings.
 */
package cn.fenbedex.corelib.core.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/** One entry of a {@link PopMenu}: white text on the menu's dark background, lit while pressed. */
public class PopMenuItem extends BaseTextView {
    private final Paint pressedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF pressedRect = new RectF();

    public PopMenuItem(Context context) {
        super(context);
        pressedPaint.setColor(0x33FFFFFF);
        topPadding = UiUtils.dpToPx(context, 10);
        bottomPadding = topPadding;
    }

    @Override
    public void refreshTheme() {
        paint.setTextSize(UiUtils.dpToPx(getContext(), 14));
        paint.setColor(0xFFFFFFFF);
        invalidate();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // onDraw reads isPressed(), so redrawing on each state change is what makes the highlight
        // appear and clear.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isPressed()) {
            pressedRect.set(0, 0, getWidth(), getHeight());
            float r = UiUtils.dpToPx(getContext(), 2);
            canvas.drawRoundRect(pressedRect, r, r, pressedPaint);
        }
        float x = (getWidth() - paint.measureText(text)) / 2f;
        // E.g. 40 px tall with 10 px paddings leaves a 20 px band; the baseline centred in it is
        // then shifted down by topPadding.
        int innerHeight = getHeight() - topPadding - bottomPadding;
        canvas.drawText(text, x, topPadding + cn.fenbedex.corelib.core.utils.PaintUtils.getTextBaseline(innerHeight, paint), paint);
    }
}
