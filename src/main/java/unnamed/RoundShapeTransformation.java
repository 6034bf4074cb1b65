/*
 * A Glide bitmap transformation that center-crops the image to a target size and rounds a chosen
 * set of its corners. It draws a rounded-rectangle mask into a pooled bitmap and fills in the
 * corners that should stay square. It then draws the cropped image with SRC_IN, so only the masked
 * area keeps pixels. The Config's string form is the cache key.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

public class RoundShapeTransformation extends BaseTransformation {
    private Paint paint;
    private Config config;

    public RoundShapeTransformation(Context context, Config config) {
        this.config = config;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    }

    @Override
    public Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // A zero width or height means the requested output size is used for this call only.
        int width = config.width;
        int height = config.height;
        if (width == 0 || height == 0) {
            width = outWidth;
            height = outHeight;
        }
        // The image is scaled and cropped to exactly width x height so it lines up with the mask
        // drawn at the origin.
        Bitmap scaleBitmap = TransformationUtils.centerCrop(pool, toTransform, width, height);
        Bitmap bitmap = pool.get(width, height, getBitmapConfig(toTransform));

        Canvas canvas = new Canvas(bitmap);
        Paint maskPaint = new Paint();
        maskPaint.setAntiAlias(true);
        canvas.drawRoundRect(new RectF(0, 0, width, height), config.radius, config.radius, maskPaint);

        // Square off the corners that should not be rounded
        if (!config.topLeft) {
            canvas.drawRect(createRect(0, 0), maskPaint);
        }
        if (!config.bottomLeft) {
            canvas.drawRect(createRect(0, height - config.radius), maskPaint);
        }
        if (!config.topRight) {
            canvas.drawRect(createRect(width - config.radius, 0), maskPaint);
        }
        if (!config.bottomRight) {
            // Each patch is a radius-sized square at its corner: with width 200, height 100 and
            // radius 20, the bottom-right patch covers (180, 80) to (200, 100).
            canvas.drawRect(createRect(width - config.radius, height - config.radius), maskPaint);
        }

        // SRC_IN keeps the image only where the mask already has pixels, so the transparent
        // corners stay transparent.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        canvas.drawBitmap(scaleBitmap, 0, 0, maskPaint);
        // The cropped copy goes back to the pool for reuse, and the input bitmap is left alone
        // when centerCrop returned it unchanged.
        if (scaleBitmap != toTransform) {
            pool.put(scaleBitmap);
        }
        // Detaches the canvas from the result bitmap before it is returned.
        canvas.setBitmap(null);
        return bitmap;
    }

    private Rect createRect(int x, int y) {
        return new Rect(x, y, x + config.radius, y + config.radius);
    }

    @Override
    public String getCacheKey() {
        return config.toString();
    }

    /**
     * A zero width or height makes transform use each request's size; all four corners are rounded
     * by default.
     */
    public static class Config {
        public boolean topLeft = true;
        public boolean bottomLeft = true;
        public boolean topRight = true;
        public boolean bottomRight = true;
        public int radius;
        public int width;
        public int height;

        @Override
        public String toString() {
            // Every field that affects the output goes into the key, joined with separators.
            return "WaRoundShapeTransformation" + width + "_" + height + "_" + radius + "_" + bottomLeft + "_" + topLeft + "_" + bottomRight + "_" + topRight;
        }
    }
}
