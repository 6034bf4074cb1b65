package unnamed;

/**
 * Another of the app's names for Glide's disk cache strategies; see DiskCacheStrategy.
 */
public final class CacheStrategy {
    public static final com.bumptech.glide.load.engine.DiskCacheStrategy DEFAULT = DiskCacheStrategy.AUTOMATIC;
    public static final com.bumptech.glide.load.engine.DiskCacheStrategy STANDARD = DiskCacheStrategy.AUTOMATIC;

    private CacheStrategy() {
    }
}
