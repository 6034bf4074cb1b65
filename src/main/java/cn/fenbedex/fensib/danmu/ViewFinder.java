package cn.fenbedex.fensib.danmu;

import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Finds views in a view tree by class, and places of views relative to one another.
 */
public class ViewFinder {

    /** Every view under root (root included) that is an instance of type, in tree order. */
    public static ArrayList<View> findChildren(View root, Class<?> type) {
        ArrayList<View> found = new ArrayList<>();
        collect(root, type, found);
        return found;
    }

    public static ArrayList<View> findViewsOfType(View root, Class<?> type) {
        return findChildren(root, type);
    }

    public static ArrayList<View> findAll(View root, Class<?> type) {
        return findChildren(root, type);
    }

    /** The first view under root of this type, or null. */
    public static View findFirst(View root, Class<?> type) {
        ArrayList<View> found = findChildren(root, type);
        return found.isEmpty() ? null : found.get(0);
    }

    private static void collect(View view, Class<?> type, ArrayList<View> found) {
        if (view == null) {
            return;
        }
        if (type.isInstance(view)) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), type, found);
            }
        }
    }

    /** The nearest parent of view that is of this type, or null. */
    public static View findAncestor(View view, Class<?> type) {
        ViewParent parent = view == null ? null : view.getParent();
        while (parent != null) {
            if (type.isInstance(parent)) {
                return (View) parent;
            }
            parent = parent.getParent();
        }
        return null;
    }

    /** Where view's top-left corner lies inside ancestor, in pixels. */
    public static Point getLocationIn(View ancestor, View view) {
        int[] outer = new int[2];
        int[] inner = new int[2];
        if (ancestor != null) {
            ancestor.getLocationInWindow(outer);
        }
        view.getLocationInWindow(inner);
        return new Point(inner[0] - outer[0], inner[1] - outer[1]);
    }

    public static Point getRelativePosition(View ancestor, View view) {
        return getLocationIn(ancestor, view);
    }

    /** Colours a danmu's text for its foreground style (0 light, 1 dark). */
    public static void applyForegroundStyle(TextView textView, int style) {
        textView.setTextColor(DanmuBaseView.textColorOf(style));
        textView.setHintTextColor(DanmuBaseView.textColorOf(style) & 0x66ffffff);
    }
}
