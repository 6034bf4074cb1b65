/*
 * An ImageView that loads a URL into itself as a circle-cropped image and holds border paint
 * state. The stroke width is fixed at construction from a size type, while border colour and
 * visibility can be changed later, each change requesting a redraw. When attached, it lets its
 * parent draw children past their bounds.
 */
package cn.fenbedex.fensib.home.user.fansgroup;

import com.bumptech.glide.request.RequestOptions;
import unnamed.ImageLoader;
import unnamed.DiskCacheStrategy;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.fenbedex.corelib.core.utils.ColorUtils;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.WaApplication;

import unnamed.CircleCropTransformation;
import unnamed.ClickGuard;
import unnamed.ViewUtils;

public class BorderedImageView extends ImageView {
    private Paint borderPaint;
    private Paint outerPaint;
    private float strokeWidth;
    int strokeColor = 0xFF117BFD;
    private boolean showBorder = true;

    public BorderedImageView(Context context) {
        this(context, 1);
    }

    public BorderedImageView(Context context, int type) {
        super(context);

        // Types 0, 1 and 2 give 1dp, 1.5dp and 2dp strokes. Any other value falls back to the
        // 1.5dp of type 1, which is also what the one-argument constructor passes.
        switch (type) {
            case 0:
                strokeWidth = ViewUtils.dpToPx(1);
                break;
            case 1:
                strokeWidth = ViewUtils.dpToPx(1.5f);
                break;
            case 2:
                strokeWidth = ViewUtils.dpToPx(2);
                break;
            default:
                strokeWidth = ViewUtils.dpToPx(1.5f);
                break;
        }

        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(strokeWidth);
        borderPaint.setColor(strokeColor);

        outerPaint = new Paint();
        outerPaint.setAntiAlias(true);
        outerPaint.setColor(0xFFFFFFFF);
        outerPaint.setStyle(Paint.Style.STROKE);
        outerPaint.setStrokeWidth(strokeWidth * 2);
    }

    public void loadImage(String url, int size) {
        // Returns without a load when the view's context is already destroyed, so no request is
        // started against it.
        if (ClickGuard.isContextDestroyed(getContext())) {
            return;
        }
        // size goes to the circle-crop transformation, and the 0.8 multiplier loads the image at
        // 80% of the target size.
        ImageLoader.with(getContext()).load(url)
                .apply(new RequestOptions()
                        .placeholder(R.drawable.image_placeholder)
                        .sizeMultiplier(0.8f)
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .transform(new CircleCropTransformation(WaApplication.appContext, size))
                ).into(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Child clipping is switched off only when the parent is a ViewGroup; otherwise nothing
        // changes.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).setClipChildren(false);
        }
    }

    public void setShowBorder(boolean show) {
        showBorder = show;
        postInvalidate();
    }

    public boolean isShowBorder() {
        return showBorder;
    }

    public void setBorderColor(int index, int color) {
        outerPaint.setColor(0xFFFFFFFF);
        // Very light colours are swapped for a light grey so the border still stands apart from
        // the white outer stroke. index is not read.
        if (ColorUtils.isVeryLight(color)) {
            color = 0xFFE5E5E5;
        }
        borderPaint.setColor(color);
        strokeColor = color;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
