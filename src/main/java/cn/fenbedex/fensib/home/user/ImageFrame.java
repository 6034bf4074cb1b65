/*
 * Wraps one ImageView in a frame that measures the image to the frame's own size and centers it,
 * then loads a remote image with rounded corners or shows a resource.
 */
package cn.fenbedex.fensib.home.user;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import unnamed.ImageLoadUtil;
import unnamed.ViewUtils;

public class ImageFrame extends FrameLayout {

    public ImageView image;

    public ImageFrame(@NonNull Context context) {
        super(context);

        // Turning off clipping here, and on the parent in onAttachedToWindow, lets the image draw
        // past the frame's bounds.
        setClipChildren(false);
        image = new ImageView(context);
        addView(image);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).setClipChildren(false);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpecRaw, int heightMeasureSpecRaw) {

        // The spec modes are ignored, so the frame takes the sizes carried by the specs, and the
        // image gets the same size.
        int widthSize = MeasureSpec.getSize(widthMeasureSpecRaw);
        int heightSize = MeasureSpec.getSize(heightMeasureSpecRaw);

        ViewUtils.measureExactly(image, widthSize, heightSize);
        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        ViewUtils.centerOn(image, this);
    }

    public void clearImage() {
        ImageLoadUtil.clearImage(image);
        this.image.setImageDrawable(null);
    }

    public void loadImage(String url, int size) {

        // The corner radius is a tenth of the size by integer division, so a size of 120 gives 12
        // and any size below 10 gives 0.
        int radius = size / 10;
        ViewUtils.loadImage(image, url, size, size, radius);
    }

    public void setImageResource(int resid) {
        this.image.setImageResource(resid);
    }
}
