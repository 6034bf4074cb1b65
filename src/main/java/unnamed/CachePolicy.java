package unnamed;

/**
 * Another of the app's names for Glide's disk cache strategies; see DiskCacheStrategy.
 */
public final class CachePolicy {
    public static final com.bumptech.glide.load.engine.DiskCacheStrategy ALL = DiskCacheStrategy.ALL;
    public static final com.bumptech.glide.load.engine.DiskCacheStrategy DATA = DiskCacheStrategy.DATA;
    public static final com.bumptech.glide.load.engine.DiskCacheStrategy STANDARD = DiskCacheStrategy.AUTOMATIC;
    public static final com.bumptech.glide.load.engine.DiskCacheStrategy AUTO_STRATEGY = DiskCacheStrategy.AUTOMATIC;

    private CachePolicy() {
    }
}
