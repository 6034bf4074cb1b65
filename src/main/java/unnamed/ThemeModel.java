/*
 * Holds a group's background and highlight colours, each starting at its DEFAULT_ value until a
 * setter changes it. Every other getter and setter forwards to these two fields under another
 * name.
 */
package unnamed;

/**
 * A group's two theme colours: the background (primary) colour of its pages and the highlight
 * (accent) colour of its buttons and borders.
 */
public class ThemeModel {

    public static final int DEFAULT_BG_COLOR = 0xFFFFFFFF;
    public static final int DEFAULT_HIGHLIGHT_COLOR = 0xFF4A90E2;

    private int bgColor = DEFAULT_BG_COLOR;
    private int highlightColor = DEFAULT_HIGHLIGHT_COLOR;

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int color) {
        this.bgColor = color;
    }

    public int getHighlightColor() {
        return highlightColor;
    }

    public void setHighlightColor(int color) {
        this.highlightColor = color;
    }

    /**
     * This pair is the same as the highlight getter and setter above; only the capitalisation of
     * the name differs.
     */
    public int getHighLightColor() {
        return getHighlightColor();
    }

    public void setHighLightColor(int color) {
        setHighlightColor(color);
    }

    /**
     * The next three getters all return the background colour, and the three after them all return
     * the highlight colour.
     */
    public int getPrimaryColor() {
        return getBgColor();
    }

    public int getBackgroundColor() {
        return getBgColor();
    }

    public int getColor() {
        return getBgColor();
    }

    public int getAccentColor() {
        return getHighlightColor();
    }

    public int getSecondaryColor() {
        return getHighlightColor();
    }

    public int getThemeColor() {
        return getHighlightColor();
    }
}
