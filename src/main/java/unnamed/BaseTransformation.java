/*
 * Base for Glide bitmap transformations whose identity is one string from getCacheKey(): the
 * disk-cache digest, equals and hashCode all come from it. Two instances with the same key count
 * as the same transformation. transform here returns null and draws nothing. getBitmapConfig gives
 * ARGB_8888 when a bitmap reports no config.
 */
package unnamed;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

public abstract class BaseTransformation extends BitmapTransformation {

    /**
     * Sole input to caching and equality, so it must differ whenever output differs and match
     * whenever output matches.
     */
    protected abstract String getCacheKey();

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        return null;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        try {
            // Key bytes go into the digest as UTF-8. The catch branch uses the platform default
            // charset.
            messageDigest.update(getCacheKey().getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            messageDigest.update(getCacheKey().getBytes());
        }
    }

    @Override
    public boolean equals(Object o) {
        // Only the key is compared, not the concrete class, so two different subclasses with equal
        // keys are equal.
        if (o instanceof BaseTransformation) {
            return ((BaseTransformation) o).getCacheKey().equals(getCacheKey());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return getCacheKey().hashCode();
    }

    @NonNull
    public static Bitmap.Config getBitmapConfig(@NonNull Bitmap bitmap) {
        return bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888;
    }

}
