package unnamed;

/**
 * thumbPath may be null, and duration is in milliseconds, or 0 when unknown.
 */
public interface VideoPickListener {
    /**
     * 视频选择回调
     * @param isVertical 是否是竖屏(高大于宽)
     */
    void onVideoPicked(String videoPath, String thumbPath, boolean isVertical, long duration);
}
