package cn.fenbedex.fensib.framework.media;

/**
 * What a video card needs to play one source: the source (page) address, the address the player
 * can play and the cover image.
 */
public class MediaUrlBuilder {
    public String sourceUrl;
    public String playUrl;
    public String coverUrl;

    public MediaUrlBuilder(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public MediaUrlBuilder setCover(String cover) {
        this.coverUrl = cover;
        return this;
    }

    public MediaUrlBuilder withCover(String cover) {
        return setCover(cover);
    }

    /** A local video whose first frame serves as its cover (the image loader draws it). */
    public MediaUrlBuilder withFirstFrame(String videoPath) {
        this.playUrl = videoPath;
        return setCover(videoPath);
    }

    /** The source is itself playable. */
    public MediaUrlBuilder setSource(String url) {
        this.playUrl = url;
        return this;
    }

    public MediaUrlBuilder buildVideo(String url) {
        return setSource(url);
    }

    @Override
    public String toString() {
        return "{source=" + sourceUrl + ", play=" + playUrl + ", cover=" + coverUrl + "}";
    }
}
