/*
 * Shows one content view inside a rounded card that fills the screen, and lets the user dismiss it
 * by dragging it down or flinging it sideways with a tilt. The content view's type, checked in
 * ContentContainer.setContentView, sets the display mode and the dim strength. That mode then
 * drives opening, closing, touch interception and layout. dispatchTouchEvent feeds the velocity
 * tracker, onInterceptTouchEvent picks a horizontal or vertical drag once the finger passes the
 * touch slop, and onTouchEvent moves the scroll and rotation and, on release, chooses to snap back
 * or fling. Two Scrollers, stepped in computeScroll, animate every move, and delayed posts end
 * each animation with notifyCollapsed or finishClose, which reach the PanelListener.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Scroller;

import cn.fenbedex.corelib.core.ActionCallback;
import cn.fenbedex.corelib.core.Logger;
import cn.fenbedex.corelib.core.ui.UiUtils;
import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.framework.webview.ExtendedWebView;
import cn.fenbedex.fensib.framework.webview.JsInvoker;
import cn.fenbedex.fensib.framework.webview.WebContainerView;

/**
 * @desc : 用于展现内容的容器，支持滑动关闭
 */
public class SlidePanelLayout extends ViewGroup {

    /**
     * Speed in pixels per second, since the tracker is read with computeCurrentVelocity(1000); a
     * release faster than this counts as a fling.
     */
    private int flingThreshold = 2000;
    /**
     * Length in ms of the open and close scrolls; their end actions are posted 10 ms later.
     */
    private int animDuration = 800;
    /**
     * Bounds in this view's local coordinates; while null, every event counts as inside.
     */
    private RectF touchBounds;
    private boolean draggingX = false;
    private boolean draggingY = false;
    /**
     * Card tilt in degrees; during horizontal animations it also rides in the horizontal
     * scroller's Y channel, multiplied by 1000.
     */
    private float rotation = 0;
    private Scroller horizontalScroller;
    private Scroller verticalScroller;
    private VelocityTracker velocityTracker;
    private DecelerateInterpolator interpolator;
    private ImageView closeButton;
    private ContentContainer container;
    private PanelListener listener;
    private DisplayMode mode = DisplayMode.FULL;
    /**
     * Multiplies the alpha of the black backdrop: 1 for FULL, 0.4 for HALF and DIALOG, 0 for
     * toasts and card-mask dialogs.
     */
    private float dimAlpha = 1;
    /**
     * Set while open or close runs, so a second call is ignored; closeDeferred polls it.
     */
    private boolean animating = false;
    /**
     * Either this flag or fromToast makes the close button visible when content is set.
     */
    private boolean urlLoaded = false;
    /**
     * Besides showing the close button, this keeps draggingY from being set, so toast-loaded pages
     * cannot be dragged vertically.
     */
    private boolean fromToast = false;
    private boolean gestureEnabled = true;
    private boolean xGestureEnabled = true;
    /**
     * Set when closing starts; from then on dispatchTouchEvent drops all events unless the mode is
     * FULL.
     */
    boolean closing = false;
    private int touchSlop;
    /**
     * Upper limit for scrollY while dragging in non-FULL modes, so the card can be lifted by at
     * most 64dp.
     */
    private int halfPadding;
    /**
     * Raw screen coordinates of the last down seen by onInterceptTouchEvent; they stay 0 until the
     * first down, and the toast checks test for that.
     */
    private int downX;
    private int downY;

    public enum DisplayMode {
        FULL, DIALOG, TOAST, CENTER_TOAST, HALF
    }

    /**
     * Lets the anonymous callbacks below reach this view, where `this` would mean the callback.
     */
    private SlidePanelLayout self;

    public SlidePanelLayout(Context context) {
        super(context);
        setBackgroundColor(Color.TRANSPARENT);
        self = this;
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        halfPadding = UiUtils.dip2px(getContext(), 64);

        horizontalScroller = new Scroller(context);
        verticalScroller = new Scroller(context);
        // Obtained once and kept for the view's lifetime; movements are added in
        // dispatchTouchEvent.
        velocityTracker = VelocityTracker.obtain();

        interpolator = new DecelerateInterpolator(1.5F);

        // The container is the only direct child; onMeasure and onLayout handle just this one
        // view.
        container = new ContentContainer(context);
        addView(container);

        // Reached from the touch handlers' performClick on a tap. The mode picks which
        // panel-manager close path runs. For a DIALOG whose content has a card mask,
        // ContentContainer.setContentView replaces this listener.
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                if (mode == DisplayMode.HALF) {
                    AppUiManager.getInstance().closeHalfPanel();
                    AppUiManager.getInstance().onPanelClosed();
                } else if (mode == DisplayMode.DIALOG) {
                    AppUiManager.getInstance().closeDialogPanel();
                    AppUiManager.getInstance().onPanelClosed();
                } else {
                    AppUiManager.getInstance().closeCurrentPanel();
                }
            }
        });

    }

    public DisplayMode getMode() {
        return mode;
    }

    public void setCallback(PanelListener listener) {
        this.listener = listener;
    }

    public void setContentView(View view) {
        // Clearing first is needed because container.setContentView adds the close button again,
        // and a view that already has a parent cannot be added twice.
        container.removeAllViews();
        container.setContentView(view);
    }


    public void loadUrl(String url) {

        // Set before setContentView runs below, so the close button becomes visible.
        urlLoaded = true;
        // Both rewrites append with a leading '&' onto the URL as given.
        if (url.contains("talkmoment") && url.contains("share")) {
            url = url + "&inapp=true";
        }

        if (url.contains("pingchouchou") && !url.contains("uid")) {
            url = url + "&uid=" + AppConfig.getUid();
        }
        WebContainerView webContainer = new WebContainerView(getContext());
        webContainer.loadUrl(url);

        // The client is attached after loadUrl was called on the container, and it covers every
        // later navigation in this WebView.
        webContainer.getWebView().setWebViewClient(new WebViewClient() {


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the matching link itself; the
                // panel manager opens it instead.
                if (url.contains("talkmoment.com/share")) {
                    AppUiManager.getInstance().openLink(url, null);
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public void onPageFinished(WebView view, final String url) {
                super.onPageFinished(view, url);

                // The value is read from the web container on every finished page; -1 leaves the
                // card background unchanged.
                final int color = webContainer.getColor();
                // -1 表示页面未提供颜色
                if (color != -1) {
                    // Posted to this view's queue, so the shape change runs after the callback
                    // returns instead of inside it.
                    post(new ActionCallback() {
                        @Override
                        public void execute() {
                            container.setShapeColor(color);
                        }
                    });
                }

                // The asset script is read and injected again after each finished page; the cast
                // assumes the client is attached to an ExtendedWebView.
                String js = StorageUtils.readAssetText(getContext(), "format.js");
                JsInvoker.injectJsContent((ExtendedWebView) view, js, false);
            }
        });
        setContentView(webContainer);
    }

    public void loadUrlAsToast(String url) {
        // Must be set before loadUrl so setContentView sees it.
        fromToast = true;
        loadUrl(url);
    }

    public void setBackground(int color) {
        // Goes through the container, whose background is what shows as the card; this view's own
        // background carries only the dim.
        container.setBackground(color);
    }


    public void open() {
        if (animating) {
            return;
        }
        animating = true;

        // Toast modes fade in over 500 ms. No end action is scheduled, so animating is cleared
        // right away.
        if (mode == DisplayMode.TOAST || mode == DisplayMode.CENTER_TOAST) {
            AlphaAnimation anim = new AlphaAnimation(0, 1);
            anim.setDuration(500);
            container.startAnimation(anim);
            animating = false;
        } else {
            // Only FULL gets here, because toast modes took the branch above and DIALOG and HALF
            // are excluded.
            if (mode != DisplayMode.TOAST && mode != DisplayMode.CENTER_TOAST && mode != DisplayMode.DIALOG && mode != DisplayMode.HALF)
                setSystemUiVisibility(View.INVISIBLE);
            // A negative scrollY draws the content lower, so starting at minus one screen height
            // slides the card up from below into place at 0.
            verticalScroller.startScroll(0, -ViewUtils.getScreenHeight(), 0, ViewUtils.getScreenHeight(), animDuration);
            invalidate();
            postDelayed(new ActionCallback() {
                @Override
                public void execute() {
                    // Fires after the scroll plus 10 ms, and tells the listener the panel is at
                    // rest with onCollapse.
                    self.notifyCollapsed();
                    animating = false;
                }
            }, animDuration + 10);
        }
    }


    /**
     * 若当前正在执行动画，则等动画结束后再关闭
     */
    public void closeDeferred() {
        // Retries through the panel manager every 100 ms until animating is clear, then closes.
        if (animating) {
            AppUiManager.getInstance().postTaskDelayed(new ActionCallback() {
                @Override
                public void execute() {
                    closeDeferred();
                }
            }, 100);
        } else {
            close();
        }
    }

    public void showRandomly() {
        // The ranges split as 20% right fling, 20% left fling, 20% vertical fling and 40% plain
        // close. For example, 0.35 gives flingOutLeft. A speed of 2000 makes each fling's
        // durationRatio 0.5.
        double rand = Math.random();
        if (rand < 0.2) {
            flingOutRight(2000);
        } else if (rand < 0.4) {
            flingOutLeft(2000);
        } else if (rand < 0.6) {
            flingVertical(2000);
        } else {
            close();
        }
    }


    public void close() {
        closeWithCallback(null);
    }

    public void closeWithCallback(final ActionCallback callback) {
        // A call made while animating is dropped along with its callback; closeDeferred waits
        // instead.
        if (animating) {
            return;
        }
        closing = true;
        animating = true;

        // Toasts fade out over 500 ms and finish at 510 ms, just after the fade ends.
        if (mode == DisplayMode.TOAST || mode == DisplayMode.CENTER_TOAST) {
            AlphaAnimation anim = new AlphaAnimation(1, 0);
            anim.setDuration(500);
            container.startAnimation(anim);
            postDelayed(new ActionCallback() {
                @Override
                public void execute() {
                    self.finishClose();
                    animating = false;
                    if (callback != null) {
                        callback.run();
                    }
                }
            }, 510);
        } else {
            // Starts from scrollY 0 rather than the current scroll and ends at minus the height,
            // which moves the card fully below the screen.
            verticalScroller.startScroll(0, 0, 0, -getMeasuredHeight(), animDuration);
            invalidate();
            postDelayed(new ActionCallback() {
                @Override
                public void execute() {
                    self.finishClose();
                    animating = false;
                    if (callback != null) {
                        callback.run();
                    }
                }
            }, animDuration + 10);
            // Sets the layout-fullscreen flag back on the host when the status bar is translucent,
            // balancing the flag set in open. A null host returns here, after the close has
            // already been scheduled.
            if (mode != DisplayMode.TOAST && mode != DisplayMode.CENTER_TOAST && StatusBarUtils.isTranslucentStatusBar()) {
                FeatureOverlayView host = AppUiManager.getInstance().getHost();
                if (host == null) return;
                host.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        }
    }

    private void notifyCollapsed() {
        if (listener != null) {
            listener.onCollapse();
        }
    }

    private void finishClose() {
        // Stops both scrollers first, so computeScroll cannot write scroll or rotation into a view
        // that is being torn down.
        horizontalScroller.forceFinished(true);
        verticalScroller.forceFinished(true);

        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        setVisibility(GONE);

        // removeAllViews detaches the children but leaves the container's contentView field set,
        // so the web view can still be reached and destroyed below.
        container.removeAllViews();
        container.setRotation(0);
        rotation = 0;

        // Rotation and scrollX are reset here for reuse; scrollY is left as it is.
        setScrollX(0);

        View contentView = container.getContentView();
        if (contentView instanceof WebContainerView) {
            ((WebContainerView) contentView).destroyWebView();
            container.setContentView(null);
        }

        if (listener != null) {
            // The last step, so the listener sees the view already detached and emptied.
            listener.onFinish();
        }
    }

    private void notifyDragStart() {
        // clearContent has an empty body; the listener's default onDragStart forwards to onCancel.
        container.clearContent();
        if (listener != null) {
            listener.onDragStart();
        }
    }

    public void setTouchBounds(float left, float top, float right, float bottom) {
        touchBounds = new RectF(left, top, right, bottom);
    }

    public void setEnableGesture(boolean enable) {
        gestureEnabled = enable;
    }

    public void setEnableXGesture(boolean enable) {
        xGestureEnabled = enable;
    }

    private boolean isInTouchBounds(MotionEvent event) {
        if (touchBounds == null) {
            return true;
        }
        float eventX = event.getX();
        float eventY = event.getY();
        // The edges are inclusive.
        return eventX >= touchBounds.left && eventX <= touchBounds.right
                && eventY >= touchBounds.top && eventY <= touchBounds.bottom;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Returning false refuses the whole gesture, so nothing underneath gets a response during
        // a non-FULL close.
        if (closing && mode != DisplayMode.FULL) {
            return false;
        }
        // Only events inside the bounds with gestures enabled reach the tracker; both branches
        // still dispatch to the children.
        if (gestureEnabled && isInTouchBounds(event)) {
            velocityTracker.addMovement(event);
            return super.dispatchTouchEvent(event);
        }
        return super.dispatchTouchEvent(event);
    }

    private int lastX;
    private int lastY;
    /**
     * Result of the content's hit test at the last down. It is only updated when the content
     * implements one of the two checked types.
     */
    private int hitResult;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (gestureEnabled && isInTouchBounds(event)) {
            // For toasts, after a first down has been recorded, a touch that did not start on the
            // content goes to the plain View touch handling.
            if (downX > 0 && downY > 0 && (mode == DisplayMode.TOAST || mode == DisplayMode.CENTER_TOAST) && !container.isTouchInContent()) {
                return super.onTouchEvent(event);
            } else {
                final View contentView = container.getContentView();
                switch (event.getAction()) {
                    // Records the start point and asks the content for a hit test. Returning false
                    // lets the children receive the down.
                    case MotionEvent.ACTION_DOWN:
                        downX = (int) event.getRawX();
                        downY = (int) event.getRawY();
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        if (contentView instanceof ScrollableChild) {
                            hitResult = ((ScrollableChild) contentView).hitTest(downX, downY);
                        }
                        if (contentView instanceof ThemeImagePanel) {
                            hitResult = ((ThemeImagePanel) contentView).getDetailContentView().hitTest(downX, downY);
                        }
                        return false;
                    case MotionEvent.ACTION_UP:
                        int deltaX = ((int) Math.abs(downX - event.getRawX()));
                        int deltaY = ((int) Math.abs(downY - event.getRawY()));
                        // In HALF mode, a release within the slop on both axes and outside the
                        // content counts as a tap on the backdrop, which closes the half panel.
                        if (mode == DisplayMode.HALF && deltaX < touchSlop && deltaY < touchSlop && !container.isTouchInContent()) {
                            performClick();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();

                        // Web content that reports "video" or "swipe" gesture info keeps the move
                        // for itself, and any drag in progress is dropped.
                        if (contentView != null && (contentView instanceof WebContainerView)) {
                            String g = ((WebContainerView) contentView).getGestureInfo().toLowerCase();
                            if (g.equals("video") || g.equals("swipe")) {
                                draggingX = draggingY = false;
                                return false;
                            }
                        }

                        if (contentView instanceof ThemeImagePanel) {
                            // The displacement is down minus current, so it is positive when the
                            // finger moved left or up.
                            boolean isBottle = ((ThemeImagePanel) contentView).getDetailContentView().consumesScroll(downX - lastX, downY - lastY);
                            if (isBottle) {
                                draggingX = draggingY = false;
                                return false;
                            }
                        }

                        // Once a drag has started, this method only keeps returning true.
                        if (draggingX || draggingY)
                            break;
                        int deltaXMove = (int) event.getRawX() - downX;
                        int deltaYMove = (int) event.getRawY() - downY;
                        // The axis is chosen once the finger passes the slop. For example, with a
                        // slop of 16, dx=30 and dy=-12 picks horizontal when X gestures are on.
                        // Otherwise non-FULL modes drag vertically in either direction, and FULL
                        // drags only when moving down with a hit result of 0.
                        if (Math.abs(deltaXMove) > touchSlop || Math.abs(deltaYMove) > touchSlop) {
                            if (xGestureEnabled && Math.abs(deltaXMove) > Math.abs(deltaYMove)) {
                                draggingX = true;
                                notifyDragStart();
                            } else if (mode == DisplayMode.DIALOG || mode == DisplayMode.TOAST || mode == DisplayMode.CENTER_TOAST || mode == DisplayMode.HALF) {
                                // With fromToast, the drag-start event still fires but nothing is
                                // intercepted.
                                if (!fromToast) {
                                    draggingY = true;
                                }
                                notifyDragStart();
                            } else if (deltaYMove > 0) {
                                Logger.log("gyy:" + contentView + "|" + hitResult);
                                if (contentView != null && hitResult == 0) {
                                    if (contentView instanceof HalfScreenPanel) {
                                        // In a half-screen panel, a ScrollView that is scrolled
                                        // away from its top keeps the move so it can scroll back
                                        // first.
                                        View childView = ((HalfScreenPanel) contentView).scrollContent;
                                        //只有到达顶部才拦截事件
                                        if (childView instanceof ScrollView && childView.getScrollY() > 0) {
                                            Logger.log("gyy: getScrollY: " + childView.getScrollY());
                                            return false;
                                        }
                                    }
                                    if (!fromToast) {
                                        draggingY = true;
                                    }
                                    notifyDragStart();
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
                // Once either flag is set, the rest of the gesture goes to onTouchEvent.
                return draggingX || draggingY;
            }
        } else {
            return super.onInterceptTouchEvent(event);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (downX > 0 && downY > 0 && (mode == DisplayMode.TOAST || mode == DisplayMode.CENTER_TOAST) && !container.isTouchInContent()) {
            return super.onTouchEvent(event);
        } else {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = (int) event.getRawX();
                    lastY = (int) event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Tilt per move grows with how low the touch is. H/4 uses integer division.
                    // For H=2000 and lastY=1000, (1000+500)/2000/300 = 0.0025.
                    float factor = ((float) lastY + getMeasuredHeight() / 4) / getMeasuredHeight() / 300F;
                    if (draggingX) {
                        // The card moves twice the finger distance: deltaX is half the raw move,
                        // times 4. For example, a 40 px move gives deltaX 20, scrollX minus 80,
                        // and rotation plus 20×0.0025×5 = 0.25°.
                        float deltaX = (event.getRawX() - lastX) / 2F;
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();

                        int x = (int) (getScrollX() - deltaX * 4);
                        // A positive scrollX means the card has moved left, so it pivots on its
                        // bottom-right corner; otherwise it pivots on its bottom-left.
                        if (x > 0) {
                            container.setPivotX(container.getMeasuredWidth());
                            container.setPivotY(container.getMeasuredHeight());
                        } else {
                            container.setPivotX(0);
                            container.setPivotY(container.getMeasuredHeight());
                        }
                        rotation += deltaX * factor * 5F;
                        container.setRotation(rotation);
                        setScrollX(x);
                    } else if (draggingY) {
                        int deltaY = (int) event.getRawY() - lastY;
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();

                        if (mode == DisplayMode.DIALOG || mode == DisplayMode.TOAST || mode == DisplayMode.CENTER_TOAST || mode == DisplayMode.HALF) {
                            // Clamps scrollY. Non-FULL modes allow at most halfPadding, so the
                            // card can lift slightly; FULL allows at most 0, so it only moves
                            // down. For example, scroll 50, halfPadding 168, deltaY -200 gives
                            // 250, which is clamped to 168.
                            if (getScrollY() - deltaY > halfPadding) {
                                deltaY = getScrollY() - halfPadding;
                            }
                        } else {
                            if (getScrollY() - deltaY > 0) {
                                deltaY = getScrollY();
                            }
                        }
                        int scrollY = getScrollY() - deltaY;
                        // HALF is clamped again to 0, so it can only be pulled down.
                        if (mode == DisplayMode.HALF && scrollY > 0) {
                            scrollY = 0;
                        }
                        setScrollY(scrollY);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    int deltaX = Math.abs(downX - (int) event.getRawX());
                    int deltaY = Math.abs(downY - (int) event.getRawY());

                    // A release within the slop is a tap. It clicks and consumes the event without
                    // any snap or fling.
                    if (deltaX < touchSlop && deltaY < touchSlop) {
                        performClick();
                        draggingX = false;
                        draggingY = false;
                        return true;
                    }
                    velocityTracker.computeCurrentVelocity(1000);
                    if (draggingY) {
                        float ySpeed = velocityTracker.getYVelocity();
                        // Release rules: within 32dp, snap back. Below 40% of the height, fling
                        // only when moving down faster than the threshold and past scaleSize(128).
                        // Beyond 40%, snap back only on a fast upward move. For example, H=2000,
                        // scroll -900 and speed 500 flings.
                        if (Math.abs(getScrollY()) < UiUtils.dip2px(getContext(), 32)) {
                            snapBackVertical();
                        } else if (Math.abs(getScrollY()) < getMeasuredHeight() * 0.4) {
                            if (ySpeed > flingThreshold && Math.abs(getScrollY()) > ViewUtils.scaleSize(128)) {
                                Logger.log("gyy:snapYForward:" + ySpeed);
                                flingVertical(ySpeed);
                            } else {
                                snapBackVertical();
                            }
                        } else if (ySpeed < -flingThreshold) {
                            snapBackVertical();
                        } else {
                            flingVertical(ySpeed);
                        }
                    } else if (draggingX) {
                        // A negative scrollX means the card was dragged right. The rules mirror
                        // the vertical ones, with the card's displacement direction taking the
                        // place of "down".
                        if (getScrollX() < 0) {
                            float xSpeed = velocityTracker.getXVelocity();
                            if (getScrollX() > -UiUtils.dip2px(getContext(), 32)) {
                                snapBackFromLeft();
                            } else if (getScrollX() > -getMeasuredWidth() * 0.4) {
                                if (xSpeed > flingThreshold) {
                                    flingOutLeft(xSpeed);
                                } else {
                                    snapBackFromLeft();
                                }
                            } else if (xSpeed < -flingThreshold) {
                                snapBackFromLeft();
                            } else {
                                flingOutLeft(xSpeed);
                            }
                        } else {
                            // Mirror case for scrollX ≥ 0: here a fast negative speed (leftward)
                            // is what flings out early.
                            float xSpeed = velocityTracker.getXVelocity();
                            if (getScrollX() < UiUtils.dip2px(getContext(), 32)) {
                                snapBackFromRight();
                            } else if (getScrollX() < getMeasuredWidth() * 0.4) {
                                if (xSpeed < -flingThreshold) {
                                    flingOutRight(xSpeed);
                                } else {
                                    snapBackFromRight();
                                }
                            } else {
                                if (xSpeed > flingThreshold) {
                                    snapBackFromRight();
                                } else {
                                    flingOutRight(xSpeed);
                                }
                            }
                        }
                    }
                    // Every release ends the drag, whatever action was chosen.
                    draggingX = false;
                    draggingY = false;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // A cancel only clears the flags and leaves the scroll and tilt where they
                    // are.
                    draggingX = false;
                    draggingY = false;
                    break;
            }
            // Consumes every event, so the rest of the gesture keeps arriving here.
            return true;

        }
    }

    @Override
    public void setScrollY(int scrollY) {
        super.setScrollY(scrollY);
        int height = getMeasuredHeight();
        // With no height yet, the scroll is applied but the dim is not updated, which also avoids
        // dividing by zero.
        if (height == 0) {
            return;
        }
        // The dim fades out by the time the card has moved half the height. With factor 1.5 the
        // interpolation is 1-(1-t)^3. For example, H=2000 and s=-500 give t=0.5, 0.875, and a
        // level of 31, which becomes 12 with dimAlpha 0.4.
        float ratio = Math.min(1, Math.abs(scrollY) * 2F / height);
        int backColor = (int) (255F - interpolator.getInterpolation(ratio) * 255F);
        setBackgroundColor(Color.argb((int) (backColor * dimAlpha), 0, 0, 0));
    }

    @Override
    public void setScrollX(int scrollX) {
        super.setScrollX(scrollX);
        int w = getMeasuredWidth();
        if (w == 0) {
            return;
        }
        // Same fade as setScrollY, measured against the width.
        float ratio = Math.min(1, Math.abs(scrollX) * 2F / w);
        int backColor = (int) (255F - interpolator.getInterpolation(ratio) * 255F);
        setBackgroundColor(Color.argb((int) (backColor * dimAlpha), 0, 0, 0));
    }

    private void snapBackVertical() {
        int height = getMeasuredHeight();
        if (height == 0) {
            return;
        }
        // Integer math makes the time proportional to the distance: a scroll of -300 on a height
        // of 2000 takes 150 ms.
        int duration = Math.abs(1000 * getScrollY() / height);
        verticalScroller.startScroll(0, getScrollY(), 0, -getScrollY(), duration);
        invalidate();
        postDelayed(new ActionCallback() {
            @Override
            public void execute() {
                self.notifyCollapsed();
            }
        }, duration + 10);
    }

    private void flingVertical(float ySpeed) {
        // Clamped to 0.5..1: speeds up to 1000 px/s keep the full time, and speeds of 2000 and up
        // halve it.
        float durationRatio = Math.max(0.5F, Math.min(1F, 1000F / Math.abs(ySpeed)));
        int height = getMeasuredHeight();
        if (height == 0) {
            return;
        }
        int targetY = -height;
        // For example, H=2000, scroll -800 and speed 3000 give ratio 0.5, 1200 px left,
        // 1000×1200/2000 = 600, and so 300 ms.
        int duration = (int) (1000 * Math.abs(targetY - getScrollY()) / height * durationRatio);
        verticalScroller.startScroll(0, getScrollY(), 0, targetY - getScrollY(), duration);
        invalidate();
        postDelayed(new ActionCallback() {
            @Override
            public void execute() {
                // Tears down directly after the scroll; this path does not set animating or
                // closing.
                self.finishClose();
            }
        }, duration + 10);
    }

    private void snapBackFromLeft() {
        // Rightward finger motion both makes scrollX negative and adds positive tilt, so rotation
        // is usually positive here. A tilt of 4° gives 170 ms.
        int duration = (int) (rotation * 30) + 50;
        // X returns scrollX to 0 while Y carries the tilt×1000 back to 0; computeScroll divides Y
        // by 1000 to get the tilt.
        horizontalScroller.startScroll(getScrollX(), (int) (rotation * 1000), -getScrollX(), -(int) (rotation * 1000), duration);
        invalidate();
        postDelayed(new ActionCallback() {
            @Override
            public void execute() {
                self.notifyCollapsed();
            }
        }, duration + 10);
    }

    private void flingOutLeft(float xSpeed) {
        Logger.log("gyy:velocity:" + xSpeed);
        float durationRatio = Math.max(0.5F, Math.min(1F, 1000F / Math.abs(xSpeed)));
        // For example, rotation 10 at speed 2000 gives (90-10)×40×0.5 = 1600 ms.
        int duration = (int) ((90 - (int) rotation) * 40 * durationRatio);
        // Targets scrollX of minus four widths and a final tilt of 30°, since the Y delta is 30
        // minus the current tilt.
        horizontalScroller.startScroll(getScrollX(), (int) (rotation * 1000), -getMeasuredWidth() * 4 - getScrollX(), (int) ((30 - rotation) * 1000), duration);
        invalidate();
        postDelayed(new ActionCallback() {
            @Override
            public void execute() {
                self.finishClose();
            }
        }, duration / 4 + 10);
    }

    private void snapBackFromRight() {
        // Mirror of snapBackFromLeft: the tilt here is usually negative, so it is negated to get a
        // positive time.
        int duration = (int) (-rotation * 30) + 50;
        horizontalScroller.startScroll(getScrollX(), (int) (rotation * 1000), -getScrollX(), -(int) (rotation * 1000), duration);
        invalidate();
        postDelayed(new ActionCallback() {
            @Override
            public void execute() {
                self.notifyCollapsed();
            }
        }, duration + 10);
    }

    private void flingOutRight(float xSpeed) {
        float durationRatio = Math.max(0.5F, Math.min(1F, 1000F / Math.abs(xSpeed)));
        // Simplifies to (90 + rotation)×40×ratio, which mirrors flingOutLeft for negative tilts.
        int duration = (int) (-(-90 - (int) rotation) * 40 * durationRatio);
        // Targets scrollX of plus four widths and a final tilt of -30°.
        horizontalScroller.startScroll(getScrollX(), (int) (rotation * 1000), getMeasuredWidth() * 4 - getScrollX(), (int) ((-30 - rotation) * 1000), duration);
        invalidate();
        postDelayed(new ActionCallback() {
            @Override
            public void execute() {
                self.finishClose();
            }
        }, duration / 4 + 10);
    }

    @Override
    public void computeScroll() {
        // Called during drawing after each invalidate. Both scrollers are advanced every frame,
        // and invalidate keeps frames coming until neither is running.
        boolean horizontalRunning = horizontalScroller.computeScrollOffset();
        boolean verticalRunning = verticalScroller.computeScrollOffset();
        if (horizontalRunning || verticalRunning) {
            if (horizontalRunning) {
                rotation = horizontalScroller.getCurrY() / 1000F;
                container.setRotation(rotation);
                // Goes through the overridden setter, so the dim follows the animation.
                setScrollX(horizontalScroller.getCurrX());
            }
            if (verticalRunning) {
                setScrollY(verticalScroller.getCurrY());
            }
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        // Takes the parent's sizes whatever the mode; the container gets the same specs, so it is
        // the same size as this view.
        container.measure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The container always sits at 0,0; all movement comes from this view's scroll plus the
        // container's rotation.
        UiUtils.layoutView(container, 0, 0);
    }

    /**
     * What a panel's owner hears. Owners override one name per event; each default hands on to the
     * other name of the same event.
     */
    public interface PanelListener {

        /** The user started dragging the panel away. */
        default void onDragStart() {
            onCancel();
        }

        default void onCancel() {
        }

        /** The panel closed and left the screen. */
        default void onFinish() {
        }

        /** The panel came to rest open (after opening, or after a drag that snapped back). */
        default void onCollapse() {
            onOpen();
        }

        default void onOpen() {
        }
    }

    /**
     * An inner class, so it reads and writes the outer view's mode, dimAlpha, closeButton and down
     * coordinates.
     */
    public class ContentContainer extends ViewGroup {

        private View contentView = null;

        public ContentContainer(Context context) {
            super(context);
            setBackgroundResource(R.drawable.slide_card_bg_dark);
            if (Build.VERSION.SDK_INT >= 21) {
                setElevation(UiUtils.dip2px(getContext(), 10));
            }

            // Assigned to the outer field and hidden until setContentView finds urlLoaded or
            // fromToast set.
            closeButton = new ImageView(getContext());
            closeButton.setImageResource(R.drawable.close_button);
            closeButton.setScaleType(ImageView.ScaleType.FIT_XY);
            closeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Always uses the current-panel close path, whatever the mode.
                    AppUiManager.getInstance().closeCurrentPanel();
                }
            });
            closeButton.setImageResource(R.drawable.close_button);
            closeButton.setVisibility(GONE);
        }


        public void setBackground(int color) {
            ViewUtils.applyCornerRadius(this, color, ViewUtils.dpToPx(16), true, true, false, false);
        }

        public View getContentView() {
            return contentView;
        }

        public void setContentView(View view) {
            // The dark card is restored on every call, so a background from earlier content does
            // not carry over.
            setBackgroundResource(R.drawable.slide_card_bg_dark);

            // A null view only clears the field; the mode and the children stay as they are.
            contentView = view;
            if (contentView != null) {
                if (contentView instanceof HalfScreenPanel) {
                    setBackgroundColor(Color.TRANSPARENT);
                    mode = DisplayMode.HALF;
                    dimAlpha = 0.4F;
                } else if (contentView instanceof BaseDialog) {
                    setBackgroundColor(Color.TRANSPARENT);

                    mode = DisplayMode.DIALOG;
                    dimAlpha = 0.4F;
                    if (((BaseDialog) contentView).hasCardMask()) {
                        dimAlpha = 0F;
                        // Replaces the outer click listener: a backdrop tap is passed to the first
                        // host child tagged "card_mask".
                        self.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                FeatureOverlayView host = AppUiManager.getInstance().container;
                                for (int i = 0; i < host.getChildCount(); i++) {
                                    View childView = host.getChildAt(i);
                                    if ("card_mask".equals(childView.getTag())) {
                                        childView.performClick();
                                        break;
                                    }
                                }
                            }
                        });
                    }
                } else if (contentView instanceof ToastPanel) {
                    setBackgroundColor(Color.TRANSPARENT);

                    if (((ToastPanel) contentView).centered) {
                        mode = DisplayMode.CENTER_TOAST;
                    } else {
                        mode = DisplayMode.TOAST;
                    }

                    dimAlpha = 0F;
                    // Both views stop being clickable, so a toast never closes from a backdrop
                    // tap.
                    self.setClickable(false);
                    setClickable(false);
                } else {
                    Drawable background = contentView.getBackground();
                    if (background instanceof ColorDrawable) {
                        // Content with an opaque black background gets the light card instead of
                        // the dark one.
                        if (((ColorDrawable) background).getColor() == Color.BLACK) {
                            setBackgroundResource(R.drawable.slide_card_bg_light);
                        }
                    }
                    mode = DisplayMode.FULL;
                    dimAlpha = 1.0F;
                }


                // A view with a parent cannot be added, so it is detached first; any error from
                // the old parent is ignored.
                if (contentView.getParent() != null) {
                    try {
                        ((ViewGroup) contentView.getParent()).removeView(contentView);
                    } catch (Exception e) {
                    }
                }
                addView(contentView);
                // Added after the content so it draws on top; callers must have emptied the
                // container first.
                addView(closeButton);

                if (fromToast || urlLoaded) {
                    closeButton.setVisibility(VISIBLE);
                }
            }
        }

        public void clearContent() {
        }

        public void setShapeColor(int color) {
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(color);
            int radius = ViewUtils.dpToPx(16);
            // The radii come in corner pairs ordered top-left, top-right, bottom-right,
            // bottom-left, so only the top corners are rounded.
            gradientDrawable.setCornerRadii(new float[]{radius, radius, radius, radius, 0, 0, 0, 0});
            setBackground(gradientDrawable);
        }

        public boolean isTouchInContent() {
            if (contentView instanceof HalfScreenPanel) {
                // For a half-screen panel, anything at or below its top padding counts as inside.
                return downY >= ((HalfScreenPanel) contentView).getTopPadding();
            }
            // Compares the last down point against the content's bounds with strict checks, so the
            // edges count as outside. This needs a content view to be set.
            return downX > contentView.getLeft() && downX < contentView.getRight()
                    && downY > contentView.getTop() && downY < contentView.getBottom();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int w = MeasureSpec.getSize(widthMeasureSpec);
            int h = MeasureSpec.getSize(heightMeasureSpec);

            if (contentView != null) {
                // Web content is made shorter by the status bar height. For example, h=2000 with
                // an 80 px bar gives 1920 exactly.
                int statusBarOffset = (contentView instanceof WebContainerView ? ViewUtils.getStatusBarHeight() : 0);
                int contentHeight = h - statusBarOffset;
                contentView.measure(widthMeasureSpec,
                        MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY));
                // The close button is sized only when there is content, the same condition
                // onLayout uses.
                UiUtils.measureExactly(closeButton, UiUtils.dip2px(getContext(), 36), UiUtils.dip2px(getContext(), 36));
            }

            setMeasuredDimension(w, h);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            if (contentView != null) {
                int statusBarOffset = (contentView instanceof WebContainerView ? ViewUtils.getStatusBarHeight() : 0);
                int contentLeft = (getMeasuredWidth() - contentView.getMeasuredWidth()) / 2;
                // Centers the content in the area below the status-bar offset, then shifts it down
                // by that offset.
                int contentTop = (getMeasuredHeight() - statusBarOffset - contentView.getMeasuredHeight()) / 2;
                contentTop += statusBarOffset;

                if (mode == DisplayMode.TOAST) {
                    // TOAST sits 96dp above the bottom, and CENTER_TOAST is centered in the full
                    // height with no offset.
                    contentTop = getMeasuredHeight() - contentView.getMeasuredHeight() - UiUtils.dip2px(getContext(), 96);
                } else if (mode == DisplayMode.CENTER_TOAST) {
                    contentTop = (getMeasuredHeight() - contentView.getMeasuredHeight()) / 2;
                }

                UiUtils.layoutView(contentView, contentLeft, contentTop);
                // The close button goes in the top-right corner, inset 8dp from the top and right.
                UiUtils.layoutView(closeButton, getMeasuredWidth() - UiUtils.dip2px(getContext(), 8) - closeButton.getMeasuredWidth(), UiUtils.dip2px(getContext(), 8));
            }
        }
    }
}
