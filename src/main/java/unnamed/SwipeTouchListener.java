/*
 * Touch listener that starts consuming a gesture once the finger moves past the system touch slop
 * from where it went down. The move is classed as horizontal or vertical by its larger axis. Flags
 * reset on each ACTION_DOWN and stay set for the rest of the gesture. Events with more than one
 * pointer are always consumed.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class SwipeTouchListener implements View.OnTouchListener {

    private final int touchSlopSquared;
    private boolean horizontalSwipe;
    private boolean verticalSwipe;

    private float lastX;
    private float lastY;

    public SwipeTouchListener() {
        int touchSlop = ViewConfiguration.getTouchSlop();
        // Squared, so the distance check needs no square root.
        touchSlopSquared = touchSlop * touchSlop;
    }

    // Consumes the gesture once it has moved past the touch slop in either direction.
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getPointerCount() > 1) {
            return true;
        }

        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                horizontalSwipe = false;
                verticalSwipe = false;

                // Raw screen coordinates keep the deltas steady even if the view itself moves
                // during the gesture.
                lastX = event.getRawX();
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!horizontalSwipe && !verticalSwipe) {

                    int deltaX = (int) (event.getRawX() - lastX);
                    int deltaY = (int) (event.getRawY() - lastY);

                    // Example with slop 8, which squares to 64: a move of (6,5) gives 61 and is
                    // not yet a swipe. A move of (7,5) gives 74 and is horizontal, since 7 > 5. A
                    // tie such as (6,6) counts as vertical.
                    if (deltaX * deltaX + deltaY * deltaY > touchSlopSquared) {
                        if (Math.abs(deltaX) > Math.abs(deltaY)) {
                            horizontalSwipe = true;
                        } else {
                            verticalSwipe = true;
                        }
                    }
                }
                break;
        }

        if (horizontalSwipe || verticalSwipe) {
            return true;
        } else {
            return false;
        }
    }
}
