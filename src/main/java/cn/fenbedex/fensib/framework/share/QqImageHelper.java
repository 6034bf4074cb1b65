package cn.fenbedex.fensib.framework.share;

import android.content.Context;
import android.graphics.Bitmap;

import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.corelib.core.utils.HashUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * QQ and Qzone share images from a local file: this writes the share bitmap into the cache
 * directory (one file per link) and hands back its path, or null when it cannot be written.
 */
public class QqImageHelper {

    private final Context context;

    public QqImageHelper(Context context, Object weiboShareHandler, Object tencentApi) {
        this.context = context;
    }

    public void prepareImage(String url, Bitmap bitmap, ValueResultCallback<String> callback) {
        if (bitmap == null || bitmap.isRecycled() || context == null) {
            callback.accept(null);
            return;
        }
        File dir = new File(context.getCacheDir(), "share");
        if (!dir.exists() && !dir.mkdirs()) {
            callback.accept(null);
            return;
        }
        File file = new File(dir, HashUtils.hash(url == null ? String.valueOf(bitmap.hashCode()) : url) + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            callback.accept(null);
            return;
        }
        callback.accept(file.getAbsolutePath());
    }
}
