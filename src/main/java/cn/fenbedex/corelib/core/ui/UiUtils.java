package cn.fenbedex.corelib.core.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

/**
 * Measuring and placing child views by hand, and dp/px conversions. Views built in code call these
 * from onMeasure/onLayout: measure a child to a size, then lay it out at its measured size.
 */
public class UiUtils {
    private static float density;

    /** Caches the display density; conversions work without it (they read the context given). */
    public static void init(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    public static float getDensity(Context context) {
        if (context != null) {
            return context.getResources().getDisplayMetrics().density;
        }
        return density > 0 ? density : 1f;
    }

    /** dp to px, rounded to the nearest pixel (at least 1 px for a positive size). */
    public static int dpToPx(Context context, float dp) {
        float px = dp * getDensity(context);
        int rounded = Math.round(px);
        if (rounded == 0 && px > 0) {
            return 1;
        }
        return rounded;
    }

    public static int dip2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dipToPx(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int toPx(Context context, float dp) {
        return dpToPx(context, dp);
    }

    /** The horizontal padding of page content: 16 dp. */
    public static int getEdgePadding(Context context) {
        return dpToPx(context, 16);
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            return context.getResources().getDimensionPixelSize(id);
        }
        return dpToPx(context, 24);
    }

    public static int getActionBarHeight(Context context) {
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        try {
            int size = a.getDimensionPixelSize(0, 0);
            if (size > 0) {
                return size;
            }
        } finally {
            a.recycle();
        }
        return dpToPx(context, 56);
    }

    /** The view's top-left corner on the screen. */
    public static Point getLocationOnScreen(View view) {
        int[] xy = new int[2];
        view.getLocationOnScreen(xy);
        return new Point(xy[0], xy[1]);
    }

    /** Measures the view to exactly width x height. */
    public static void measureExactly(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(Math.max(0, width), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(Math.max(0, height), View.MeasureSpec.EXACTLY));
    }

    public static void measureExact(View view, int width, int height) {
        measureExactly(view, width, height);
    }

    /**
     * Measures the view to the given sizes; a size of 0 or less leaves that side free (the view
     * takes the size its content wants).
     */
    public static void measureView(View view, int width, int height) {
        view.measure(spec(width), spec(height));
    }

    private static int spec(int size) {
        if (size <= 0) {
            return View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }
        return View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
    }

    /** Measures the view exactly to the size (the size it is then laid out with). */
    public static void setSize(View view, int width, int height) {
        measureExactly(view, width, height);
    }

    /** Lays the view out with its top-left at (x, y) and its measured size. */
    public static void layoutAt(View view, int x, int y) {
        view.layout(x, y, x + view.getMeasuredWidth(), y + view.getMeasuredHeight());
    }

    public static void layoutView(View view, int x, int y) {
        layoutAt(view, x, y);
    }

    public static void moveTo(View view, int x, int y) {
        layoutAt(view, x, y);
    }

    /** Detaches the image from the view and recycles its bitmap. */
    public static void releaseImage(ImageView view) {
        if (view == null) {
            return;
        }
        Drawable drawable = view.getDrawable();
        view.setImageDrawable(null);
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }
}
