package cn.fenbedex.fensib.danmu;

/**
 * Where one danmu sits on a post: its anchor kind, the image frame it belongs to, and its place
 * as pixels (x, y) or as fractions of the card (xRatio, yRatio).
 */
public class DanmuPosition {
    public String anchor;
    public String src;
    public String frame;
    public int frameIndex;
    public int x;
    public int y;
    public float xRatio;
    public float yRatio;
}
