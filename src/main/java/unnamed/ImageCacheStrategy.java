package unnamed;

/**
 * Another of the app's names for Glide's disk cache strategies; see DiskCacheStrategy.
 */
public final class ImageCacheStrategy {
    public static final com.bumptech.glide.load.engine.DiskCacheStrategy ALL = DiskCacheStrategy.ALL;
    public static final com.bumptech.glide.load.engine.DiskCacheStrategy CACHE_ALL = DiskCacheStrategy.ALL;

    private ImageCacheStrategy() {
    }
}
