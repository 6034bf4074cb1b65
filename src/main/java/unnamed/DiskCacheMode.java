package unnamed;

/**
 * Another of the app's names for Glide's disk cache strategies; see DiskCacheStrategy.
 */
public final class DiskCacheMode {
    public static final com.bumptech.glide.load.engine.DiskCacheStrategy ALL = DiskCacheStrategy.ALL;

    private DiskCacheMode() {
    }
}
