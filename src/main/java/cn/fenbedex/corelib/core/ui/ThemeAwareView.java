package cn.fenbedex.corelib.core.ui;

import android.content.Context;
import android.view.View;

/**
 * A view whose colours follow the current theme. Subclasses set their colours in
 * {@link #applyTheme()}; it runs again each time the view is attached, so a theme switched while
 * the view was away is picked up.
 */
public class ThemeAwareView extends View {
    public ThemeAwareView(Context context) {
        super(context);
    }

    /** Re-reads the theme colours; the base redraws. */
    public void applyTheme() {
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        applyTheme();
    }
}
