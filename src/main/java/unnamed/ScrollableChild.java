package unnamed;

import android.view.View;

/**
 * Content of a slide panel that scrolls itself. hitTest answers, for a touch going down at a screen
 * point, 0 when a downward drag there may move the panel, and 1 when the content takes it because
 * it is scrolled away from its top.
 */
public interface ScrollableChild {

    default int hitTest(int rawX, int rawY) {
        if (this instanceof View && ((View) this).canScrollVertically(-1)) {
            return 1;
        }
        return 0;
    }
}
