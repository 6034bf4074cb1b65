/*
 * Static view helpers over a shared Context and DisplayMetrics that init sets; init must run
 * before any conversion, screen-size, resource or status-bar call. They cover dp, px and sp
 * conversion, with many aliases routing to dpToPx. They also measure exactly, lay out at measured
 * size, center a child in or over a parent, and build rounded or gradient GradientDrawable
 * backgrounds. Glide loads get a RoundShapeTransformation configured per corner. Status bar height
 * is computed once and cached.
 */
package unnamed;

import com.bumptech.glide.request.RequestOptions;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.WaApplication;

public class ViewUtils {

    public static Context context;
    public static DisplayMetrics displayMetrics;

    /**
     * -1 means not computed yet. Any value 0 or above is returned directly.
     */
    private static int statusBarHeightCache = -1;

    public static void init(final Context context) {
        ViewUtils.context = context;
        displayMetrics = ViewUtils.context.getResources().getDisplayMetrics();
    }

    /**
     * Returns the same view, detached first when its parent is a ViewGroup. Null in gives null
     * out.
     */
    public static View removeFromParent(View view) {
        if (view != null) {
            View parent = (View) view.getParent();
            if (parent != null && parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(view);
            }
        }
        return view;
    }

    /**
     * Top edge in screen coordinates, including any status bar above the window.
     */
    public static int getScreenY(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location[1];
    }

    public static int getScreenWidth() {
        return displayMetrics.widthPixels;
    }

    public static int getScreenHeight() {
        return displayMetrics.heightPixels;
    }

    public static float getDensity() {
        return displayMetrics.density;
    }

    public static final int centerOffset(int len1, int len2) {
        // The shift halves toward negative infinity, so (100-40)>>1 is 30, but (40-45)>>1 is -3
        // where /2 would give -2.
        return (len1 - len2) >> 1;
    }

    public static int dpToPx(int dp) {
        // Rounds to nearest: 3dp at density 2.75 is 8.25, which gives 8px.
        return Math.round(((float) dp) * displayMetrics.density);
    }

    public static int dpToPxRounded(int dp) {
        return dpToPx(dp);
    }

    public static int pxToDp(int px) {
        // 10px at density 3 is 3.33, which gives 3dp.
        float dp = px / displayMetrics.density;
        return Math.round(dp);
    }

    public static int dpToPx(float dp) {
        return Math.round(dp * displayMetrics.density);
    }

    public static final int getVerticalCenterOffset(View parent, View child) {
        // The parent's top plus half the spare height, in the parent's own container coordinates.
        // Top 100 with heights 60 and 20 gives 120.
        return parent.getTop() + (parent.getMeasuredHeight() - child.getMeasuredHeight()) / 2;
    }

    public static final void centerInParent(View view) {
        if (view.getParent() == null) {
            return;
        }

        View parent = (View) view.getParent();
        // Offsets are relative to the parent, since layout takes parent-relative coordinates. Both
        // views must already be measured.
        layoutAt(view, (parent.getMeasuredWidth() - view.getMeasuredWidth()) / 2,
                (parent.getMeasuredHeight() - view.getMeasuredHeight()) / 2);
    }

    public static void setSquareSize(View v, int size) {
        measureExactly(v, size, size);
    }

    public static void measureExactly(View v, int width, int height) {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
        v.measure(widthSpec, heightSpec);
    }

    public static void measureExactWidth(View v, int width) {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        // UNSPECIFIED lets the view pick its own height; the 0 size is ignored.
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        v.measure(widthSpec, heightSpec);
    }

    public static void measureExactHeight(View v, int height) {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
        v.measure(widthSpec, heightSpec);
    }

    public static void layoutAt(View view, int left, int top) {
        // Uses the measured size, so measure must come first.
        view.layout(left, top, left + view.getMeasuredWidth(), top + view.getMeasuredHeight());
    }

    public static int getStatusBarHeight() {
        // Returns 0 without touching the cache, so the check repeats on every call.
        if (!StatusBarUtils.hasStatusBar()) {
            return 0;
        }

        if (statusBarHeightCache >= 0) {
            return statusBarHeightCache;
        }

        int result = 0;
        // getIdentifier returns 0 when the platform dimen is not found, which leaves result at 0.
        final int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }

        if (result > 0) {
            statusBarHeightCache = result;
        } else {
            // Falls back to 18dp, e.g. 54px at density 3. The fallback is cached too, so the
            // lookup runs only once.
            statusBarHeightCache = ViewUtils.dpToPx(18);
        }

        return statusBarHeightCache;
    }

    public static int getActionBarHeight() {
        return dpToPx(43);
    }

    public static int getDimensionPixelSize(int id) {
        return context.getResources().getDimensionPixelSize(id);
    }

    public static int getColorCompat(int id) {
        // Resources.getColor(int, Theme) exists only from API 23. Older devices use the
        // one-argument form.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            return context.getResources().getColor(id, null);
        }
        //noinspection deprecation
        return context.getResources().getColor(id);
    }

    public static int getThemeColor() {
        return getColorCompat(R.color.wa_theme_color);
    }


    public static boolean isTouchInside(MotionEvent event, View view) {
        if (view == null) {
            return false;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // The on-screen location is already the view's frame, so its own scroll is not applied.
        int top = location[1];
        int bottom = top + view.getMeasuredHeight();

        int left = location[0];
        int right = left + view.getMeasuredWidth();

        int y = (int) event.getRawY();
        int x = (int) event.getRawX();

        // Strict comparisons put edge points outside. For a 50px-tall view at screen y 100, y 100
        // and 150 miss and 101 hits.
        return y > top && y < bottom && x > left && x < right;
    }

    public static String getString(int id) {
        return context.getResources().getString(id);
    }

    public static int getDefaultPadding() {
        return dpToPx(16);
    }

    public static int dp(int dp) {
        return dpToPx(dp);
    }

    public static int dp(float dp) {
        return dpToPx(dp);
    }

    public static int toPx(int dp) {
        return dpToPx(dp);
    }

    public static int toPixel(int dp) {
        return dpToPx(dp);
    }

    public static int dpFloatToPx(float dp) {
        return dpToPx(dp);
    }

    public static int fractionDpToPx(float dp) {
        return dpToPx(dp);
    }

    /** Scaled pixels: sp follows the user's font size. */
    public static int sp(int sp) {
        // 14sp at scaledDensity 3.3 is 46.2, which gives 46px.
        return Math.round(sp * displayMetrics.scaledDensity);
    }

    /** dp for a design 375 dp wide, scaled to the screen's width. */
    public static int scaledDp(int dp) {
        float screenDp = displayMetrics.widthPixels / displayMetrics.density;
        // dpToPx rounds before scaling. On a 1080px screen at density 2.625 (411.43dp), 10dp gives
        // 26px, then 26 × 411.43 / 375 = 28.5, which gives 29.
        return Math.round(dpToPx(dp) * screenDp / 375f);
    }

    public static int scaleSize(int dp) {
        return scaledDp(dp);
    }

    public static int getColor(int id) {
        return getColorCompat(id);
    }

    /** The page's side margin. */
    public static int getMargin() {
        return getDefaultPadding();
    }

    public static int getHorizontalMargin() {
        return getDefaultPadding();
    }

    public static int getTitleBarHeight() {
        return getActionBarHeight();
    }

    /** Measures at the width and, when height is above 0, at that height; 0 lets the view choose. */
    public static void measureView(View v, int width, int height) {
        if (height > 0) {
            measureExactly(v, width, height);
        } else {
            // Zero or negative height falls through to a width-only measure.
            measureExactWidth(v, width);
        }
    }

    public static void measure(View v, int width, int height) {
        measureView(v, width, height);
    }

    public static void measureSquare(View v, int size) {
        setSquareSize(v, size);
    }

    public static void layout(View view, int left, int top) {
        layoutAt(view, left, top);
    }

    public static void layoutView(View view, int left, int top) {
        layoutAt(view, left, top);
    }

    public static void layoutCenter(View view) {
        centerInParent(view);
    }

    public static void layoutCenterHorizontal(View child, View parent, int top) {
        alignHorizontally(child, parent, top);
    }

    public static void layoutCenterVertical(View child, View parent, int left) {
        alignVertically(child, parent, left);
    }


    public static void alignVertically(View child, View parent, int leftPadding) {
        // When child is a direct child of parent, y is parent-relative. Otherwise the two are
        // treated as siblings and parent's top is added. x is leftPadding as given in both cases.
        // Parent 100 tall at top 40 with a 20-tall child gives 40, or 80 as siblings.
        int parentOffsetY = (parent.getMeasuredHeight() - child.getMeasuredHeight()) / 2;

        int offsetX = leftPadding;
        int offsetY = parentOffsetY + parent.getTop();
        if (child.getParent() == parent) {
            offsetY = parentOffsetY;
        }

        layoutAt(child, offsetX, offsetY);
    }

    public static void alignHorizontally(View child, View parent, int topOffset) {
        // Mirror of alignVertically on the x axis. Parent's left is added only when child is not
        // parent's direct child, and y is topOffset as given.
        int parentOffsetX = (parent.getMeasuredWidth() - child.getMeasuredWidth()) / 2;

        int offsetX = parentOffsetX + parent.getLeft();
        int offsetY = topOffset;
        if (child.getParent() == parent) {
            offsetX = parentOffsetX;
        }

        layoutAt(child, offsetX, offsetY);
    }


    public static void centerOn(View child, View parent) {
        // Centers on both axes. Parent's left and top are added only when child is not its direct
        // child.
        int parentOffsetX = (parent.getMeasuredWidth() - child.getMeasuredWidth()) / 2;
        int parentOffsetY = (parent.getMeasuredHeight() - child.getMeasuredHeight()) / 2;

        int offsetX = parent.getLeft();
        int offsetY = parent.getTop();
        if (child.getParent() == parent) {
            offsetX = 0;
            offsetY = 0;
        }

        layoutAt(child, parentOffsetX + offsetX, parentOffsetY + offsetY);
    }

    public static void measureDp(View v, int width, int height) {
        v.measure(dpToPx(width), dpToPx(height));
    }

    public static void measureSquareDp(View v, int size) {
        measureExactDp(v, size, size);
    }

    public static void measureExactDp(View v, int width, int height) {
        // Converts each dp value to px and measures at exactly that size.
        v.measure(View.MeasureSpec.makeMeasureSpec(dpToPx(width), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(dpToPx(height), View.MeasureSpec.EXACTLY));
    }

    public static int getSpecSize(int measureSpec) {
        // Takes the size part of a MeasureSpec and converts it to dp: 300px at density 3 gives
        // 100.
        return Math.round(View.MeasureSpec.getSize(measureSpec) / displayMetrics.density);
    }

    public static void loadImage(final ImageView imageView, String url, int width, int height, int roundRadius) {
        // Rounds all four corners.
        loadImage(imageView, url, width, height, roundRadius, true, true, true, true);
    }

    public static void loadImage(final ImageView imageView, String url, int width, int height, int roundRadius,
                                 boolean leftTop, boolean rightTop, boolean rightBottom, boolean leftBottom) {
        if (imageView == null) {
            return;
        }

        // When ClickGuard.isFastClick reports true, no load starts. Unlike the ImageLoadUtil
        // helpers, the view is not cleared first.
        if (ClickGuard.isFastClick(imageView.getContext())) {
            return;
        }

        // sizeMultiplier 0.8 decodes at 80% of the target size, and DATA caches the source bytes.
        ImageLoader.with(imageView.getContext()).load(url).apply(new RequestOptions()
                .sizeMultiplier(0.8f).diskCacheStrategy(DiskCacheStrategy.DATA)
                .transform(createTransformation(width, height, roundRadius, leftTop, rightTop, rightBottom, leftBottom)))
                .into(imageView);
    }

    public static void loadImageRes(final ImageView imageView, int resId, int width, int height, int roundRadius) {
        loadImageRes(imageView, resId, width, height, roundRadius, true, true, true, true);
    }

    public static void loadImageRes(final ImageView imageView, int resId, int width, int height, int roundRadius,
                                    boolean leftTop, boolean rightTop, boolean rightBottom, boolean leftBottom) {
        if (imageView == null) {
            return;
        }

        if (ClickGuard.isFastClick(imageView.getContext())) return;

        ImageLoader.with(imageView.getContext())
                .load(resId)
                .apply(new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .transform(createTransformation(width, height, roundRadius, leftTop, rightTop, rightBottom, leftBottom)))
                .into(imageView);
    }

    public static void loadRoundedImage(ImageView imageView, String url, int width, int height, int roundRadius,
                                        boolean leftTop, boolean rightTop, boolean rightBottom, boolean leftBottom) {
        loadImage(imageView, url, width, height, roundRadius, leftTop, rightTop, rightBottom, leftBottom);
    }

    public static void loadRoundedGifImage(ImageView imageView, String url, int width, int height, int roundRadius,
                                           boolean leftTop, boolean rightTop, boolean rightBottom, boolean leftBottom) {
        loadGifImage(imageView, url, width, height, roundRadius, leftTop, rightTop, rightBottom, leftBottom);
    }

    public static void loadGifImage(final ImageView imageView, String url, int width, int height, int roundRadius) {
        // Routes to loadImage with all corners rounded, not to the nine-argument loadGifImage.
        loadImage(imageView, url, width, height, roundRadius, true, true, true, true);
    }

    public static void loadGifImage(final ImageView imageView, String url, int width, int height, int roundRadius,
                                    boolean leftTop, boolean rightTop, boolean rightBottom, boolean leftBottom) {
        if (imageView == null) {
            return;
        }

        if (ClickGuard.isFastClick(imageView.getContext())) {
            return;
        }

        // asBitmap decodes a single still bitmap, so an animated GIF shows only one frame.
        ImageLoader
                .with(imageView.getContext())
                .asBitmap()
                .load(url)
                .apply(new RequestOptions()
                        .sizeMultiplier(0.7f).diskCacheStrategy(DiskCacheStrategy.DATA)
                        .transform(createTransformation(width, height, roundRadius, leftTop, rightTop, rightBottom, leftBottom)))
                .into(imageView);

    }


    @NonNull
    private static BaseTransformation createTransformation(int width, int height, int roundRadius,
                                                           boolean leftTop, boolean rightTop, boolean rightBottom, boolean leftBottom) {
        RoundShapeTransformation.Config config = new RoundShapeTransformation.Config();
        config.radius = roundRadius;
        config.height = height;
        config.width = width;
        config.topLeft = leftTop;
        config.topRight = rightTop;
        config.bottomRight = rightBottom;
        config.bottomLeft = leftBottom;

        return new RoundShapeTransformation(WaApplication.appContext, config);
    }


    public static void setRoundCorners(View view, int backgroundColor, int roundRadius) {
        applyCornerRadius(view, backgroundColor, roundRadius, true, true, true, true);
    }

    public static void applyCornerRadius(View view, int backgroundColor, int roundRadius,
                                         boolean leftTop, boolean rightTop, boolean rightBottom, boolean leftBottom) {
        GradientDrawable drawable = new GradientDrawable();
        // GradientDrawable takes eight values as x/y pairs in the order top-left, top-right,
        // bottom-right, bottom-left, and each enabled corner sets both. With radius 12 and only
        // leftTop, the array is {12,12,0,0,0,0,0,0}.
        float[] radius = new float[]{0, 0, 0, 0, 0, 0, 0, 0};

        if (leftTop) {
            radius[1] = radius[0] = roundRadius;
        }
        if (rightTop) {
            radius[3] = radius[2] = roundRadius;
        }
        if (rightBottom) {
            radius[5] = radius[4] = roundRadius;
        }
        if (leftBottom) {
            radius[7] = radius[6] = roundRadius;
        }

        drawable.setCornerRadii(radius);
        drawable.setColor(backgroundColor);
        // Replaces any background the view already had.
        view.setBackground(drawable);
    }

    public static void setRoundedBackground(View view, int backgroundColor, int roundRadius) {
        setRoundedBackgroundWithStroke(view, backgroundColor, roundRadius, true, true, true, true);
    }

    public static void setRoundedBackgroundWithStroke(View view, int backgroundColor, int roundRadius,
                                                      boolean leftTop, boolean rightTop, boolean rightBottom, boolean leftBottom) {
        GradientDrawable drawable = new GradientDrawable();

        float[] radius = new float[]{0, 0, 0, 0, 0, 0, 0, 0};

        if (leftTop) {
            radius[1] = radius[0] = roundRadius;
        }
        if (rightTop) {
            radius[3] = radius[2] = roundRadius;
        }
        if (rightBottom) {
            radius[5] = radius[4] = roundRadius;
        }
        if (leftBottom) {
            radius[7] = radius[6] = roundRadius;
        }

        drawable.setCornerRadii(radius);
        drawable.setStroke(dpToPxRounded(1), backgroundColor);
        view.setBackground(drawable);
    }


    public static Drawable createRoundedDrawable(int radius, int solidColor) {
        GradientDrawable gd = new GradientDrawable();
        // One radius for all four corners.
        gd.setCornerRadius(radius);
        gd.setColor(solidColor);
        return gd;
    }

    public static Drawable createGradientDrawable(int radius, int colorStart, int colorEnd) {
        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(radius);
        // Blends from colorStart at the left to colorEnd at the right.
        gd.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
        gd.setColors(new int[]{colorStart, colorEnd});
        return gd;
    }


    public static void hide(View... views) {
        for (View v : views) {
            // GONE also removes the view from layout, unlike INVISIBLE.
            v.setVisibility(View.GONE);
        }
    }

    public static void show(View... views) {
        for (View v : views) {
            v.setVisibility(View.VISIBLE);
        }
    }
}
