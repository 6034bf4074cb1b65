/*
 * ImageView with chainable setters that loads a remote image through ImageLoader using a
 * RoundShapeTransformation sized to the view's measured width and height. If the view has no
 * measured size yet, the load is retried once after 100 ms. It can also carry child image and text
 * views that are not added to any ViewGroup here. onMeasure measures them with this view's own
 * specs, and layoutAt places them at this view's top-left corner, then empties the lists. Taps are
 * passed through two ViewGuards checks before the supplied action runs.
 */
package unnamed;

import com.bumptech.glide.request.RequestOptions;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.fenbedex.fensib.WaApplication;

import java.util.ArrayList;

import cn.fenbedex.fensib.R;
/**
 * Fluent Java-based builder for creating views programmatically.
 * Reduces boilerplate by allowing you to chain method calls:
 *
 * new FluentImageView(context)
 *     .loadImage(imageUrl)
 *     .setFallbackImage(R.drawable.nophoto)
 *     .setRadius(25)
 *     .attachTo(myGroup);
 */
public class FluentImageView extends ImageView {
    /**
     * Radius in pixels, already converted by setRadius. loadImage reads it when it builds the
     * transformation, so setRadius must be called before loadImage to take effect.
     */
    private int cornerRadius = 0;
    /**
     * Children are measured and laid out along with this view; layoutAt clears the lists once it
     * has placed them.
     */
    private ArrayList<FluentImageView> childImages = new ArrayList<FluentImageView>();
    private ArrayList<FluentTextView> childTexts = new ArrayList<FluentTextView>();

    public FluentImageView(Context context) {
        super(context);
    }

    /**
     * Recording a child only queues it for the next onMeasure and layoutAt. The child still has to
     * be attached to a parent elsewhere to be drawn.
     */
    public FluentImageView addChildImage(FluentImageView child) {
        childImages.add(child);
        return this;
    }

    public FluentImageView addChildText(FluentTextView child) {
        childTexts.add(child);
        return this;
    }

    //解决无法直接通过measure 或者layout或得宽和高的问题
    public FluentImageView loadImage(final String imageurl) {
        // When ViewGuards says to skip, nothing is requested, and any image already set, such as
        // one from setFallbackImage, stays in place.
        if (ViewGuards.shouldSkipImageLoad(getContext())) {
            return this;
        }
        // Either dimension being zero means the transformation would get no real target size. The
        // load is therefore posted to run 100 ms later. The delayed run reads the measured size at
        // that moment and does not check it again.
        if (getMeasuredWidth() == 0 || getMeasuredHeight() == 0) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    // sizeMultiplier(0.8f) asks Glide to decode at 80% of the target size.
                    // DiskCacheStrategy.DATA caches the original downloaded data rather than the
                    // transformed result.
                    ImageLoader.with(FluentImageView.this.getContext()).load(imageurl)
                            .apply(new RequestOptions()
                                    .sizeMultiplier(0.8f)
                                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                                    .transform(buildDisplayOptions(
                                            FluentImageView.this.getMeasuredWidth(),
                                            FluentImageView.this.getMeasuredHeight(),
                                            FluentImageView.this.cornerRadius,
                                            true, true, true, true)))
                            .into(FluentImageView.this);
                }
            }, 100);

            return this;
        }

        // The view is already measured, so its current size is passed straight to the
        // transformation.
        ImageLoader.with(getContext()).load(imageurl)
                .apply(new RequestOptions()
                        .sizeMultiplier(0.8f)
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .transform(buildDisplayOptions(
                                getMeasuredWidth(),
                                getMeasuredHeight(),
                                this.cornerRadius,
                                true, true, true, true)))
                .into(this);

        return this;
    }

    public FluentImageView setImage(int drawable) {
        setImageResource(drawable);
        return this;
    }

    /**
     * Has the same effect as setImage: the resource is shown immediately and stays until something
     * else replaces the drawable.
     */
    public FluentImageView setFallbackImage(int drawable) {
        setImageResource(drawable);
        return this;
    }

    public FluentImageView setRadius(int radiusDp) {
        cornerRadius = ViewUtils.dpToPxRounded(radiusDp);
        return this;
    }

    public FluentImageView centerCrop() {
        setScaleType(ScaleType.CENTER_CROP);
        return this;
    }

    public FluentImageView centerInside() {
        setScaleType(ScaleType.CENTER_INSIDE);
        return this;
    }

    public FluentImageView backgroundColorOf(int colorValue) {
        setBackgroundColor(colorValue);
        return this;
    }

    public FluentImageView setOnTap(final java.lang.Runnable action) {
        this.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A click is dropped if it repeats too quickly or if ViewGuards rejects it for
                // this context. The action runs only when both checks pass.
                if (ViewGuards.isRepeatClick()) {
                    return;
                }

                if (ViewGuards.shouldIgnoreClick(getContext())) {
                    return;
                }
                action.run();
            }
        });
        return this;
    }

    public FluentImageView attachTo(ViewGroup group) {
        group.addView(this);
        return this;
    }

    /**
     * 实现child的布局
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children receive this view's incoming specs unchanged. Under an EXACTLY spec they
        // therefore get the same size as this view.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        for (FluentImageView child : childImages) {
            child.measure(widthMeasureSpec, heightMeasureSpec);
        }

        for (FluentTextView child : childTexts) {
            child.measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /** This view and the other one, measured and placed together. */
    public FluentGroup group(View other) {
        return new FluentGroup(this).group(other);
    }

    public void measureSquare(int dimPx) {
        measureExactly(dimPx, dimPx);
    }

    /**
     * Must run before layoutAt, which sizes the layout from getMeasuredWidth and
     * getMeasuredHeight.
     */
    public void measureExactly(int widthPx, int heightPx) {
        measure(MeasureSpec.makeMeasureSpec(widthPx, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(heightPx, MeasureSpec.EXACTLY));
    }

    public void layoutAt(int left, int top) {
        layout(left, top, left + getMeasuredWidth(), top + getMeasuredHeight());

        for (FluentImageView child : childImages) {
            // Each child gets the same left and top as this view, so it covers this view's area
            // starting at the same corner of the shared parent.
            child.layoutAt(left, top);
        }
        // Clearing means a second layoutAt call moves only this view. Children must be added again
        // to be repositioned.
        childImages.clear();

        for (FluentTextView child : childTexts) {
            child.layoutAt(left, top);
        }
        childTexts.clear();
    }

    /**
     * Both call sites in loadImage pass true for all four corner flags. The transformation is
     * built with the application context rather than the view's context.
     */
    private static RoundShapeTransformation buildDisplayOptions(int width, int height, int radius, boolean lefttop, boolean righttop, boolean rightbottom, boolean leftbottom) {
        RoundShapeTransformation.Config config = new RoundShapeTransformation.Config();

        config.radius = radius;
        config.height = height;
        config.width = width;

        config.topLeft = lefttop;
        config.topRight = righttop;
        config.bottomRight = rightbottom;
        config.bottomLeft = leftbottom;

        return new RoundShapeTransformation(WaApplication.appContext, config);
    }

}
