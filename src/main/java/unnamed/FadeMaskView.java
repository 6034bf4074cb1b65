/*
 * Overlays a translucent black mask with a loading spinner on top, fading the mask in slowly when
 * loading starts and out quickly when it ends. The spinner is added after the mask so it draws
 * above it.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import cn.fenbedex.corelib.core.ExceptionCallback;

public class FadeMaskView extends FrameLayout {
    private View mask;
    private LoadingView loadingView;

    public FadeMaskView(@NonNull Context context) {
        super(context);
        setBackgroundColor(0);

        mask = new View(getContext());
        mask.setBackgroundColor(0x1A000000);
        addView(mask);


        loadingView = new LoadingView(context);
        loadingView.setBackgroundColor(0);
        addView(loadingView);


    }

    public void showLoading() {
        loadingView.start();
        // Fades the mask in over one second while the spinner runs.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(1000);
        mask.startAnimation(alphaAnimation);
    }

    /**
     * The spinner is stopped before the 100 ms fade-out, and callback.onComplete(null) runs only
     * when the fade ends, so callers wait for the mask to finish fading.
     */
    public void hideWithCallback(final ExceptionCallback callback) {
        loadingView.stop();
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(100);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                callback.onComplete(null);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mask.startAnimation(alphaAnimation);
    }
}
