package cn.fenbedex.fensib.framework.media;

/**
 * Playback events of a video player: 0 playback started, 1 the user started it with a tap.
 */
public interface MediaEventListener {
    void onEvent(int what, Object data);
}
