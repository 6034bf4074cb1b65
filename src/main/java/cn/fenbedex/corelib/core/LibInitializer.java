package cn.fenbedex.corelib.core;

import android.content.Context;

import cn.fenbedex.corelib.core.ui.UiUtils;

/** Sets up the library helpers that read the display (density, screen size). */
public class LibInitializer {
    public static void init(Context context) {
        if (CoreBase.appContext == null) {
            CoreBase.appContext = context.getApplicationContext();
        }
        UiUtils.init(context);
    }
}
