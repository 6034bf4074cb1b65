/*
 * Null-tolerant checks for empty text and collections, plus a short toast that is skipped when no
 * context is given.
 */
package cn.fenbedex.corelib.core.utils;

import android.content.Context;
import android.widget.Toast;

import java.util.Collection;

public class CommonUtils {
    /**
     * Whitespace counts as content here, unlike InputUtils.isEmpty.
     */
    public static boolean isEmptyText(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isEmptyList(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    public static void showToast(Context context, int resId) {
        if (context == null) {
            return;
        }
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
