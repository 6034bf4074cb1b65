/*
 * Collapsing-bar behaviour that checks each nested scroll step of a fling and stops the fling once
 * the bar is fully expanded or fully collapsed. Both nested-scroll hooks run the base behaviour
 * first and then the same check.
 */
package cn.fenbedex.fensib.home.user.behavior;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

/**
 * AppBarLayout behaviour that ends a fling of the scrolling content once the bar has reached its
 * end, so the bar does not keep bouncing or swallow the next touch while the fling runs out.
 */
public class FixAppBarLayoutBehavior extends AppBarLayout.Behavior {

    public FixAppBarLayoutBehavior() {
        super();
    }

    public FixAppBarLayoutBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target,
                               int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
        stopNestedScrollIfNeeded(dyUnconsumed, child, target, type);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target,
                                  int dx, int dy, int[] consumed, int type) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
        stopNestedScrollIfNeeded(dy, child, target, type);
    }

    private void stopNestedScrollIfNeeded(int dy, AppBarLayout child, View target, int type) {
        // Finger drags (touch type) are never stopped; only fling steps are checked.
        if (type != ViewCompat.TYPE_NON_TOUCH) {
            return;
        }
        int offset = getTopAndBottomOffset();
        // Offset 0 means fully expanded and -totalScrollRange fully collapsed. With a range of
        // 300, a step with dy 20 at offset -300, or with dy -20 at offset 0, ends the fling
        // because the bar can move no further that way.
        if ((dy < 0 && offset == 0) || (dy > 0 && offset == -child.getTotalScrollRange())) {
            ViewCompat.stopNestedScroll(target, ViewCompat.TYPE_NON_TOUCH);
        }
    }
}
