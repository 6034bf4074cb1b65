package cn.fenbedex.fensib.danmu;

import java.util.ArrayList;

/**
 * One danmu (bullet comment) on a post: its text, look (foreground style, background colour,
 * bubble and animation kinds), author and where it is shown.
 */
public class DanmuItem {
    public int id;
    public int userId;
    public long createdAt;
    public int legoId;
    public String text;
    /** 0 light text on a dark bubble, 1 dark text on a light bubble. */
    public int foreground;
    /** Bubble colour; 0 uses the style's own colour. */
    public int background;
    public int bubble;
    public int animation;
    public ArrayList<DanmuPosition> positions = new ArrayList<>();
    /** Set by DanmuLayout.applyCorner: the corner the bubble's tail points to, as fractions. */
    public float cornerXRatio = Float.NaN;
    public float cornerYRatio = Float.NaN;
}
