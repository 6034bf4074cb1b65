/*
 * Exposes Glide's disk cache strategy constants under the app's own class. Each field holds the
 * very object Glide defines, so comparisons with Glide's own constants still match.
 */
package unnamed;

/**
 * The app's name for Glide's disk cache strategies (com.bumptech.glide.load.engine.DiskCacheStrategy).
 */
public final class DiskCacheStrategy {
    public static final com.bumptech.glide.load.engine.DiskCacheStrategy ALL = com.bumptech.glide.load.engine.DiskCacheStrategy.ALL;
    public static final com.bumptech.glide.load.engine.DiskCacheStrategy NONE = com.bumptech.glide.load.engine.DiskCacheStrategy.NONE;
    public static final com.bumptech.glide.load.engine.DiskCacheStrategy DATA = com.bumptech.glide.load.engine.DiskCacheStrategy.DATA;
    public static final com.bumptech.glide.load.engine.DiskCacheStrategy RESOURCE = com.bumptech.glide.load.engine.DiskCacheStrategy.RESOURCE;
    /**
     * AUTOMATIC is also exported as DEFAULT, so both names refer to one object.
     */
    public static final com.bumptech.glide.load.engine.DiskCacheStrategy AUTOMATIC = com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC;
    /** Glide's default strategy. */
    public static final com.bumptech.glide.load.engine.DiskCacheStrategy DEFAULT = AUTOMATIC;
    /** The source data as fetched. */
    public static final com.bumptech.glide.load.engine.DiskCacheStrategy SOURCE = DATA;

    /**
     * The private constructor keeps this constant holder from being instantiated.
     */
    private DiskCacheStrategy() {
    }
}
