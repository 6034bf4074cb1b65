package cn.fenbedex.fensib.framework.media;

/**
 * A view that plays media in place (audio rows, video cards); lists start and stop them as they
 * scroll.
 */
public interface MediaControl {
    void play();

    void stop();
}
