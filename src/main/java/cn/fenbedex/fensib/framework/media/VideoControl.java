package cn.fenbedex.fensib.framework.media;

/**
 * A video card a list can start and stop.
 */
public interface VideoControl extends MediaControl {
}
