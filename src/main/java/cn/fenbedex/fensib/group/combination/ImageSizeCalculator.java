/*
 * Turns a source image's pixel size and the available width into a display size in three cases:
 * narrow images keep their density-scaled natural size, very tall images take the full width at a
 * fixed height, and all others take the full width with a proportional height.
 */
package cn.fenbedex.fensib.group.combination;

import unnamed.ViewUtils;

/**
 * 根据服务器返回的图片尺寸、设备宽度，返回图片的显示尺寸
 */

public class ImageSizeCalculator {

    public static class SizeResult {
        public int width;
        public int height;
        public boolean fullWidth;
        public SizeResult(int width, int height, boolean fullWidth) {
            this.width = width;
            this.height = height;
            this.fullWidth = fullWidth;
        }
    }

    /**
     * 根据图片尺寸、设备有效宽度，返回所需要的图片展示尺寸
     * @param imgWidth    源图片宽度
     * @param imgHeight   源图片高度
     * @param screenWidth 设备有效宽度
     * @return 实际显示尺寸
     */
    public static SizeResult calculate(int imgWidth, int imgHeight, int screenWidth) {
        boolean fullWidth = false;
        int maxHeight = ViewUtils.dpToPxRounded(300);
        int w = screenWidth;
        int h = maxHeight;
        // A zero width returns an empty result before any scaling.
        if (w == 0) {
            return new SizeResult(0, 0, false);
        }
        // E.g. a 100×400 image at density 3 becomes 300×1200, and its height is capped at 900 px
        // (300dp).
        if (imgWidth < 200) {
            w = (int) (imgWidth * ViewUtils.getDensity());
            h = Math.min((int) (imgHeight * ViewUtils.getDensity()), maxHeight);
            return new SizeResult(w, h, false);
        } else if (imgWidth * 2.5 < imgHeight) {
            fullWidth = true;    //超长图，高度保持 maxHeight
        } else {
            // E.g. a 1000×500 image on a 1080 px width gets height 540, and this height is not
            // capped.
            h = imgHeight * screenWidth / imgWidth;
        }
        int minSize = ViewUtils.dpToPx(20);
        if (w < minSize && h < minSize) {
            float scale = Math.max(minSize / w, minSize / h);   //宽高都不足 20dp 时放大
            w *= scale;
            h *= scale;
        }
        return new SizeResult(w, h, fullWidth);
    }

}
