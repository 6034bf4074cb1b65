package cn.fenbedex.corelib.core.utils;

import android.graphics.Paint;

/** Text width, as {@link PaintUtils#getTextWidth} measures it. */
public class TextWidthUtil {
    public static int measureWidth(Paint paint, String text) {
        return PaintUtils.getTextWidth(paint, text);
    }
}
