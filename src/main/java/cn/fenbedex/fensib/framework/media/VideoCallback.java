package cn.fenbedex.fensib.framework.media;

/**
 * Hears when the play and cover addresses of a video source are known.
 */
public interface VideoCallback {
    void onMediaFound(String sourceUrl, MediaUrlBuilder urlTuple);
}
