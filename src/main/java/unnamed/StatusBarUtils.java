package unnamed;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.fenbedex.corelib.core.ContextHolder;

/**
 * The status bar's color. The app lays itself out under the status bar (immersive) and paints
 * it per page; a light color gets dark icons. The last color set is kept, so a page can save it
 * when it opens and put it back when it closes.
 */
public class StatusBarUtils {

    /** The color last applied (white until a page sets another). */
    public static int currentColor = Color.WHITE;
    public static int statusBarColor = Color.WHITE;
    public static int savedFlags = Color.WHITE;

    public static boolean isTranslucentStatusSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean isLayoutFullscreenSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /** The content is drawn under the status bar. */
    public static boolean isImmersive() {
        return isTranslucentStatusSupported();
    }

    public static boolean isTranslucentStatusBar() {
        return isImmersive();
    }

    /** The status bar takes room above the content that the layout must leave free. */
    public static boolean hasStatusBar() {
        return isImmersive();
    }

    /** Before Lollipop only a translucent status bar lets the content reach the top. */
    public static boolean needsTranslucentStatus() {
        return isTranslucentStatusSupported() && !isLayoutFullscreenSupported();
    }

    /** From Marshmallow on, the status bar's icons can be dark over a light color. */
    public static boolean needsLightStatus() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isLight(int color) {
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return luminance > 0.6;
    }

    /** The color for text drawn over the status bar's color. */
    public static int getTextColor() {
        return isLight(currentColor) ? 0xFF333333 : Color.WHITE;
    }

    public static void setStatusBarColor(Activity activity, int color) {
        currentColor = color;
        statusBarColor = color;
        savedFlags = color;
        apply(activity);
    }

    public static void setColor(Activity activity, int color) {
        setStatusBarColor(activity, color);
    }

    public static void setStatusBar(Activity activity, int color) {
        setStatusBarColor(activity, color);
    }

    public static void setStatusBarFlags(Activity activity, int color) {
        setStatusBarColor(activity, color);
    }

    /** Applies the current color to the current activity. */
    public static void applyStatusBar() {
        apply(ClickGuard.getActivity(ContextHolder.get()));
    }

    public static void refreshStatusBar() {
        applyStatusBar();
    }

    private static void apply(Activity activity) {
        if (activity == null || !isLayoutFullscreenSupported()) {
            return;
        }
        Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(currentColor);
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (needsLightStatus()) {
            if (isLight(currentColor)) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
        }
        decor.setSystemUiVisibility(flags);
    }
}
