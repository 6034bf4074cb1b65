package unnamed;

/** The colours of the article feed's pages. */
public class ThemeColors {

    public static int getBackgroundColor() {
        return 0xFFF1F3F5;
    }

    public static int getDividerColor() {
        return 0xFFE5E5E5;
    }
}
