package cn.fenbedex.corelib.core.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/** Where the shared external storage lives. */
public class StorageHelper {
    /**
     * The root of the external storage while it is mounted, or null. With a context, the app's own
     * external files directory is used when the shared root cannot be written.
     */
    public static String getExternalStoragePath(Context context) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        File root = Environment.getExternalStorageDirectory();
        if (root != null && root.canWrite()) {
            return root.getAbsolutePath();
        }
        if (context != null) {
            File own = context.getExternalFilesDir(null);
            if (own != null) {
                return own.getAbsolutePath();
            }
        }
        return root == null ? null : root.getAbsolutePath();
    }
}
