/*
 * Glide bitmap transformation that resizes each decoded bitmap to the size its calculator picks.
 * The requested outWidth and outHeight play no part, and the calculator's key goes into the cache
 * key so that different calculators do not share cached results.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

/**
 * Scales a bitmap to the size its BitmapSizeCalculator gives for it; when that size is clipped in
 * height, the top part is kept.
 */
public class ImageResizeTransform extends BaseTransformation {
    private final BitmapSizeCalculator calculator;

    public ImageResizeTransform(Context context, BitmapSizeCalculator calculator) {
        this.calculator = calculator;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        BitmapSizeCalculator.SizeParam size = calculator.calculate(toTransform.getWidth(), toTransform.getHeight());
        // When the calculated size equals the source size, the source itself is returned and no
        // pooled bitmap is taken.
        if (size.getWidth() == toTransform.getWidth() && size.getHeight() == toTransform.getHeight()) {
            return toTransform;
        }
        Bitmap result = pool.get(size.getWidth(), size.getHeight(), getBitmapConfig(toTransform));
        result.setHasAlpha(toTransform.hasAlpha());
        // The scale comes from width alone, so any height shortfall crops the bottom: a 1000x2000
        // source sized to 500x600 is drawn at 500x1000, and only its top 600 rows fit.
        float scale = (float) size.getWidth() / toTransform.getWidth();
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(toTransform, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        // Detaches the canvas from the result before the result is handed back.
        canvas.setBitmap(null);
        return result;
    }

    @Override
    protected String getCacheKey() {
        return "ImageResizeTransform" + calculator.getKey();
    }
}
