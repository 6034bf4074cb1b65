/*
 * Resolves and creates the app's directories. initDirs records the internal files and cache paths
 * and creates images and data folders under the files directory. getStoragePath finds the external
 * storage root on first use and caches it. The download, data and location-file paths are built by
 * joining strings onto these roots, so getDataPath and getLocFilePath depend on initDirs having
 * run first.
 */
package cn.fenbedex.fensib;

import android.content.Context;
import android.os.Environment;

import cn.fenbedex.corelib.core.utils.StorageHelper;

import java.io.File;

public class AppDirs {

    private static String filesPath;
    private static String cachePath;
    private static String storagePath;

    public static void initDirs(Context context) {
        File filesDir = context.getFilesDir();
        File cacheDir = context.getCacheDir();
        // mkdir creates only one level, and its result is ignored, so a folder that already exists
        // causes no problem.
        if (filesDir != null) {
            filesPath = filesDir.getAbsolutePath();
            File file = new File(filesPath + "/images");
            file.mkdir();
            File dataFile = new File(filesPath + "/data");
            dataFile.mkdir();
        }
        if (cacheDir != null) {
            cachePath = cacheDir.getAbsolutePath();
        }
    }

    public static String getDownloadPath() {
        return createDownloadDir();
    }

    /**
     * Creates the Download folder under the storage root on first use. The path is returned
     * whether or not mkdir succeeds.
     */
    private static String createDownloadDir() {
        String path = getStoragePath() + "/Download";
        File file = new File(path);
        if (file.exists() && file.isDirectory()) {
            return path;
        }
        file.mkdir();
        return path;
    }

    public static boolean fileExists(String path) {
        return new File(path).exists();
    }

    public static String getFilesPath() {
        return filesPath;
    }

    public static String getStoragePath() {
        // StorageHelper is asked only once, and its answer is cached. If it returns null, the
        // second check falls back to the platform's external storage directory and creates the
        // same nested folder with mkdirs.
        if (storagePath == null) {
            storagePath = StorageHelper.getExternalStoragePath((Context) null);
            // Make sure our app data dir exists.
            new File(storagePath + "/Android/data/cn.fenbedex.qj").mkdirs();
        }
        if (storagePath == null) {
            storagePath = Environment.getExternalStorageDirectory().getAbsolutePath();
            new File(storagePath + "/Android/data/cn.fenbedex.qj").mkdirs();
        }
        return storagePath;
    }

    public static String getDataPath() {
        return getFilesPath() + "/data";
    }

    public static String getLocFilePath() {
        return getDataPath() + "/loc.dat";
    }

}
