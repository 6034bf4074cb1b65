/*
 * Dismisses a slide-out screen in one pass from dismiss: it fades the overlay, slides the panels
 * and title down and pops the top entry from AppUiManager. Delayed tasks posted to AppUiManager
 * finish the work once the animations end: the overlay is removed from its parent after 500 ms and
 * the title is set GONE after 300 ms. Measurement and layout place two square panels side by side,
 * centered horizontally, with the title centered just below the same line.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ActionCallback;
import cn.fenbedex.fensib.AppUiManager;

public class SlideOutView extends FrameLayout {
    private boolean dismissed;
    private View leftPanel;
    private View overlay;
    private int panelSize;
    private View rightPanel;
    private TextView titleView;

    /**
     * The animations only start here; their end effects arrive later through the delayed tasks,
     * after popTop has already run.
     */
    public void dismiss() {
        this.fadeOverlay();
        this.slideOutPanels();
        this.dismissed = true;
        AppUiManager.getInstance().popTop();
    }

    private void fadeOverlay() {
        if (this.overlay == null) {
            return;
        }
        // fillAfter keeps the overlay transparent after the 500 ms fade until the delayed task,
        // posted with the same 500 ms, removes it.
        AlphaAnimation animation = new AlphaAnimation(1f, 0f);
        animation.setFillAfter(true);
        animation.setDuration(500);
        this.overlay.startAnimation(animation);
        AppUiManager.getInstance()
                .postTaskDelayed(new ActionCallback() {
                    @Override
                    public void onAction() {
                        ViewUtils.removeFromParent(SlideOutView.this.overlay);
                    }
                }, 500);
    }

    private void slideOutPanels() {
        // One animation instance drives every panel, moving it down by 300 dp over 300 ms and
        // holding the end position.
        TranslateAnimation animation =
                new TranslateAnimation(0f, 0f, 0f, ViewUtils.dpToPxRounded(300));
        animation.setDuration(300);
        animation.setFillAfter(true);
        if (this.leftPanel != null) {
            this.leftPanel.startAnimation(animation);
        }

        if (this.rightPanel != null) {
            this.rightPanel.startAnimation(animation);
        }

        // A visibility of 0 is View.VISIBLE, so an already hidden title is neither animated nor
        // hidden again.
        if (this.titleView != null && this.titleView.getVisibility() == 0) {
            this.titleView.startAnimation(animation);
            AppUiManager.getInstance()
                    .postTaskDelayed(new ActionCallback() {
                        @Override
                        public void onAction() {
                            SlideOutView.this.titleView.setVisibility(View.GONE);
                        }
                    }, 300);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        if (this.leftPanel != null) {
            ViewUtils.measureExactly(this.leftPanel, this.panelSize, this.panelSize);
        }

        if (this.rightPanel != null) {
            ViewUtils.measureExactly(this.rightPanel, this.panelSize, this.panelSize);
        }

        if (this.titleView != null) {
            ViewUtils.measureExactly(this.titleView, ViewUtils.dpToPxRounded(296),
                    ViewUtils.dpToPxRounded(46));
        }

        this.setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (this.leftPanel != null && this.rightPanel != null) {
            // With measured width 1080, panelSize 300 and padding 20, x = (1080 - 600 - 40) / 2 =
            // 220 and the right panel starts at 220 + 300 + 40 = 560, leaving 220 on both sides. y
            // puts the panel tops 210 dp below the vertical center.
            int x = (this.getMeasuredWidth() - this.panelSize * 2 - ViewUtils.getDefaultPadding() *
                    2) / 2;
            int y = (this.getMeasuredHeight() + ViewUtils.dpToPxRounded(420)) / 2;
            ViewUtils.layoutAt(this.leftPanel, x, y);
            x += this.panelSize + ViewUtils.getDefaultPadding() * 2;
            ViewUtils.layoutAt(this.rightPanel, x, y);
        }

        if (this.titleView != null) {
            int x = (this.getMeasuredWidth() - this.titleView.getMeasuredWidth()) / 2;
            // The title uses the same top line as the panels, 6 dp lower, and is centered on its
            // own measured width of 296 dp.
            int y = (this.getMeasuredHeight() + ViewUtils.dpToPxRounded(420)) / 2 + ViewUtils
                    .dpToPxRounded(6);
            ViewUtils.layoutAt(this.titleView, x, y);
        }
    }

    protected SlideOutView(Context context) {
        super(context);
    }
}
