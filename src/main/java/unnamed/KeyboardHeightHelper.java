package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Tells from a view's size changes whether the soft keyboard is up. The view (laid out to resize
 * with the window) hands on its onSizeChanged; the tallest height seen is the height without a
 * keyboard, and a height at least MIN_KEYBOARD_DP shorter means the keyboard covers the rest.
 * The last keyboard height is kept (refresh() stores it), so a panel that takes the keyboard's
 * place can open at that height before the keyboard was seen again.
 */
public class KeyboardHeightHelper {

    private static final String PREFS = "keyboard_height";
    private static final String KEY_HEIGHT = "height";
    private static final int MIN_KEYBOARD_DP = 100;
    private static final int DEFAULT_KEYBOARD_DP = 260;

    private final Context context;
    private final int minKeyboardPx;
    private int fullHeight;
    private int width;
    private int keyboardHeight;
    private boolean keyboardShown;

    public KeyboardHeightHelper(Context context) {
        this.context = context;
        float density = context.getResources().getDisplayMetrics().density;
        this.minKeyboardPx = Math.round(MIN_KEYBOARD_DP * density);
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        this.keyboardHeight = prefs.getInt(KEY_HEIGHT, Math.round(DEFAULT_KEYBOARD_DP * density));
    }

    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (w != width) {
            // A new width (rotation, first layout) starts over: this height has no keyboard.
            width = w;
            fullHeight = h;
        }
        if (h > fullHeight) {
            fullHeight = h;
        }
        int covered = fullHeight - h;
        keyboardShown = covered >= minKeyboardPx;
        if (keyboardShown) {
            keyboardHeight = covered;
        }
    }

    public boolean isKeyboardShown() {
        return keyboardShown;
    }

    public boolean isShown() {
        return keyboardShown;
    }

    /** The keyboard's height now, or the last one seen while it is down. */
    public int getKeyboardHeight() {
        return keyboardHeight;
    }

    /** Stores the keyboard height seen, for helpers created later. */
    public void refresh() {
        if (!keyboardShown) {
            return;
        }
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putInt(KEY_HEIGHT, keyboardHeight).apply();
    }
}
