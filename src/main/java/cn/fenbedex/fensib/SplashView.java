/*
 * Full-screen splash layout: a center-cropped background image fills the view, and a logo is
 * centered horizontally near the bottom. The logo is chosen from the app_name string; only
 * "ppfirst" gets a logo image and size. Any other name leaves the logo empty, measured at zero
 * size. When the view is detached, the background image is released and set to null, and measure
 * and layout then skip it.
 */
package cn.fenbedex.fensib;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.fenbedex.corelib.core.Logger;
import cn.fenbedex.corelib.core.ui.UiUtils;

import unnamed.ViewUtils;

public class SplashView extends FrameLayout {

    private ImageView bgImageView;
    private ImageView logoImageView;

    private String splashType;
    private int bottomPadding;
    private int logoWidth;
    private int logoHeight;

    public SplashView(@NonNull Context context) {
        super(context);
        bgImageView = new ImageView(context);
        bgImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        bgImageView.setImageResource(R.drawable.bg_splash);
        addView(bgImageView);

        // A 56dp gap between the bottom of the logo and the bottom of the view.
        bottomPadding = ViewUtils.dpToPx(56);

        logoImageView = new ImageView(context);

        splashType = getResources().getString(R.string.app_name);
        applyType();

        addView(logoImageView);
    }

    private void applyType() {
        switch (splashType) {
            case "ppfirst":
                logoImageView.setImageResource(R.drawable.logo_ppfirst);
                logoWidth = ViewUtils.dpToPx(160);
                logoHeight = ViewUtils.dpToPx(30);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The drawable is cleared before releaseImage and the field is then set to null. The null
        // checks in onMeasure and onLayout guard against this.
        bgImageView.setImageResource(0);
        UiUtils.releaseImage(bgImageView);
        bgImageView = null;
        Logger.debug("dev", "remove splash");
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSizet = MeasureSpec.getSize(widthMeasureSpec);
        int heightSizet = MeasureSpec.getSize(heightMeasureSpec);

        if (bgImageView != null) {
            ViewUtils.measureExactly(bgImageView, widthSizet, heightSizet);
        }

        setMeasuredDimension(widthSizet, heightSizet);
        // The logo is measured exactly at logoWidth by logoHeight, which are both 0 for any name
        // other than "ppfirst".
        ViewUtils.measureExactly(logoImageView, logoWidth, logoHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (bgImageView != null) {
            ViewUtils.layoutAt(bgImageView, 0, 0);
        }


        // Example at density 3 on a 1080x1920 view: the logo is 480x90px, so left is (1080-480)/2
        // = 300 and top is 1920-168-90 = 1662.
        ViewUtils.layoutAt(logoImageView, (getMeasuredWidth() - logoImageView.getMeasuredWidth()) / 2, getMeasuredHeight() - bottomPadding - logoHeight);
    }
}
