/*
 * Builds state-dependent backgrounds and colour lists in code. ColorStateList and
 * StateListDrawable use the first state set that matches, so each builder lists specific states
 * before the empty set, which matches everything. The three item backgrounds share itemBackground
 * and differ only in their corner radii.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

/** Backgrounds and colour lists built in code for list items and menus. */
public class DrawableUtils {

    private static final int PRESSED_COLOR = 0xFFE5E5E5;
    private static final int[] PRESSED = {android.R.attr.state_pressed};
    private static final int[] SELECTED = {android.R.attr.state_selected};

    /** The normal colour, or the other one while pressed or selected. */
    public static ColorStateList createColorStateList(int normalColor, int activeColor) {
        // Order matters here: pressed is checked before selected, and the empty array comes last
        // as the default. If it came first, every state would get normalColor.
        return new ColorStateList(new int[][]{PRESSED, SELECTED, new int[0]},
                new int[]{activeColor, activeColor, normalColor});
    }

    public static GradientDrawable createRoundRectDrawable(float radius, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    /** Plain colour, another colour while pressed. */
    public static Drawable createStateDrawable(int normalColor, int pressedColor) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(PRESSED, new ColorDrawable(pressedColor));
        drawable.addState(new int[0], new ColorDrawable(normalColor));
        return drawable;
    }

    /** A menu item: see-through, grey while pressed, all corners rounded. */
    public static Drawable createRoundedItemBackground(float radius) {
        // The eight values are x and y radii for the four corners, in the order top-left,
        // top-right, bottom-right, bottom-left.
        return itemBackground(new float[]{radius, radius, radius, radius, radius, radius, radius, radius});
    }

    public static Drawable createTopRoundedItemBackground(float radius) {
        // Only the top-left and top-right corners are rounded; the bottom corners are 0.
        return itemBackground(new float[]{radius, radius, radius, radius, 0, 0, 0, 0});
    }

    public static Drawable createBottomRoundedItemBackground(float radius) {
        return itemBackground(new float[]{0, 0, 0, 0, radius, radius, radius, radius});
    }

    private static Drawable itemBackground(float[] radii) {
        GradientDrawable pressed = new GradientDrawable();
        pressed.setColor(PRESSED_COLOR);
        pressed.setCornerRadii(radii);
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(PRESSED, pressed);
        // Colour 0 is fully transparent, so at rest the item shows what lies behind it; the
        // rounded corners apply only to the pressed shape.
        drawable.addState(new int[0], new ColorDrawable(0));
        return drawable;
    }
}
