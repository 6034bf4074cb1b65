package unnamed;

import android.graphics.Bitmap;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.BaseRequestOptions;

/**
 * The app's name for Glide's request options (com.bumptech.glide.request.BaseRequestOptions, as
 * Glide's own RequestOptions is); the setters under the app's other names hand on to Glide's own.
 */
public class ImageRequestOptions extends BaseRequestOptions<ImageRequestOptions> {

    public ImageRequestOptions cacheStrategy(DiskCacheStrategy strategy) {
        return diskCacheStrategy(strategy);
    }

    public ImageRequestOptions cachePolicy(DiskCacheStrategy strategy) {
        return diskCacheStrategy(strategy);
    }

    public ImageRequestOptions setCachePolicy(DiskCacheStrategy strategy) {
        return diskCacheStrategy(strategy);
    }

    public ImageRequestOptions setDiskCacheStrategy(DiskCacheStrategy strategy) {
        return diskCacheStrategy(strategy);
    }

    public ImageRequestOptions diskCache(DiskCacheStrategy strategy) {
        return diskCacheStrategy(strategy);
    }

    public ImageRequestOptions setTransformation(Transformation<Bitmap> transformation) {
        return transform(transformation);
    }

    public ImageRequestOptions setPlaceholder(int resourceId) {
        return placeholder(resourceId);
    }

    /** Loads at this fraction of the target's size. */
    public ImageRequestOptions thumbnail(float sizeMultiplier) {
        return sizeMultiplier(sizeMultiplier);
    }

    public ImageRequestOptions setThumbnail(float sizeMultiplier) {
        return sizeMultiplier(sizeMultiplier);
    }

    public ImageRequestOptions size(int width, int height) {
        return override(width, height);
    }

    public ImageRequestOptions setSize(int width, int height) {
        return override(width, height);
    }

    /** Locks the options, as Glide does for options shared between requests. */
    public ImageRequestOptions build() {
        return lock();
    }
}
