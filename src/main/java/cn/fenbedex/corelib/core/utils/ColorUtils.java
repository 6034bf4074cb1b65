package cn.fenbedex.corelib.core.utils;

import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

/**
 * Colours derived from a background colour so that text, hints, icons and dividers stay readable
 * on it: dark backgrounds get white foregrounds, light ones near-black.
 */
public class ColorUtils {
    /** Text on a dark background. */
    public static final int LIGHT_FOREGROUND = 0xFFFFFFFF;
    /** Text on a light background. */
    public static final int DARK_FOREGROUND = 0xFF222222;

    /** Perceived brightness of the colour, 0 (black) to 255 (white); alpha is ignored. */
    public static int luminance(int color) {
        return (int) Math.round(0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color));
    }

    public static boolean isDarkColor(int color) {
        return luminance(color) < 128;
    }

    /** Light enough that a light foreground (or a white page) hardly shows against it. */
    public static boolean isLightColor(int color) {
        return luminance(color) >= 192;
    }

    /** Nearly white. */
    public static boolean isVeryLight(int color) {
        return luminance(color) >= 235;
    }

    /** The main text colour on the background: white on dark colours, near-black on light ones. */
    public static int contrastTextColor(int bgColor) {
        return isDarkColor(bgColor) ? LIGHT_FOREGROUND : DARK_FOREGROUND;
    }

    public static int getForegroundColor(int bgColor) {
        return contrastTextColor(bgColor);
    }

    /** Secondary text on the background: the foreground at 60 % opacity. */
    public static int overlayColor(int bgColor) {
        return withAlpha(contrastTextColor(bgColor), 0.6f);
    }

    /** Hint text on the background: the foreground at 40 % opacity. */
    public static int getHintColor(int bgColor) {
        return withAlpha(contrastTextColor(bgColor), 0.4f);
    }

    /** Divider lines on the background: the foreground at 10 % opacity. */
    public static int getDividerColor(int bgColor) {
        return withAlpha(contrastTextColor(bgColor), 0.1f);
    }

    public static int dividerColor(int bgColor) {
        return getDividerColor(bgColor);
    }

    /** Pressed-state / separator tint on the background: the foreground at 15 % opacity. */
    public static int rippleColor(int bgColor) {
        return withAlpha(contrastTextColor(bgColor), 0.15f);
    }

    /** The colour with its alpha replaced by {@code alpha} (0..1). */
    public static int withAlpha(int color, float alpha) {
        int a = Math.round(Math.max(0f, Math.min(1f, alpha)) * 255);
        return (color & 0x00FFFFFF) | (a << 24);
    }

    /** Mixes two colours channel by channel: ratio 0 gives {@code from}, 1 gives {@code to}. */
    public static int blend(int from, int to, float ratio) {
        float r = Math.max(0f, Math.min(1f, ratio));
        float inv = 1f - r;
        int a = Math.round(Color.alpha(from) * inv + Color.alpha(to) * r);
        int red = Math.round(Color.red(from) * inv + Color.red(to) * r);
        int green = Math.round(Color.green(from) * inv + Color.green(to) * r);
        int blue = Math.round(Color.blue(from) * inv + Color.blue(to) * r);
        return Color.argb(a, red, green, blue);
    }

    /** Darkens an icon while it is pressed. */
    public static ColorFilter pressedColorFilter() {
        return new PorterDuffColorFilter(0x33000000, PorterDuff.Mode.SRC_ATOP);
    }
}
