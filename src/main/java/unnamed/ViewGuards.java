package unnamed;

import android.content.Context;

/** The guards the fluent views run before a tap or an image load (see ClickGuard). */
public class ViewGuards {

    public static boolean isRepeatClick() {
        return ClickGuard.isFastClick();
    }

    public static boolean shouldIgnoreClick(Context context) {
        return ClickGuard.isContextDestroyed(context);
    }

    public static boolean shouldSkipImageLoad(Context context) {
        return ClickGuard.isContextDestroyed(context);
    }
}
