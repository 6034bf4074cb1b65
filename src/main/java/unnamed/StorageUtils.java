package unnamed;

import android.content.Context;
import android.os.Environment;

import cn.fenbedex.fensib.AppDirs;
import cn.fenbedex.fensib.WaApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's folders and small file helpers. Folders are made when asked for. The app's own
 * files live in its external files folder (its internal files folder when there is no external
 * storage); pictures the user saves go to the public Pictures/fensib folder.
 */
public class StorageUtils {

    private static Context context() {
        return WaApplication.appContext;
    }

    private static String dir(String path) {
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return path;
    }

    public static String getRootPath() {
        File external = context().getExternalFilesDir(null);
        return dir((external != null ? external : context().getFilesDir()).getAbsolutePath());
    }

    public static String getStorageDir() {
        return getRootPath();
    }

    public static String getCacheDir() {
        return dir(context().getCacheDir().getAbsolutePath());
    }

    public static String getImageCacheDir() {
        return dir(getCacheDir() + File.separator + "images");
    }

    public static String getSharedDir() {
        return dir(getRootPath() + File.separator + "share");
    }

    /** The public folder where pictures the user saves are put. */
    public static String getSaveDirectory() {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return dir(pictures.getAbsolutePath() + File.separator + "fensib");
    }

    public static String getImageDir() {
        return getSaveDirectory();
    }

    public static String getDownloadPath() {
        return AppDirs.getDownloadPath();
    }

    public static String getAppCachePath() {
        return dir(getCacheDir() + File.separator + "webview");
    }

    public static String getDatabasePath() {
        return context().getDir("webview_db", Context.MODE_PRIVATE).getAbsolutePath();
    }

    /** Makes the file's folder and leaves an empty file at path, replacing an older one. */
    public static boolean prepareFile(Context context, File file, String path) {
        File target = file != null ? file : new File(path);
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        if (target.exists()) {
            target.delete();
        }
        try {
            return target.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean copyFile(String from, String to) {
        InputStream in = null;
        try {
            in = new FileInputStream(from);
            return write(in, to);
        } catch (IOException e) {
            return false;
        } finally {
            close(in);
        }
    }

    public static boolean writeBytes(byte[] bytes, String path) {
        if (bytes == null) {
            return false;
        }
        OutputStream out = null;
        try {
            out = open(path);
            out.write(bytes);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            close(out);
        }
    }

    /** The file's bytes, or null when it can't be read. */
    public static byte[] readBytes(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            return readAll(in);
        } catch (IOException e) {
            return null;
        } finally {
            close(in);
        }
    }

    /** The asset's text (UTF-8), or null when there is no such asset. */
    public static String readAssetText(Context context, String name) {
        InputStream in = null;
        try {
            in = context.getAssets().open(name);
            return new String(readAll(in), "UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            close(in);
        }
    }

    public static String readAsset(Context context, String name) {
        return readAssetText(context, name);
    }

    private static OutputStream open(String path) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        return new FileOutputStream(file);
    }

    private static boolean write(InputStream in, String path) throws IOException {
        OutputStream out = open(path);
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return true;
        } finally {
            close(out);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
