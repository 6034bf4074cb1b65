package cn.fenbedex.corelib.core.ui;

import android.content.Context;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

/**
 * A full-screen layer for {@link PopupView}s. Each popup is placed with its top edge at the
 * anchor point (screen coordinates) and centred on it horizontally, kept inside the layer minus the
 * insets of its {@link Params}; without an anchor it is centred. While a popup shows, a tap outside
 * it closes it (and is not passed on); with none showing the layer lets every touch through.
 */
public class PopupContainer extends ViewGroup {
    /** Insets of the area popups may cover, e.g. the status bar height at the top. */
    public static class Params {
        public final int left;
        public final int right;
        public final int top;
        public final int bottom;

        public Params(int left, int right, int top, int bottom) {
            this.left = left;
            this.right = right;
            this.top = top;
            this.bottom = bottom;
        }
    }

    private final Params params;
    private final HashMap<View, Point> anchors = new HashMap<>();

    public PopupContainer(Context context, Params params) {
        super(context);
        this.params = params == null ? new Params(0, 0, 0, 0) : params;
    }

    public void show(PopupView view, Point anchor) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        anchors.put(view, anchor == null ? null : new Point(anchor));
        addView(view);
        view.onShow();
    }

    public void dismiss(PopupView view) {
        if (view.getParent() != this) {
            return;
        }
        anchors.remove(view);
        removeView(view);
        view.onDismiss();
    }

    public void dismissAll() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child instanceof PopupView) {
                dismiss((PopupView) child);
            } else {
                removeViewAt(i);
            }
        }
    }

    public boolean hasPopup() {
        return getChildCount() > 0;
    }

    /** Back closes the top-most popup; false when none is showing. */
    public boolean handleBack() {
        int count = getChildCount();
        if (count == 0) {
            return false;
        }
        View top = getChildAt(count - 1);
        if (top instanceof PopupView) {
            dismiss((PopupView) top);
        } else {
            removeView(top);
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int availW = Math.max(0, width - params.left - params.right);
        int availH = Math.max(0, height - params.top - params.bottom);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(availW, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(availH, MeasureSpec.AT_MOST));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        int[] origin = new int[2];
        getLocationOnScreen(origin);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            Point anchor = anchors.get(child);
            int x;
            int y;
            if (anchor == null) {
                x = params.left + (width - params.left - params.right - w) / 2;
                y = params.top + (height - params.top - params.bottom - h) / 2;
            } else {
                x = anchor.x - origin[0] - w / 2;
                y = anchor.y - origin[1];
            }
            x = Math.max(params.left, Math.min(x, width - params.right - w));
            y = Math.max(params.top, Math.min(y, height - params.bottom - h));
            child.layout(x, y, x + w, y + h);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (getChildCount() == 0) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && !hitsChild(ev.getX(), ev.getY())) {
            dismissAll();
            return true;
        }
        super.dispatchTouchEvent(ev);
        return true;
    }

    private boolean hitsChild(float x, float y) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                return true;
            }
        }
        return false;
    }
}
