package cn.fenbedex.corelib.core.ui;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The root view of a host activity: a FrameLayout whose children stack as layers, later ones above
 * earlier ones. In immersive mode the layout extends under the status bar, and layers that need to
 * keep clear of it offset themselves by the status bar height.
 */
public class BaseRootLayout extends FrameLayout {
    private final boolean immersive;

    public BaseRootLayout(Context context, boolean immersive) {
        super(context);
        this.immersive = immersive;
        applySystemUiFlags();
    }

    /** Applies the system-UI flags that match the mode and lays the layers out again. */
    public void refreshSystemUi() {
        applySystemUiFlags();
        requestLayout();
    }

    private void applySystemUiFlags() {
        if (immersive) {
            setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        } else {
            setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }
}
