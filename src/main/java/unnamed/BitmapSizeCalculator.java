package unnamed;

import android.content.Context;

/**
 * Works out the size an image is shown at in a chat or card: at most maxWidth wide (smaller
 * images keep their own width, but not below minSide), the aspect ratio kept; a result taller
 * than maxHeight shows only its top maxHeight and is marked heightClipped, with the whole height
 * kept in fullHeight.
 */
public class BitmapSizeCalculator {
    protected final int maxWidth;
    protected final int maxHeight;
    protected final int minSide;

    public BitmapSizeCalculator(Context context) {
        this(context, 200, 300);
    }

    protected BitmapSizeCalculator(Context context, int maxWidthDp, int maxHeightDp) {
        this(Math.round(maxWidthDp * context.getResources().getDisplayMetrics().density),
                Math.round(maxHeightDp * context.getResources().getDisplayMetrics().density),
                Math.round(60 * context.getResources().getDisplayMetrics().density));
    }

    protected BitmapSizeCalculator(int maxWidth, int maxHeight, int minSide) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.minSide = minSide;
    }

    /**
     * width and height are the image's own pixels; unknown sizes (0 or less) give a
     * maxWidth x maxWidth * 3 / 4 box.
     */
    public SizeParam calculate(int width, int height) {
        SizeParam param = new SizeParam();
        if (width <= 0 || height <= 0) {
            param.width = maxWidth;
            param.fullHeight = maxWidth * 3 / 4;
        } else {
            int shownWidth = Math.max(minSide, Math.min(maxWidth, width));
            param.width = shownWidth;
            param.fullHeight = Math.max(1, Math.round((float) height * shownWidth / width));
        }
        param.heightClipped = param.fullHeight > maxHeight;
        param.displayHeight = param.heightClipped ? maxHeight : param.fullHeight;
        return param;
    }

    public String getKey() {
        return maxWidth + "x" + maxHeight + "_" + minSide;
    }

    public static class SizeParam {
        public int width;
        /** The height shown: fullHeight, or maxHeight when the image is clipped. */
        public int displayHeight;
        public int fullHeight;
        public boolean heightClipped;

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return displayHeight;
        }
    }
}
