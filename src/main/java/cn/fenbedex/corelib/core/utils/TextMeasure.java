package cn.fenbedex.corelib.core.utils;

import android.graphics.Paint;

/** Text width, as {@link PaintUtils#getTextWidth} measures it. */
public class TextMeasure {
    public static int getTextWidth(Paint paint, String text) {
        return PaintUtils.getTextWidth(paint, text);
    }
}
