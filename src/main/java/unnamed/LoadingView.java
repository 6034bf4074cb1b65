/*
 * Shows a centred spinning indicator that fills whatever space its parent gives it. start and stop
 * toggle both the animation and visibility, and the stopped flag keeps the animation off when a
 * stopped view is attached to a window again.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import cn.fenbedex.fensib.R;
public class LoadingView extends FrameLayout {
    private int size;
    private Animation animation;
    private View spinner;
    private boolean stopped = false;
    private int blankPadding;

    public LoadingView(@NonNull Context context) {
        super(context);
        size = ViewUtils.dpToPx(28);
        spinner = new View(context);
        spinner.setBackgroundResource(R.drawable.loading_spinner);
        addView(spinner);
        animation = AnimationUtils.loadAnimation(context, R.anim.loading_progress);
        animation.setInterpolator(new LinearInterpolator());
    }

    /**
     * Changes the size used by onMeasure, so it shows on the next measure pass.
     */
    public void setSmallSize() {
        size = ViewUtils.dpToPx(20);
    }

    public void setBlankPadding(int blankPadding) {
        this.blankPadding = blankPadding;
    }

    public void stop() {
        stopped = true;
        spinner.clearAnimation();
        setVisibility(GONE);
    }

    public void start() {
        // Stopping first clears the running animation, so the spin restarts from its beginning.
        stop();
        stopped = false;
        spinner.startAnimation(animation);
        setVisibility(VISIBLE);
    }

    public void startLoading() {
        start();
    }

    public void stopLoading() {
        stop();
    }

    /** The small spinner, for loading rows inside lists. */
    public void useCompactStyle() {
        setSmallSize();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A view stopped before it was attached stays still; otherwise the spin resumes after
        // being cleared on detach.
        if (stopped) {
            return;
        }
        spinner.startAnimation(animation);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        spinner.clearAnimation();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the spec sizes are taken, whatever their mode, so the view fills its bounds and the
        // spinner is fixed at size by size.
        int realWidth = MeasureSpec.getSize(widthMeasureSpec);
        int realHeight = MeasureSpec.getSize(heightMeasureSpec);
        ViewUtils.measureExactly(spinner, size, size);
        setMeasuredDimension(realWidth, realHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int spinnerLeft = (getMeasuredWidth() - spinner.getMeasuredWidth()) / 2;
        int yOffset;
        // blankPadding raises the centre by half its value: height 400, spinner 84, padding 100
        // gives top (400 - 100 - 84) / 2 = 108 instead of 158.
        if (blankPadding != 0) {
            yOffset = (getMeasuredHeight() - blankPadding - spinner.getMeasuredHeight()) / 2;
        } else {
            yOffset = (getMeasuredHeight() - spinner.getMeasuredHeight()) / 2;
        }

        ViewUtils.layoutAt(spinner, spinnerLeft, yOffset);

    }
}
