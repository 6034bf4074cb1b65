package unnamed;

/**
 * Another of the app's names for Glide's disk cache strategies; see DiskCacheStrategy.
 */
public final class ImageCachePolicy {
    public static final com.bumptech.glide.load.engine.DiskCacheStrategy CACHE_ALL = DiskCacheStrategy.ALL;
    public static final com.bumptech.glide.load.engine.DiskCacheStrategy DEFAULT = DiskCacheStrategy.AUTOMATIC;
    public static final com.bumptech.glide.load.engine.DiskCacheStrategy PREFERRED = DiskCacheStrategy.AUTOMATIC;

    private ImageCachePolicy() {
    }
}
