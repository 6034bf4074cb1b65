/*
 * Glide bitmap transformation that copies the source into a same-sized pooled bitmap and paints
 * the tint over it; outWidth and outHeight are not used.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

/**
 * Lays a faint dark tint (5% black) over an image, so white pictures stay visible against the
 * white chat background.
 */
public class ImageTintTransform extends BaseTransformation {
    private static final int TINT = 0x0D000000;

    public ImageTintTransform(Context context) {
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap result = pool.get(toTransform.getWidth(), toTransform.getHeight(), getBitmapConfig(toTransform));
        // Keeps the source's transparency flag on the copy, which a pooled bitmap may not carry.
        result.setHasAlpha(toTransform.hasAlpha());
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(toTransform, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
        canvas.drawColor(TINT);
        canvas.setBitmap(null);
        return result;
    }

    @Override
    protected String getCacheKey() {
        // The tint value is part of the cache key, so a different tint would not reuse cached
        // results.
        return "ImageTintTransform" + TINT;
    }
}
