package cn.fenbedex.fensib.danmu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.fenbedex.fensib.AppConfig;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Places danmu bubbles on a container: one bubble per position of each danmu, at its fractions of
 * the container's size (or its pixel place when no fraction is given). A new layout replaces the
 * bubbles the container showed before.
 */
public class DanmuLayout {

    private static final Object DANMU_TAG = new Object();
    private static DanmuLayout instance;

    public static synchronized DanmuLayout getInstance() {
        if (instance == null) {
            instance = new DanmuLayout();
        }
        return instance;
    }

    /** Shows these danmus on the container whatever the danmu switch says (the guide pages). */
    public static void show(ViewGroup container, ArrayList<DanmuItem> items) {
        getInstance().place(container, items);
    }

    /** Reads the bubble corner of a "corner" position into the danmu. */
    public static void applyCorner(DanmuItem item, JSONObject position) {
        item.cornerXRatio = (float) position.optDouble("x_ratio");
        item.cornerYRatio = (float) position.optDouble("y_ratio");
    }

    /** Shows the post's danmus on its card while the user has danmus switched on. */
    public void layoutDanmus(ViewGroup container, ArrayList<DanmuItem> items) {
        if (!AppConfig.isDanmuOn()) {
            removeDanmus(container);
            return;
        }
        place(container, items);
    }

    /** Takes every bubble this layout put on the container away. */
    public void removeDanmus(ViewGroup container) {
        for (int i = container.getChildCount() - 1; i >= 0; i--) {
            View child = container.getChildAt(i);
            if (child.getTag() == DANMU_TAG) {
                container.removeViewAt(i);
            }
        }
    }

    private void place(ViewGroup container, ArrayList<DanmuItem> items) {
        removeDanmus(container);
        if (items == null) {
            return;
        }
        int width = container.getWidth();
        int height = container.getHeight();
        for (DanmuItem item : items) {
            if (item == null || item.positions == null) {
                continue;
            }
            for (DanmuPosition position : item.positions) {
                DanmuBaseView view = new DanmuBaseView(container.getContext(), true);
                view.setTag(DANMU_TAG);
                view.setText(item.text);
                view.setForegroundStyle(item.foreground);
                view.setBubbleColor(item.background);
                float x = Float.isNaN(position.xRatio) ? position.x : position.xRatio * width;
                float y = Float.isNaN(position.yRatio) ? position.y : position.yRatio * height;
                view.setTranslationX(x);
                view.setTranslationY(y);
                container.addView(view, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                view.appear();
            }
        }
    }
}
