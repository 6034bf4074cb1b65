package cn.fenbedex.corelib.core.utils;

/** The contrast rule of {@link ColorUtils} under the name the icon views use. */
public class ColorContrast {
    public static int contrastTextColor(int bgColor) {
        return ColorUtils.contrastTextColor(bgColor);
    }
}
