/*
 * Draws an ImageSpan's drawable centered on the vertical middle of the text rather than on the
 * baseline. getSize stretches the line's font metrics around the text center to fit the drawable,
 * and draw translates the canvas to the same spot.
 */
package cn.fenbedex.fensib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;
import android.util.Log;

/**
 * 垂直方向居中的ImageSpan
 */
public class CenteredImageSpan extends ImageSpan {
    public CenteredImageSpan(Context context, int resourceId) {
        super(context, resourceId);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        Rect rect = d.getBounds();
        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = fmPaint.descent - fmPaint.ascent;
            int drHeight = rect.bottom - rect.top;
            // centerY is the text middle relative to the baseline: with ascent -30 and descent 10,
            // fontHeight is 40 and centerY is -10, so a 20px drawable gives ascent -20 and descent
            // 0.
            int centerY = fmPaint.ascent + fontHeight / 2;

            fm.ascent = centerY - drHeight / 2;
            fm.top = fm.ascent;
            fm.bottom = centerY + drHeight / 2;
            fm.descent = fm.bottom;
        }
        return rect.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        CharSequence charSequence = text.subSequence(start, end);
        Log.v("文字", charSequence.toString());
        Drawable d = getDrawable();
        // save and restore keep the translate from reaching later drawing on this canvas.
        canvas.save();
        Rect rect = d.getBounds();
        Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
        int fontHeight = fmPaint.descent - fmPaint.ascent;
        // Drawable top relative to the baseline; with the numbers above, 10 - 20 - 10 = -20,
        // matching the ascent set in getSize.
        int centerY = fmPaint.descent - fontHeight / 2 - (rect.bottom - rect.top) / 2;
        canvas.translate(x, y + centerY);
        d.draw(canvas);
        canvas.restore();
    }
}
