package unnamed;

import android.content.Context;

import java.io.File;

import cn.fenbedex.corelib.core.Logger;

/** After log-out: deletes what the app cached for the user (cache dirs and the app data dir). */
public class SessionCleaner {

    public static void clearStorage(Context context) {
        deleteChildren(context.getCacheDir());
        deleteChildren(context.getExternalCacheDir());
        CacheManager.clearCache();
    }

    private static void deleteChildren(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                deleteChildren(child);
            }
            if (!child.delete()) {
                Logger.debug("SessionCleaner", "could not delete " + child);
            }
        }
    }
}
