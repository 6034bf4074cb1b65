package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

/**
 * Crops the centre of a bitmap to a size x size square and rounds its corners with the given
 * radius; without a radius the corners meet as a circle (radius size / 2). A size of 0 or less, or
 * a resource id, takes the target's size and crops a circle.
 */
public class CircleCropTransformation extends BaseTransformation {
    private final int size;
    private final int radius;

    public CircleCropTransformation(Context context, int size) {
        this(context, size, size / 2);
    }

    public CircleCropTransformation(Context context, int size, int radius) {
        // A resource id (0x7f......, ImageLoadUtil.loadImageWithPlaceholder's placeholder) is no size.
        this.size = size >>> 24 == 0 ? size : 0;
        this.radius = radius;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // A size of 0 or less takes the size the target asks for.
        int side = size > 0 ? size : Math.min(outWidth, outHeight);
        int corner = size > 0 ? radius : side / 2;
        Bitmap square = TransformationUtils.centerCrop(pool, toTransform, side, side);
        Bitmap result = pool.get(side, side, getBitmapConfig(toTransform));
        result.setHasAlpha(true);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setShader(new BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        Canvas canvas = new Canvas(result);
        canvas.drawRoundRect(new RectF(0, 0, side, side), corner, corner, paint);
        canvas.setBitmap(null);
        if (square != toTransform) {
            pool.put(square);
        }
        return result;
    }

    @Override
    protected String getCacheKey() {
        return "CircleCropTransformation" + size + "_" + radius;
    }
}
