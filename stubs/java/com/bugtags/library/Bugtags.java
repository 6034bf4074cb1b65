// Stand-in for the Bugtags crash and bug report SDK (com.bugtags.library.Bugtags), which is not
// served: with no report service reachable, it keeps the activity the SDK would track and sends
// nothing.
package com.bugtags.library;

import android.app.Activity;
import android.view.MotionEvent;

public class Bugtags {
    private static Activity current;

    public static void onResume(Activity activity) {
        current = activity;
    }

    public static void onPause(Activity activity) {
        if (current == activity) {
            current = null;
        }
    }

    /** The SDK watches touches for its shake-to-report gesture; here there is nothing to report to. */
    public static void onDispatchTouchEvent(Activity activity, MotionEvent event) {
        current = activity;
    }
}
