package unnamed;

import android.os.SystemClock;

import cn.fenbedex.corelib.core.Logger;

/** How long each shown page stayed in front: reset is called when a new page is shown. */
public class Tracker {

    private static long pageShownAt;

    public static synchronized void reset() {
        long now = SystemClock.elapsedRealtime();
        if (pageShownAt != 0) {
            Logger.debug("Tracker", "page stayed " + (now - pageShownAt) + " ms");
        }
        pageShownAt = now;
    }
}
