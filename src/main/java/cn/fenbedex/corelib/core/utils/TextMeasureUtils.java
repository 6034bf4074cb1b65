package cn.fenbedex.corelib.core.utils;

import android.graphics.Paint;

/** Text width and vertical centring, as {@link PaintUtils} works them out. */
public class TextMeasureUtils {
    public static int measureTextWidth(Paint paint, String text) {
        return PaintUtils.getTextWidth(paint, text);
    }

    public static float getCenteredBaseline(int height, Paint paint) {
        return PaintUtils.getTextBaseline(height, paint);
    }
}
