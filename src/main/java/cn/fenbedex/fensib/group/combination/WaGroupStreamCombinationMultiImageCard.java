/*
 * Shows the images of a feed item either as a compact grid or, in detail mode, as a vertical stack
 * of images sized from their loaded bitmaps. onModelChanged wraps the item data in an ImageResult
 * and hands it to the inner ImageGridLayout. Its setImages discards the old children and builds
 * one ImageItemView per image, and each view's constructor starts its own image load right away.
 * In detail mode a finished load stores a scaled size on the view and posts a relayout, and the
 * grid's onMeasure reads that size back. Clicking an image opens it through ImageRouter, and a
 * callback set on the model rebuilds the grid when the model reports a result.
 */
package cn.fenbedex.fensib.group.combination;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.fenbedex.corelib.core.Logger;
import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.corelib.core.utils.DeviceUtils;
import cn.fenbedex.corelib.core.utils.GridUtils;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.chat.list.ChatImageView;
import cn.fenbedex.fensib.chat.list.ChatListItem;
import cn.fenbedex.fensib.common.base_model.FeedEntry;
import cn.fenbedex.fensib.common.base_model.ImageResult;

import com.bumptech.glide.load.DataSource;

import java.util.Map;

import unnamed.ClickGuard;
import unnamed.DiskCacheStrategy;
import unnamed.FileTarget;
import unnamed.FileTransition;
import android.graphics.drawable.Animatable;
import unnamed.ImageLoadListener;
import unnamed.ImageLoader;
import com.bumptech.glide.RequestBuilder;
import unnamed.ImageRequestOptions;
import unnamed.ImageRouter;
import unnamed.ImageTarget;
import unnamed.LoadError;
import unnamed.ViewUtils;

/**
 * 主题 博文内容
 */
public class WaGroupStreamCombinationMultiImageCard extends WaGroupStreamCombinationBasicCard {


    /**
     * Sole child of the card; it holds one ImageItemView per image and is rebuilt on each model
     * change.
     */
    private ImageGridLayout mContentView;
    /**
     * Gap in pixels between grid cells (2dp), used both when measuring and when placing cells.
     */
    private int mMoreImagePadding;
    /**
     * Image list of the current item; item views read it while they are being constructed, so
     * onModelChanged must set it before the grid builds its children.
     */
    private ImageResult mFireworksImgModel;
    /**
     * Fixed at construction; when true the images are stacked at full width and requested at a
     * larger size instead of being shown in a grid.
     */
    private boolean mIfDetailView;

    public WaGroupStreamCombinationMultiImageCard(@NonNull Context context, boolean isDetailView) {
        super(context);

        mIfDetailView = isDetailView;
        mMoreImagePadding = ViewUtils.dpToPx(2);

        mContentView = new ImageGridLayout(context);
        addView(mContentView);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {


        // The card takes the full given width; the grid is measured at that width with an
        // unspecified height so its own rows decide the height, and mGap is added below.
        int itemSize = View.MeasureSpec.getSize(widthMeasureSpec);
        mContentView.measure(View.MeasureSpec.makeMeasureSpec(itemSize, View.MeasureSpec.EXACTLY), 0);

        setMeasuredDimension(itemSize, mContentView.getMeasuredHeight() + mGap);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        ViewUtils.layoutAt(mContentView, 0, 0);
    }

    @Override
    protected void onModelChanged(ChatListItem model) {
        super.onModelChanged(model);

        // Must come before setImages, since each new ImageItemView reads this model, for example
        // its total count, during construction.
        mFireworksImgModel = new ImageResult(model.getData());

        mContentView.setImages(mFireworksImgModel);

    }

    @Override
    public void release() {
        super.release();
        Logger.log("dbg： mulitimage: release");
        // Asks every child to clear its image and removes all children.
        mContentView.clear();
    }

    @Override
    public View getContent() {
        return mContentView;
    }


    /**
     * One image cell; constructing it starts the load for its map entry, and in detail mode the
     * load result feeds scaledWidth and scaledHeight back into the grid's measuring.
     */
    class ImageItemView extends ChatImageView {
        public int imageWidth, imageHeight; //原始位图的尺寸
        /**
         * Both stay 0 until a detail-mode load finishes; the grid treats 0 by 0 as not yet known
         * and reserves 300dp for the cell.
         */
        public int scaledWidth = 0, scaledHeight = 0; //预设展示尺寸
        /**
         * Kept so the failure callback can reissue the same request.
         */
        private RequestBuilder<Drawable> loadRequest;
        private String imageUrl = "";

        public ImageItemView(Context context, final Map map, final int index) {
            super(context);
            // Starts the load before the click handler and the placeholder target are set up.
            isCurrentRequest(map);

            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadFireworkImage(index);
                }
            });

            if (mIfDetailView) {
                setBackgroundColor(0x1a000000);
            }
            zoomImage.setScaleType(ImageView.ScaleType.FIT_CENTER);


            // In detail mode the inherited placeHolder target shows the loaded drawable, starts it
            // if it animates, and records its intrinsic size.
            if (mIfDetailView) {
                placeHolder = (new FileTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable FileTransition<? super Drawable> transition) {


                        Logger.log("dbg: finish:" + resource.getIntrinsicWidth() + " | " + resource.getIntrinsicHeight());

                        if (resource instanceof Animatable) {
                            Animatable gdw = (Animatable) resource;
                            zoomImage.setImageDrawable(resource);
                            gdw.start();
                        } else {
                            zoomImage.setImageDrawable(resource);
                        }


                        imageHeight = resource.getIntrinsicHeight();
                        imageWidth = resource.getIntrinsicWidth();

                    }
                });
            }
        }


        /**
         * Opens the image viewer at index only when the model has a non-empty source there,
         * carries id 999 and the index is in range; otherwise a click does nothing.
         */
        private void loadFireworkImage(int index) {

            if (mFireworksImgModel != null && !TextUtils.isEmpty(mFireworksImgModel.getSrc(index)) && mFireworksImgModel.id == 999
                    && index < mFireworksImgModel.getTotalCount()) {

                //加载大图
                mFireworksImgModel.setListener(new ValueResultCallback<Integer>() {
                    @Override
                    public void onResult(Integer height) {
                        mContentView.setImages(mFireworksImgModel);
                    }
                });

                // Passes the feed entry time along when the item wraps a FeedEntry; other models
                // leave updateTime unchanged.
                if (mModel.getModel() instanceof FeedEntry)
                    mFireworksImgModel.updateTime = ((FeedEntry) mModel.getModel()).time;
                mFireworksImgModel.loader = getRecommendModel();
                ImageRouter.getInstance().open(mFireworksImgModel, index);
            }
        }


        /**
         * Chooses the request size from device class, host and mode, then starts the load; it
         * returns early if the context is already destroyed, leaving the view without even the
         * placeholder.
         */
        private void isCurrentRequest(final Map map) {
            if (ClickGuard.isContextDestroyed(getContext())) {
                return;
            }
            imageUrl = (String) map.get("src");

            // The flag holds the result of isHighEndDevice: true gives a ratio of 0.8, false gives
            // 0.7, and for URLs on the first listed host these become 1.0 and 0.8.
            boolean isMiuiLowEnd = DeviceUtils.isHighEndDevice();

            float sizeRatio = 0.8f;
            if (!isMiuiLowEnd) {
                sizeRatio = 0.7f;
            }

            if (imageUrl.contains("sinaimg.cn")) {
                if (!isMiuiLowEnd) {
                    sizeRatio = 0.8f;
                } else {
                    sizeRatio = 1.0f;
                }
            }


            ImageRequestOptions opts = new ImageRequestOptions()
                    .placeholder(R.drawable.multi_image_placeholder)
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.DATA);

            // Shows the placeholder right away, before the request is built.
            setImageResource(R.drawable.multi_image_placeholder);

            int screenWidth = ViewUtils.getScreenWidth();

            if (!mIfDetailView) {

                // For these three hosts the grid asks for 0.7 of the source size instead of a
                // fixed square.
                if (imageUrl.contains("sinaimg.cn") || imageUrl.contains("gpic.qpic.cn") || imageUrl.contains("iqiyipic.com")) {
                    highQuality = true;
                    opts.sizeMultiplier(0.7f);
                } else {


                    // Target is a square one column wide, scaled by sizeRatio, with screenWidth
                    // divided as an integer first: a 1080px screen with ratio 0.7 gives 0.7 * 360
                    // = 252px, or 0.7 * 540 = 378px when there are exactly two images.
                    int size = (int) (sizeRatio * (screenWidth / 3));
                    if (mFireworksImgModel.getTotalCount() == 2) {
                        size = (int) (sizeRatio * (screenWidth / 2));
                    }
                    opts.override(size, size);
                }


            } else {

                float scale = 0.8f;

                bigImage = true;

                int _w, _h;

                // Both entries are cast to int, so the map must carry width and height as
                // integers.
                _w = (int) map.get("width");
                _h = (int) map.get("height");

                if (_w != 0 && _h != 0) {
                    // Images narrower than the screen are shrunk further: width 540 on a 1080px
                    // screen gives 0.8 * 0.5 = 0.4, while widths at or beyond the screen keep 0.8.
                    scale = scale * Math.min(1.0f, _w * 1.0f / screenWidth);
                    opts.sizeMultiplier(scale);


                    Logger.log("dbg: has width and height:" + scale);

                } else {
                    opts.sizeMultiplier(0.7f);
                    Logger.log("dbg: no width and height");
                }

            }


            // Checked again just before the request is issued.
            if (ClickGuard.isContextDestroyed(getContext())) {
                return;
            }
            loadRequest = ImageLoader.with(getContext()).load(imageUrl).listener(new ImageLoadListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable LoadError loadError, Object o, ImageTarget<Drawable> target, boolean isFirstResource) {
                    try {

                        // A failed request for a URL ending in _small, while the map's small flag
                        // is true, clears the flag and reissues the request; with the flag now
                        // false, a second failure does not retry. Any exception here, such as a
                        // missing flag, is swallowed.
                        if (loadError != null && o != null && o.toString().endsWith("_small") && (Boolean) map.get("small")) {
                            map.put("small", false);
                            if (loadRequest != null) {
                                loadFromMap(map, loadRequest);
                            }
                        }
                    } catch (Exception ignored) {

                    }
                    // Returning false leaves the failure event unclaimed by this listener.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object o, ImageTarget<Drawable> target, DataSource dataSource, boolean isFirstResource) {


                    Logger.log("dbg: on resource is ready:" + resource.getIntrinsicWidth() + "|" + resource.getIntrinsicHeight());


                    if (mIfDetailView) {

                        imageHeight = resource.getIntrinsicHeight();
                        imageWidth = resource.getIntrinsicWidth();

                        // Only detail mode records sizes; the calculator fits the bitmap into the
                        // grid's measured width.
                        ImageSizeCalculator.SizeResult result = ImageSizeCalculator.calculate(
                                imageWidth,
                                imageHeight,
                                mContentView.getMeasuredWidth());
                        scaledWidth = result.width;
                        scaledHeight = result.height;
                        // For a full-width result the height is rederived from the aspect ratio: a
                        // 2000 by 1000 bitmap at width 1000 gets height 500.
                        if (result.fullWidth) {
                            scaledHeight = scaledWidth * imageHeight / imageWidth;
                        }
                        // Posted so the relayout runs after this callback returns, letting the
                        // grid measure the new scaled size.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                mContentView.requestLayout();
                            }
                        });
                    }


                    return false;
                }
            });
            // Options are applied after the listener is attached and before loadFromMap issues the
            // request.
            loadRequest.apply(opts);

            if (loadRequest != null) {
                loadFromMap(map, loadRequest);
            }
        }

    }

    /**
     * Places item views either stacked vertically with 8dp gaps (detail mode) or as a grid of
     * square cells inset from the left.
     */
    class ImageGridLayout extends FrameLayout {

        private int padding;

        public ImageGridLayout(Context context) {
            super(context);

            // 16dp inset used on the left of each grid row and on both sides when sizing cells.
            padding = ViewUtils.dpToPxRounded(16);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {


            ImageItemView child;

            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Starts from the given height, which is 0 when the card measures with an unspecified
            // spec, and then accumulates the content height.
            int height = MeasureSpec.getSize(heightMeasureSpec);


            if (mIfDetailView) {

                for (int i = 0; i < getChildCount(); ++i) {
                    child = (ImageItemView) getChildAt(i);
                    // No loaded size yet, so the cell reserves the full width by 300dp.
                    if (child.scaledWidth == 0 && child.scaledHeight == 0) {
                        ViewUtils.measureExactly(child, width, ViewUtils.dpToPxRounded(300));
                        height += (ViewUtils.dpToPxRounded(300) + ViewUtils.dpToPxRounded(8));
                    } else {
                        ViewUtils.measureExactly(child, child.scaledWidth, child.scaledHeight);
                        height += (child.scaledHeight + ViewUtils.dpToPxRounded(8));
                    }
                }

            } else if (getChildCount() == 1) {

                // A single image is measured unconstrained and takes whatever size its own content
                // asks for.
                getChildAt(0).measure(0, 0);
                height = getChildAt(0).getMeasuredHeight();

            } else if (getChildCount() > 1) {

                // Three columns share the width left after both insets and two cell gaps; exactly
                // two images split it into two columns with one gap.
                int itemSize = (width - 2 * mMoreImagePadding - 2 * padding) / 3;
                if (getChildCount() == 2) {
                    itemSize = (width - mMoreImagePadding - 2 * padding) / 2;
                }

                // There are (n - 1) / 3 + 1 rows with a gap between rows: width 1080, a 48px inset
                // and a 6px gap give cells of 324px, so five images take 2 rows, 648 + 6 = 654px.
                height += itemSize * ((getChildCount() - 1) / 3 + 1) + ((getChildCount() - 1) / 3) * mMoreImagePadding;

                for (int i = 0; i < getChildCount(); ++i) {
                    child = (ImageItemView) getChildAt(i);
                    ViewUtils.measureExactly(child, itemSize, itemSize);
                }
            }


            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            ImageItemView view;

            if (mIfDetailView) {


                int y = 0;

                for (int i = 0; i < getChildCount(); ++i) {
                    view = (ImageItemView) getChildAt(i);
                    ViewUtils.layoutAt(view, 0, y);
                    y += (view.getMeasuredHeight() + ViewUtils.dpToPxRounded(8));
                }

            } else {

                // Four images form a 2 by 2 grid using the three-column cell size, leaving the
                // third column empty.
                if (getChildCount() == 4) {
                    for (int i = 0; i < getChildCount(); ++i) {
                        view = (ImageItemView) getChildAt(i);

                        int x = GridUtils.getColumn(i, 2);
                        int y = GridUtils.getRow(i, 2);

                        ViewUtils.layoutAt(view,
                                padding + x * (view.getMeasuredWidth() + mMoreImagePadding),
                                y * (view.getMeasuredHeight() + mMoreImagePadding));
                    }
                } else {

                    // Other counts fill rows of three, left to right.
                    for (int i = 0; i < getChildCount(); ++i) {
                        view = (ImageItemView) getChildAt(i);
                        ViewUtils.layoutAt(view,
                                padding + (i % 3) * (view.getMeasuredWidth() + mMoreImagePadding),
                                (i / 3) * (view.getMeasuredHeight() + mMoreImagePadding));
                    }
                }
            }
        }

        /**
         * Replaces all cells; each new cell starts loading in its constructor.
         */
        public void setImages(ImageResult images) {
            clear();
            removeAllViews();

            int size = images.getTotalCount();
            for (int i = 0; i < size; ++i) {
                ImageItemView childView = new ImageItemView(getContext(), images.getItem(i), i);
                childView.setIsBigImg(true);
                childView.setImageScaleType(ImageView.ScaleType.FIT_XY);
                addView(childView);
            }
        }

        public void clear() {
            // Only ChatImageView children have their image cleared, and then all children are
            // removed.
            for (int i = 0; i < getChildCount(); ++i) {
                if (getChildAt(i) instanceof ChatImageView) {
                    ((ChatImageView) getChildAt(i)).clearImage();
                }
            }
            removeAllViews();
        }
    }
}
