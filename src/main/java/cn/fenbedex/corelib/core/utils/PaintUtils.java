package cn.fenbedex.corelib.core.utils;

import android.graphics.Paint;

/** Text placement with a Paint: widths, centred x, and the baseline that centres text vertically. */
public class PaintUtils {
    /** Width of the text in whole pixels (rounded up). */
    public static int getTextWidth(Paint paint, String text) {
        if (text == null || text.isEmpty()) {
            return 0;
        }
        return (int) Math.ceil(paint.measureText(text));
    }

    /** The x at which the text starts so that it is centred in {@code width}. */
    public static int getCenteredTextX(int width, Paint paint, String text) {
        return (width - getTextWidth(paint, text)) / 2;
    }

    /** The baseline y that centres one line of text vertically in {@code height}. */
    public static float getTextBaseline(int height, Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return height / 2f - (fm.ascent + fm.descent) / 2f;
    }
}
