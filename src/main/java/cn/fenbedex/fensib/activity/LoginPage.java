/*
 * Hosts the login screen with a toast layer above it. The constructor adds a LoginView first and
 * then a full-size toastContainer, so toasts are drawn over the form. showToastFor reuses the
 * topmost toast-mode SlidePanelLayout in that container or opens a new one. Every call restarts a
 * single shared delayed dismissRunnable, which calls dismissToast. onMeasure adjusts the
 * container's bottom margin to the space left below this view.
 */
package cn.fenbedex.fensib.activity;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;

import cn.fenbedex.corelib.core.ActionCallback;
import cn.fenbedex.corelib.core.ExceptionCallback;

import cn.fenbedex.fensib.AppUiManager;

import unnamed.SlidePanelLayout;
import unnamed.ViewUtils;

public class LoginPage extends FrameLayout implements HostActivity {
    private FrameLayout toastContainer;
    private LoginView registerView;
    /**
     * Posted through AppUiManager by showToastFor. Because one instance is reused, cancelTask can
     * find the pending dismissal and drop it.
     */
    private ActionCallback dismissRunnable;
    private FrameLayout.LayoutParams registerLayoutParams;

    public LoginPage(@NonNull Context context) {
        super(context);
        this.dismissRunnable = new ActionCallback() {
            @Override
            public void execute() {
                LoginPage.this.dismissToast();
            }
        };
        this.registerView = new LoginView(this.getContext());
        this.addView(this.registerView);
        // These params belong to toastContainer and are edited in onMeasure.
        this.registerLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        this.registerLayoutParams.bottomMargin = ViewUtils.dpToPxRounded(24);
        this.toastContainer = new FrameLayout(this.getContext());
        this.addView(this.toastContainer, this.registerLayoutParams);
    }

    public LoginView getRegisterView() {
        return this.registerView;
    }

    public void setOnLoginCallback(ExceptionCallback callback) {
        this.registerView.setOnLoginCallback(callback);
    }

    public void showToast(View view) {
        this.showToastFor(view, 2000);
    }

    /**
     * A second toast while one is showing only swaps that panel's content. The dismissal timer is
     * restarted either way, so a toast stays up for the full duration after its latest call.
     */
    public void showToastFor(View view, int duration) {
        SlidePanelLayout panel = this.findActiveToast();
        if (panel == null) {
            panel = new SlidePanelLayout(this.getContext());
            this.toastContainer.addView(panel);
            panel.setContentView(view);
            panel.setVisibility(View.VISIBLE);
            panel.open();
        } else {
            panel.setContentView(view);
        }

        // Cancelling before posting keeps at most one dismissal pending, so an earlier timer
        // cannot close a newer toast early.
        AppUiManager.getInstance().cancelTask(this.dismissRunnable);
        AppUiManager.getInstance().postTaskDelayed(this.dismissRunnable, duration);
    }

    /**
     * Scans from the last child, which is drawn on top, back to the first. Returns the first panel
     * in TOAST or CENTER_TOAST mode, or null if there is none. Every child is cast to
     * SlidePanelLayout, so the container must hold nothing else.
     */
    public SlidePanelLayout findActiveToast() {
        for (int i = this.toastContainer.getChildCount() - 1; i >= 0; --i) {
            SlidePanelLayout panel = (SlidePanelLayout) this.toastContainer.getChildAt(i);
            if (panel.getMode() == SlidePanelLayout.DisplayMode.TOAST || panel.getMode() == SlidePanelLayout.DisplayMode.CENTER_TOAST) {
                return panel;
            }
        }

        return null;
    }

    /**
     * Uses the same top-down scan as findActiveToast. Calls showRandomly on the topmost toast
     * panel and returns true, or returns false when there is no toast panel.
     */
    public boolean dismissToast() {
        for (int i = this.toastContainer.getChildCount() - 1; i >= 0; --i) {
            SlidePanelLayout panel = (SlidePanelLayout) this.toastContainer.getChildAt(i);
            if (panel.getMode() == SlidePanelLayout.DisplayMode.TOAST || panel.getMode() == SlidePanelLayout.DisplayMode.CENTER_TOAST) {
                panel.showRandomly();
                return true;
            }
        }

        return false;
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // The margin is cleared when this view is more than 24dp shorter than the screen. Example
        // at 3 px per dp: screen 2000, height 1900, the gap is 100 > 72, so the margin is 0;
        // height 1950 gives a gap of 50, so the margin is 72. The value is written after
        // super.onMeasure has measured the children.
        if (ViewUtils.getScreenHeight() - height > ViewUtils.dpToPxRounded(24)) {
            this.registerLayoutParams.bottomMargin = 0;
        } else {
            this.registerLayoutParams.bottomMargin = ViewUtils.dpToPxRounded(24);
        }

    }
}
