package unnamed;

import android.view.MotionEvent;
import android.view.View;

/**
 * Page content that keeps some touches for itself (a switch being dragged, say). While
 * onInterceptTouch answers true the page's swipe-back gesture leaves the touch alone.
 */
public interface TouchInterceptor {
    boolean onInterceptTouch(boolean dragging, MotionEvent event, View pager);
}
