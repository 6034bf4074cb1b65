/*
 * Full-screen floating control layer built around a small draggable handle. Tapping the handle in
 * a recognized room stage grows the action-button panel from width 0 while moving it from the
 * handle's position to the screen center. Dragging shows a bottom hint bar; dropping onto it hides
 * the layer and moves it to the overlay, otherwise the handle snaps to the nearer side and its
 * position is stored. The stage is read from and written to a preference on each access, and
 * layout reads sizes and positions that the animators and touch handler update before requesting
 * layout.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ActionCallback;
import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.AppUiManager;

import cn.fenbedex.fensib.R;
public class FloatingPanel extends FrameLayout {

    protected FloatingPanel() {
        super(null);
    }

    /**
     * State shared with onMeasure and onLayout: animatedWidth and animatedIconSize size the panel,
     * animatedX and animatedY place it, offsetX and offsetY place the handle, margin sizes the
     * handle and hintBarHeight the bar.
     */
    private int animatedWidth, animatedIconSize, animatedX, animatedY, margin, hintBarHeight, offsetX, offsetY;
    /** 展开后的面板尺寸 */
    private int panelWidth, panelHeight;
    private View idleView;
    private DragHandle handle;
    private ActionButtonsView panel;
    private HintBar hintBar;
    private SlideOutView overlay;
    /**
     * Persisted values: the handle's stored x and y, and the current room stage string.
     */
    private Preference xStore, yStore, stateStore;

    /**
     * Called when a snap animation ends and when the handle is dropped on the hint bar.
     */
    private void storePosition(int x, int y) {
        xStore.set(x);
        yStore.set(y);
    }

    /**
     * Expands the panel in the INIT, PICK, BATTLE_FIELD, HONOR and WAITING stages; in any other
     * stored stage a tap does nothing.
     */
    private void onHandleTap() {
        if (getState().equals(RoomStage.INIT.getValue()) || getState().equals(RoomStage.PICK.getValue())) {
            expandPanel();
        } else if (getState().equals(RoomStage.BATTLE_FIELD.getValue()) || getState().equals(RoomStage.HONOR.getValue())) {
            expandPanel();
        } else if (getState().equals(RoomStage.WAITING.getValue())) {
            expandPanel();
        }
    }

    private void expandPanel() {
        handle.setVisibility(View.GONE);
        idleView.setVisibility(View.VISIBLE);
        ValueAnimator va = ValueAnimator.ofInt(0, panelWidth);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animatedWidth = (int) animation.getAnimatedValue();
                // Keeps the panel height at 120/252 of its width, truncated by integer division:
                // width 252 gives 120, width 126 gives 60.
                animatedIconSize = animatedWidth * 120 / 252;
                requestLayout();
            }
        });
        // 计算展开后面板在全屏中的位置
        final int endX = (getMeasuredWidth() - panelWidth) / 2;
        final int endY = (getMeasuredHeight() - panelHeight) / 2;
        // 沿起点到目标点的直线移动
        ValueAnimator moveAnim = ValueAnimator.ofInt(handle.getLeft(), endX);
        moveAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animatedX = (Integer) animation.getAnimatedValue();
                // When the handle already sits at endX the slope would divide by zero, so the
                // animated fraction is used instead. Example: handle at (0, 100), end at (200,
                // 500), animatedX 50 gives 100 - (0 - 50) * (100 - 500) / (0 - 200) = 200.
                animatedY = handle.getLeft() == endX
                        ? handle.getTop() + (int) ((endY - handle.getTop()) * animation.getAnimatedFraction())
                        : handle.getTop() - (handle.getLeft() - animatedX) * (handle.getTop() - endY) / (handle.getLeft() - endX);
                requestLayout();
            }
        });
        AnimatorSet set = new AnimatorSet();
        set.playTogether(va, moveAnim);
        set.setDuration(300);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationStart(Animator animation) {
                // The panel becomes visible as its width starts growing from 0, so it never shows
                // at full size before moving.
                panel.setVisibility(View.VISIBLE);
                panel.applyStatus();
            }
        });
        set.start();
    }

    /**
     * Undoes expandPanel's visibility changes and lets the handle recompute its icons for the
     * current stage; the animated size and position are left as they are until the next expand
     * restarts them.
     */
    protected void collapsePanel() {
        handle.setVisibility(View.VISIBLE);
        handle.updateVisibility();
        idleView.setVisibility(View.GONE);
        panel.setVisibility(View.GONE);
        panel.reset();
    }

    /**
     * Stores the stage first because updateVisibility and isInitState read it back from the
     * preference.
     */
    protected void setState(RoomStage state) {
        stateStore.set(state.getValue());
        handle.updateVisibility();
        if(isInitState()){
            panel.reset();
        }
    }

    protected String getState() {
        return stateStore.getString();
    }

    protected boolean isInitState() {
        return getState().equals(RoomStage.INIT.getValue());
    }
    protected boolean isHonorOrBattle() {
        return getState().equals(RoomStage.HONOR.getValue()) || getState().equals(RoomStage.BATTLE_FIELD.getValue());
    }
    protected boolean isWaiting() {
        return getState().equals(RoomStage.WAITING.getValue());
    }

    /**
     * Closing the top UI and clearing the reference wait 1000 ms after dismiss is requested, so
     * onMeasure and onLayout keep sizing the overlay during that delay.
     */
    protected void dismissOverlay() {
        if(overlay != null) overlay.dismiss();
        AppUiManager.getInstance().postTaskDelayed(new ActionCallback() {
            @Override
            public void run() {
                AppUiManager.getInstance().closeTop();
                overlay = null;
            }
        }, 1000);
    }

    /**
     * An attached overlay is dismissed first, else an open panel is collapsed; returns true only
     * when it consumed the back press.
     */
    public boolean handleBack() {
        if (overlay != null && overlay.getParent() != null) {
            dismissOverlay();
            return true;
        } else if (panel.getVisibility() == VISIBLE) {
            collapsePanel();
            return true;
        }
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = MeasureSpec.getSize(widthMeasureSpec),
                height = MeasureSpec.getSize(heightMeasureSpec);
        ViewUtils.measureExactly(idleView, width, height);
        // The handle is margin plus 8 dp wide and margin tall; its children are measured in
        // DragHandle.onMeasure.
        ViewUtils.measureExactly(handle, margin + ViewUtils.dpToPxRounded(8), margin);
        // Before any expand, the animated fields are 0, so the panel measures 0 by 0.
        ViewUtils.measureExactly(panel, animatedWidth, animatedIconSize);
        ViewUtils.measureExactly(hintBar, width, hintBarHeight);
        if (overlay != null) {
            ViewUtils.measureExactly(overlay, width, height);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, final int l, final int t, int r, int b) {
        ViewUtils.layoutAt(idleView, 0, 0);
        ViewUtils.layoutAt(handle, offsetX, offsetY);
        ViewUtils.layoutAt(panel, animatedX, animatedY);
        ViewUtils.layoutAt(hintBar, 0, getMeasuredHeight() - hintBarHeight);
        if (overlay != null) {
            ViewUtils.layoutAt(overlay, 0, 0);
        }
    }

    /**
     * Draggable handle that turns short touches into taps on the outer panel and drags into
     * changes of that panel's offsetX and offsetY.
     */
    class DragHandle extends FrameLayout implements OnClickListener, OnTouchListener {

        protected DragHandle() {
            super(null);
        }

        /**
         * Inside this class, panel means this FloatingPanel reference, shadowing the outer class's
         * field of another type; offsets, hint bar and stage are read through it.
         */
        FloatingPanel panel;
        private int touchSlop;
        private boolean dragging;
        /**
         * Once dragging has started, downX and downY hold the last point applied, not the original
         * touch-down point.
         */
        private float downX, downY, moveX, moveY, deltaX, deltaY;
        private View leftIcon;
        private TextView hintLabel;
        private View rightIcon;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    downX = event.getRawX();
                    downY = event.getRawY();
                    dragging = false;
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    moveX = event.getRawX();
                    moveY = event.getRawY();
                    deltaX = moveX - downX;
                    deltaY = moveY - downY;
                    // While dragging, each move is applied and the reference point advances, so
                    // every delta is the step since the previous event.
                    if (dragging) {
                        // offsetX is an int, so adding a float delta truncates: offset 100 plus
                        // delta 2.7 becomes 102.
                        panel.offsetX += deltaX;
                        panel.offsetY += deltaY;
                        downX = moveX;
                        downY = moveY;
                        requestLayout();
                    } else if (Math.abs(deltaX) > touchSlop || Math.abs(deltaY) > touchSlop) {
                        panel.offsetX += deltaX;
                        panel.offsetY += deltaY;
                        downX = moveX;
                        downY = moveY;
                        dragging = true;
                        requestLayout();
                    }
                    break;
                }
                case MotionEvent.ACTION_UP:
                    if (dragging) {
                        // Dropping with the handle's bottom below the hint bar's top hides the
                        // layer, moves it to the overlay and stores a fixed 290 dp, 100 dp
                        // position instead of the drop point.
                        if (panel.offsetY + getMeasuredHeight() > panel.hintBar.getTop()) {
                            AppConfig.setDanmuOn(false);
                            panel.setVisibility(View.GONE);
                            AppUiManager.getInstance().attachToOverlay(panel);
                            panel.storePosition(ViewUtils.dpToPxRounded(290), ViewUtils.dpToPxRounded(100));
                        } else if (panel.offsetX > ViewUtils.getScreenWidth() / 2) {
                            snapToRight();
                        } else {
                            snapToLeft();
                        }
                        dragging = false;
                    } else {
                        panel.onHandleTap();
                    }
                    break;

                case MotionEvent.ACTION_CANCEL:
                    // A cancelled drag is never treated as a drop on the hint bar; it only snaps
                    // to the nearer side.
                    if (dragging) {
                        if (panel.offsetX > ViewUtils.getScreenWidth() / 2) {
                            snapToRight();
                        } else {
                            snapToLeft();
                        }
                        dragging = false;
                    }
                    break;

                default:
                    break;
            }
            // Runs after every event, including ACTION_DOWN, so the hint bar state and the offset
            // clamping stay current.
            updateDropHint();
            return true;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            final int width = MeasureSpec.getSize(widthMeasureSpec),
                    height = MeasureSpec.getSize(heightMeasureSpec);
            ViewUtils.measureExactly(leftIcon, panel.margin, panel.margin);
            ViewUtils.measureExactly(rightIcon, ViewUtils.dpToPxRounded(16), ViewUtils.dpToPxRounded(16));
            ViewUtils.measureExactly(hintLabel, ViewUtils.dpToPxRounded(40), ViewUtils.dpToPxRounded(17));
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            ViewUtils.layoutAt(leftIcon, 0, 0);
            // rightIcon's right edge is aligned with leftIcon's, so it overlaps the icon's
            // top-right corner.
            ViewUtils.layoutAt(rightIcon, leftIcon.getRight() - rightIcon.getMeasuredWidth(), 0);
            ViewUtils.layoutAt(hintLabel, getMeasuredWidth() - hintLabel.getMeasuredWidth(), 0);
        }

        @Override
        public void onClick(View v) {
            panel.onHandleTap();
        }

        /**
         * The checks are independent: INIT and PICK hide both the right icon and the label,
         * BATTLE_FIELD and HONOR hide only the icon, WAITING shows the icon and hides the label,
         * and other stages leave visibility unchanged.
         */
        public void updateVisibility(){
            if(panel.getState().equals(RoomStage.INIT.getValue()) || panel.getState().equals(RoomStage.PICK.getValue())) {
                rightIcon.setVisibility(GONE);
                hintLabel.setVisibility(GONE);
                hintLabel.setText("");
            }
            if(panel.getState().equals(RoomStage.BATTLE_FIELD.getValue()) || panel.getState().equals(RoomStage.HONOR.getValue())) {
                rightIcon.setVisibility(GONE);
            }
            if(panel.getState().equals(RoomStage.WAITING.getValue())) {
                rightIcon.setVisibility(VISIBLE);
                hintLabel.setVisibility(GONE);
            }
        }

        private void snapToRight() {
            // The target x is the screen width minus the handle width (margin plus 8 dp), so the
            // handle ends flush with the right edge.
            ValueAnimator va = ValueAnimator.ofInt(panel.offsetX, ViewUtils.getScreenWidth() - panel.margin - ViewUtils.dpToPxRounded(8));
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(final ValueAnimator animation) {
                    panel.offsetX = (Integer) animation.getAnimatedValue();
                    requestLayout();
                }
            });
            va.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The position is persisted only when the snap finishes, not on cancel.
                    panel.storePosition(panel.offsetX, panel.offsetY);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            va.setDuration(300);
            va.start();
        }

        private void snapToLeft() {
            ValueAnimator va = ValueAnimator.ofInt(panel.offsetX, ViewUtils.dpToPxRounded(8));
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(final ValueAnimator animation) {
                    panel.offsetX = (Integer) animation.getAnimatedValue();
                    requestLayout();
                }
            });
            va.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    panel.storePosition(panel.offsetX, panel.offsetY);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            va.setDuration(300);
            va.start();
        }

        /**
         * Shows or hides the hint bar depending on dragging and picks its icon and text by
         * overlap. It then clamps the handle's offsets: x into [0, screen width - margin], and y
         * to no less than the status bar height.
         */
        private void updateDropHint() {
            if (dragging) {
                if (panel.hintBar.getVisibility() == GONE) {
                    showHintBar();
                }
                // Uses the handle's last laid-out bottom; when it equals the bar's top, neither
                // branch runs and the previous icon and text remain.
                if (getBottom() < panel.hintBar.getTop()) {
                    panel.hintBar.setIconRes(R.drawable.fs_icon_out);
                    panel.hintBar.setLabelText("拖动到此区域删除");
                }
                if (getBottom() > panel.hintBar.getTop()) {
                    panel.hintBar.setIconRes(R.drawable.fs_icon_in);
                    panel.hintBar.setLabelText("松手即可删除");
                }
            } else if (panel.hintBar.getVisibility() == VISIBLE) {
                hideHintBar();
            }
            // Truncate
            if (panel.offsetX < 0) {
                panel.offsetX = 0;
            }
            if (panel.offsetX > ViewUtils.getScreenWidth() - panel.margin) {
                panel.offsetX = ViewUtils.getScreenWidth() - panel.margin;
            }
            if (panel.offsetY < ViewUtils.getStatusBarHeight()) {
                panel.offsetY = ViewUtils.getStatusBarHeight();
            }
        }

        private void showHintBar() {
            panel.hintBar.setVisibility(VISIBLE);
            // Slides in from one bar height below its final place; fillAfter keeps the end
            // position.
            TranslateAnimation animation = new TranslateAnimation(0, 0, panel.hintBarHeight, 0);
            animation.setDuration(300);
            animation.setFillAfter(true);
            panel.hintBar.startAnimation(animation);
        }

        private void hideHintBar() {
            TranslateAnimation animation = new TranslateAnimation(0, 0, 0, panel.hintBarHeight);
            animation.setDuration(300);
            animation.setFillAfter(true);
            panel.hintBar.startAnimation(animation);
            // GONE is applied only after the 300 ms slide-out, so the bar stays visible while it
            // animates away.
            AppUiManager.getInstance().postTaskDelayed(new ActionCallback() {
                @Override
                public void run() {
                    panel.hintBar.setVisibility(GONE);
                }
            }, 300);
        }
    }

    /**
     * Bottom drop target whose background and label are switched by updateDropHint.
     */
    class HintBar extends LinearLayout {

        protected HintBar() {
            super(null);
        }

        private View background;
        private TextView label;

        public void setIconRes(int resourceId) {
            background.setBackgroundResource(resourceId);
        }

        public void setLabelText(String content) {
            label.setText(content);
        }
    }
}
