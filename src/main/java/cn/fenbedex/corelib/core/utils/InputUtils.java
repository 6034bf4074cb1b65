package cn.fenbedex.corelib.core.utils;

import android.view.View;

/** Keyboard and input-text helpers for input bars. */
public class InputUtils {
    public static void hideKeyboard(View view) {
        KeyboardUtils.hideKeyboard(view);
    }

    public static void showKeyboard(View view) {
        KeyboardUtils.showSoftInput(view);
    }

    /** True for null, empty or whitespace-only input. */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.toString().trim().isEmpty();
    }
}
