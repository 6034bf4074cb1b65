package cn.fenbedex.corelib.core.utils;

import android.app.ActivityManager;
import android.content.Context;

import cn.fenbedex.corelib.core.CoreBase;

/** Device class, used to pick image sizes and quality. */
public class DeviceUtils {
    private static final long HIGH_END_MEMORY = 3L * 1024 * 1024 * 1024;

    private static Boolean highEnd;

    /**
     * At least 4 cores and 3 GB of memory (the memory test is skipped while no context is known).
     * The answer is worked out once.
     */
    public static boolean isHighEndDevice() {
        if (highEnd == null) {
            boolean result = Runtime.getRuntime().availableProcessors() >= 4;
            Context context = CoreBase.appContext;
            if (result && context != null) {
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                if (am != null) {
                    ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
                    am.getMemoryInfo(info);
                    result = info.totalMem >= HIGH_END_MEMORY && !am.isLowRamDevice();
                }
            }
            highEnd = result;
        }
        return highEnd;
    }
}
