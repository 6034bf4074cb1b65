package unnamed;

import android.view.View;

/**
 * Content of a slide panel that scrolls itself. For a touch going down at a screen point it
 * answers 0 when a downward drag there may move the panel, and another value when the content
 * takes it because it is scrolled away from its top. Implementations override hitTest or
 * computeScrollRange; each hands on to the other name.
 */
public interface ScrollableChild {

    default int hitTest(int rawX, int rawY) {
        return computeScrollRange(rawX, rawY);
    }

    default int computeScrollRange(int rawX, int rawY) {
        if (this instanceof View && ((View) this).canScrollVertically(-1)) {
            return 1;
        }
        return 0;
    }
}
