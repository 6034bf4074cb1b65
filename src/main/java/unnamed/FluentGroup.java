package unnamed;

import android.view.View;

import java.util.ArrayList;

/**
 * Views that are measured and placed together: each size or position call applies to all of them
 * (an image button and the label drawn on it, say).
 */
public class FluentGroup {

    private final ArrayList<View> views = new ArrayList<>();

    public FluentGroup(View first) {
        views.add(first);
    }

    public FluentGroup group(View view) {
        views.add(view);
        return this;
    }

    public void measureSquare(int dimPx) {
        measureExactly(dimPx, dimPx);
    }

    public void measureExactly(int widthPx, int heightPx) {
        for (View view : views) {
            ViewUtils.measureExactly(view, widthPx, heightPx);
        }
    }

    public void layoutAt(int left, int top) {
        for (View view : views) {
            ViewUtils.layoutAt(view, left, top);
        }
    }
}
