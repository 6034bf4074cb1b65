package unnamed;

import android.view.MotionEvent;
import android.view.View;

/**
 * How a page on the page stack (or a panel attached through AppUiManager.attachView) takes part in
 * going back: the stack asks the top page first whether it handles back itself, and only when it
 * does not is the page itself closed. The page also hears when it is shown and when it is gone.
 *
 * Pages implement these under several names (onShow or onShown, onHide or onRemoved or onClosed
 * ...). Each default hands on to the next name of the same event, so the one a page overrides is
 * reached whichever name the stack calls; an event nobody overrides ends in a no-op.
 */
public class BackPressHandler {

    /**
     * Hands a back press to the page's callback. True when the callback took it: a locked page
     * swallows it (and hears onBackCancelled), a page that can go back goes back one step. False
     * means the caller closes the page (or hands back on to the layer below).
     */
    public static boolean handleBack(Callback callback) {
        if (callback == null) {
            return false;
        }
        if (callback.isLocked()) {
            callback.onBackCancelled();
            return true;
        }
        if (callback.canGoBack()) {
            callback.goBack();
            return true;
        }
        return false;
    }

    public interface Callback extends SlidePanelLayout.PanelListener {

        // ---- shown ----

        default void onPush() {
            onShow();
        }

        default void onShow() {
            onShown();
        }

        default void onShown() {
            onSelected();
        }

        default void onSelected() {
        }

        // ---- gone ----

        default void onPop() {
            onHide();
        }

        default void onHide() {
            onRemoved();
        }

        default void onRemoved() {
            onViewRemoved();
        }

        default void onViewRemoved() {
            onClosed();
        }

        default void onClosed() {
            onClose();
        }

        default void onClose() {
            onDismiss();
        }

        default void onDismiss() {
            onDismissed();
        }

        default void onDismissed() {
            onViewClosed();
        }

        default void onViewClosed() {
        }

        // ---- back ----

        /** True when the page handles this back press itself (then goBack runs). */
        default boolean canGoBack() {
            return interceptBack();
        }

        default boolean interceptBack() {
            return interceptsBackPress();
        }

        default boolean interceptsBackPress() {
            return false;
        }

        default void goBack() {
            onBackPressed();
        }

        default void onBackPressed() {
        }

        /** True while back must do nothing at all. */
        default boolean isLocked() {
            return isBackDisabled();
        }

        default boolean isBackDisabled() {
            return !canClose();
        }

        default boolean canClose() {
            return true;
        }

        /** A back press was swallowed because the page is locked. */
        default void onBackCancelled() {
        }

        // ---- touches on the page while it can be dragged away ----

        /** True when the page keeps the touch for itself, so the drag-back gesture does not start. */
        default boolean onTouch(boolean dragging, MotionEvent event, View view) {
            return interceptGesture(dragging, event, view);
        }

        default boolean interceptGesture(boolean dragging, MotionEvent event, View view) {
            return onOutsideTouch(dragging, event, view);
        }

        default boolean onOutsideTouch(boolean dragging, MotionEvent event, View view) {
            return onIntercept(dragging, event, view);
        }

        default boolean onIntercept(boolean dragging, MotionEvent event, View view) {
            return onBackPressed(dragging, event, view);
        }

        default boolean onBackPressed(boolean dragging, MotionEvent event, View view) {
            return false;
        }

        // ---- as the listener of a slide panel (AppUiManager.attachView) ----

        @Override
        default void onDragStart() {
        }

        /** The panel closed and left the screen. */
        @Override
        default void onFinish() {
            onPop();
        }

        /** The panel came to rest open: the page is shown. */
        @Override
        default void onCollapse() {
            onShow();
        }
    }

    /** A page callback for pages shown through AppUiManager.showViewWithListener. */
    public interface Listener extends Callback {
    }

    public interface OnDismissListener extends Listener {
    }

    public interface CloseListener extends Listener {
    }

    public interface BackPressOption extends Listener {
    }

    /** The plain page option: closes on back, overridable for any event. */
    public static class CollectionSourceOption implements BackPressOption, OnDismissListener, CloseListener {
    }
}
