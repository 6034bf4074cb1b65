package cn.fenbedex.corelib.core.utils;

import android.graphics.Path;
import android.graphics.RectF;

/**
 * Paths for rounding corners. The corner paths cover the part of an r x r square outside the
 * quarter circle, placed at (0, 0); callers offset them into the corner and clear them.
 */
public class PathUtils {
    public static Path createTopLeftCorner(float r) {
        Path path = new Path();
        path.moveTo(0, 0);
        path.lineTo(r, 0);
        path.arcTo(new RectF(0, 0, 2 * r, 2 * r), 270, -90);
        path.close();
        return path;
    }

    public static Path createTopRightCorner(float r) {
        Path path = new Path();
        path.moveTo(r, 0);
        path.lineTo(r, r);
        path.arcTo(new RectF(-r, 0, r, 2 * r), 0, -90);
        path.close();
        return path;
    }

    public static Path createBottomRightCorner(float r) {
        Path path = new Path();
        path.moveTo(r, r);
        path.lineTo(0, r);
        path.arcTo(new RectF(-r, -r, r, r), 90, -90);
        path.close();
        return path;
    }

    public static Path createBottomLeftCorner(float r) {
        Path path = new Path();
        path.moveTo(0, r);
        path.lineTo(0, 0);
        path.arcTo(new RectF(0, -r, 2 * r, r), 180, -90);
        path.close();
        return path;
    }

    /**
     * A width x height rectangle at (left, top) whose chosen corners are rounded with
     * {@code radius}; the others stay square.
     */
    public static Path createRoundedRect(float width, float height, float left, float top, float radius,
                                         boolean topLeft, boolean topRight, boolean bottomRight, boolean bottomLeft) {
        float r = Math.max(0, Math.min(radius, Math.min(width, height) / 2));
        float tl = topLeft ? r : 0;
        float tr = topRight ? r : 0;
        float br = bottomRight ? r : 0;
        float bl = bottomLeft ? r : 0;
        Path path = new Path();
        path.addRoundRect(new RectF(left, top, left + width, top + height),
                new float[]{tl, tl, tr, tr, br, br, bl, bl}, Path.Direction.CW);
        return path;
    }
}
