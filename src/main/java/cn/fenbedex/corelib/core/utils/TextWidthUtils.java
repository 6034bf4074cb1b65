package cn.fenbedex.corelib.core.utils;

import android.graphics.Paint;

/** Width of text drawn at a given size in pixels. */
public class TextWidthUtils {
    public static int getTextWidth(int textSizePx, String text) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSizePx);
        return PaintUtils.getTextWidth(paint, text);
    }
}
