/*
 * Cancels every non-null animator in its list when the view is detached, then runs the normal
 * TabItem detach handling.
 */
package unnamed;

import android.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.List;

public class AnimatedTabItem extends TabItem {
    
    private List<ObjectAnimator> animators = new ArrayList<>();

    @Override
    protected void onDetachedFromWindow() {
        for (ObjectAnimator animator : animators) {
            if (animator != null) {
                animator.cancel();
            }
        }
        
        super.onDetachedFromWindow();
    }
}
