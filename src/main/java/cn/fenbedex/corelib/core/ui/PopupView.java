package cn.fenbedex.corelib.core.ui;

import android.content.Context;
import android.view.ViewParent;

/**
 * A small floating view (a menu) shown by a {@link PopupContainer} next to a point. It reports item
 * clicks to its {@link PopMenuClickListener}; the container dismisses it when the user taps
 * outside or presses back.
 */
public class PopupView extends BaseViewGroup {
    /**
     * Told which item was clicked: its position and its id (or type). Implementations override
     * one of the two names.
     */
    public interface PopMenuClickListener {
        default void onPopMenuClick(int position, int id) {
            onItemClick(position, id);
        }

        default void onItemClick(int position, int id) {
            onPopMenuClick(position, id);
        }
    }

    protected PopMenuClickListener popMenuClickListener;

    public PopupView(Context context) {
        super(context);
    }

    public void setPopMenuClickListener(PopMenuClickListener listener) {
        this.popMenuClickListener = listener;
    }

    /** Hands the click to the listener and closes the popup. */
    protected void performItemClick(int position, int id) {
        PopMenuClickListener listener = popMenuClickListener;
        dismiss();
        if (listener != null) {
            listener.onPopMenuClick(position, id);
        }
    }

    /** Removes the popup from its container. */
    public void dismiss() {
        ViewParent parent = getParent();
        if (parent instanceof PopupContainer) {
            ((PopupContainer) parent).dismiss(this);
        }
    }

    /** Called by the container after the popup was added. */
    protected void onShow() {
        requestFocus();
    }

    /** Called by the container after the popup was removed. */
    protected void onDismiss() {
        clearFocus();
    }
}
