/*
 * Shows a single image for a group-stream item. The image is sized from the width and height in
 * the item's JSON data or, when those are missing, from the loaded drawable. setModel parses an
 * ImageResult, works out the on-screen box (mBitmapWidth/mBitmapHeight) and a decode size, then
 * builds a Glide request whose listener can retry or resize. onMeasure recomputes the box against
 * the real width. loadUrl is the only place loading starts, used by setModel, the load-failure
 * fallback and the click callback. Clicking an image whose id is 999 posts the ImageResult on the
 * EventBus.
 */
package cn.fenbedex.fensib.group.combination;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.fenbedex.corelib.core.Logger;
import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.corelib.core.utils.DeviceUtils;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.chat.list.ChatImageView;
import cn.fenbedex.fensib.chat.list.ChatListItem;
import cn.fenbedex.fensib.common.base_model.FeedEntry;
import cn.fenbedex.fensib.common.base_model.ImageResult;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DiskCacheStrategy;
import unnamed.EventBus;
import unnamed.ClickGuard;
import unnamed.ImageLoadListener;
import com.bumptech.glide.RequestBuilder;
import unnamed.ImageLoader;
import unnamed.ImageRequestOptions;
import unnamed.ImageTarget;
import unnamed.LoadError;
import unnamed.ViewUtils;

public class WaGroupSteamCombinationImageCard extends WaGroupStreamCombinationBasicCard {

    private ChatImageView mContentView;
    /**
     * Built in setModel and reused by every loadUrl call. While it is null, loadUrl shows only the
     * placeholder.
     */
    private RequestBuilder<Drawable> builder;

    /**
     * In dp; the default box height whenever the image's size is not known.
     */
    private static final int BITMAP_HEIGHT = 300;
    private int mPadding;
    private int mBitmapWidth;
    private int mBitmapHeight;
    private int mImageWidth = 0;
    private int mImageHeight = 0;
    private int mMaxBitmapHeight;
    private boolean mIfDetailView;
    private ImageResult mFireworksImgModel;

    public WaGroupSteamCombinationImageCard(@NonNull Context context, boolean ifDetailView) {
        super(context);
        setBackgroundColor(Color.WHITE);
        mIfDetailView = ifDetailView;

        mPadding = ViewUtils.dpToPxRounded(16);
        // -1 stands for "use the full parent width", which onMeasure resolves.
        mBitmapWidth = -1;
        mBitmapHeight = ViewUtils.dpToPx(BITMAP_HEIGHT);
        mMaxBitmapHeight = ViewUtils.dpToPx(BITMAP_HEIGHT);
        mContentView = new ChatImageView(context);
        mContentView.setIsBigImg(true);
        mContentView.setImageScaleType(ImageView.ScaleType.FIT_XY);
        mContentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                imageClick();
            }
        });
        addView(mContentView);
    }

    private void imageClick() {
        // Acts only for an image that has a source and whose id is 999; other clicks do nothing.
        if (mFireworksImgModel != null && !TextUtils.isEmpty(mFireworksImgModel.getSrc(0)) && mFireworksImgModel.id == 999) {
            getTitle(mModel.getData());

            // When the receiver reports back, the image is reloaded through the stored builder.
            mFireworksImgModel.setListener(new ValueResultCallback<Integer>() {
                @Override
                public void onResult(Integer result) {
                    loadUrl();
                }
            });

            // updateTime comes from the FeedEntry time. When that is 0 or -1, it falls back to the
            // state model's lego id.
            if (mModel.getModel() instanceof FeedEntry) {
                mFireworksImgModel.updateTime = ((FeedEntry) mModel.getModel()).time;
            }
            if (mFireworksImgModel.updateTime == 0 || mFireworksImgModel.updateTime == -1){
                if (mModel.getStateModel() != null){
                    mFireworksImgModel.updateTime = mModel.getStateModel().getLegoId();
                }
            }

            // The recommend model set on the card travels with the posted event.
            mFireworksImgModel.loader = getRecommendModel();
            EventBus.getInstance().post(mFireworksImgModel);
        }
    }

    /**
     * Returns the "text" field of the JSON, or "" when the field is missing or the string does not
     * parse.
     */
    private String getTitle(String jsonStr) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            if (jsonObject.has("text")) {
                return jsonObject.getString("text");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);

        // The known image size is used again against the real width.
        // setMeasuredDimension(parentWidth, 0) runs first so that getMeasuredWidth() returns
        // parentWidth for the calculator call.
        if (mImageWidth != 0 && mImageHeight != 0) {
            setMeasuredDimension(parentWidth, 0);
            if (mIfDetailView) {
                mBitmapWidth = parentWidth;
                // The detail view fills the width and keeps the aspect ratio: parent 1080 and
                // image 800x600 give 1080*600/800 = 810.
                mBitmapHeight = mBitmapWidth * mImageHeight / mImageWidth;
            } else {
                ImageSizeCalculator.SizeResult sizeResult = ImageSizeCalculator.calculate(mImageWidth, mImageHeight, getMeasuredWidth() - mPadding * 2);
                mContentView.setOverlayVisible(sizeResult.fullWidth);
                mBitmapWidth = sizeResult.width;
                mBitmapHeight = sizeResult.height;
            }
        }

        // Both the unknown width (-1) and a box wider than the parent are clamped to the parent
        // width.
        if (mBitmapWidth == -1) {
            mBitmapWidth = parentWidth;
        } else if (mBitmapWidth > parentWidth) {
            mBitmapWidth = parentWidth;
        }

        // A full-width box is inset by mPadding on each side, so the image is 2*mPadding narrower
        // than the card but keeps mBitmapHeight.
        if (mBitmapWidth == parentWidth) {
            ViewUtils.measureExactly(mContentView, mBitmapWidth - mPadding * 2, mBitmapHeight);
        } else {
            ViewUtils.measureExactly(mContentView, mBitmapWidth, mBitmapHeight);
        }

        // The card height is the box height plus the shared gap below it.
        int parentHeight = mBitmapHeight + mGap;
        setMeasuredDimension(parentWidth, parentHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Images narrower than 200dp are left-aligned at a 16dp inset; wider ones are centred
        // horizontally.
        if (mContentView.getMeasuredWidth() < ViewUtils.dpToPx(200)) {
            ViewUtils.layoutAt(mContentView, ViewUtils.dpToPx(16), 0);
        } else {
            ViewUtils.layoutAt(mContentView, (getMeasuredWidth() - mContentView.getMeasuredWidth()) / 2, 0);
        }
    }

    @Override
    public View getContent() {
        return mContentView;
    }

    @Override
    public void setModel(ChatListItem model) {
        super.setModel(model);
        // The first image of the item's JSON data drives the URL, the size and the click event.
        mFireworksImgModel = new ImageResult(model.getData());
        String url = mFireworksImgModel.getSrc(0);
        if (!TextUtils.isEmpty(url)) {
            // For sinaimg.cn URLs, the /large/ path is swapped for /bmiddle/ only in the local
            // string that the request loads; the ImageResult item keeps the original.
            if (url.contains("sinaimg.cn")) {
                url = url.replace("/large/", "/bmiddle/");
            }
        }

        int width = mFireworksImgModel.getWidthAt(0);
        int height = mFireworksImgModel.getHeightAt(0);
        // The overlay is reset before the early returns, so a recycled card does not keep the
        // previous item's overlay.
        mContentView.setOverlayVisible(false);
        // Nothing is loaded for a blank URL or while the activity is finishing.
        if (ClickGuard.isBlank(url)) return;
        if (ClickGuard.isActivityFinishing(getContext())) return;
        ImageRequestOptions options = new ImageRequestOptions().setDiskCacheStrategy(DiskCacheStrategy.ALL);

        float scaleRatio = 0.8f;
        // Without a size, the defaults are restored and a 0.8 thumbnail is requested.
        // onResourceReady later fills in the real size from the drawable.
        if (width == 0 || height == 0) {
            Logger.debug("gyy: single image no width and height");
            mImageWidth = 0;
            mImageHeight = 0;
            mBitmapWidth = -1;
            mBitmapHeight = ViewUtils.dpToPx(BITMAP_HEIGHT);
            options.setThumbnail(scaleRatio);
        } else {
            mImageWidth = width;
            mImageHeight = height;
            int parentWidth = getMeasuredWidth();
            if (parentWidth == 0) {
                parentWidth = ViewUtils.getScreenWidth();
            }

            if (mIfDetailView) {
                mBitmapWidth = parentWidth;
                mBitmapHeight = mBitmapWidth * mImageHeight / mImageWidth;

                double ratio = Math.sqrt((double) mImageHeight / (double) mImageWidth);

                // decode size is capped to a fixed pixel budget
                float desiredPixels = DeviceUtils.isHighEndDevice() ? 2097152F : 1048576F;

                // The scale brings width*height to the pixel budget. With a budget of 1048576, a
                // 2048x2048 image gets sqrt(0.25) = 0.5 and is decoded at 1024x1024. A 512x512
                // image gets 2 and is requested at 1024x1024.
                float scaleratio = (float) Math.sqrt((desiredPixels / (mImageWidth * mImageHeight)));
                Logger.debug("gyy: scaleratio:" + scaleratio);

                int desiredWidth = (int) (mImageWidth * scaleratio);
                int desiredHeight = (int) (mImageHeight * scaleratio);
                options.setSize(desiredWidth, desiredHeight);
                // Posting the layout request lets the new box take effect on the next pass, after
                // setModel has updated the fields.
                post(new Runnable() {
                    @Override
                    public void run() {
                        mContentView.requestLayout();
                    }
                });
            } else {
                ImageSizeCalculator.SizeResult sizeResult = ImageSizeCalculator.calculate(mImageWidth, mImageHeight, parentWidth);
                mContentView.setOverlayVisible(sizeResult.fullWidth);
                mBitmapWidth = sizeResult.width;
                mBitmapHeight = sizeResult.height;
                post(new Runnable() {
                    @Override
                    public void run() {
                        mContentView.requestLayout();
                    }
                });
                // The decode width is capped at the screen width, and the height follows the box's
                // ratio. On a 1080 screen, a 2000x1000 image in a 984x492 box gives 1080x540.
                // Because that width reaches the screen width, the ratio drops to 0.6, so a box
                // that is not full-width requests 648x324.
                int screenWidth = ViewUtils.getScreenWidth();
                int desiredWidth = Math.min(width, screenWidth);
                int desiredHeight = mBitmapHeight * desiredWidth / mBitmapWidth;
                if (desiredWidth >= screenWidth) {
                    scaleRatio = 0.6f;
                }

                if (sizeResult.fullWidth) {
                    options.setSize(desiredWidth, desiredHeight);
                } else {
                    options.setSize((int) (desiredWidth * scaleRatio), (int) (desiredHeight * scaleRatio));
                }
            }
            Logger.debug("gyy: single image has width and height:" + width + " | " + height);
        }

        if (ClickGuard.isActivityFinishing(getContext())) return;
        builder = ImageLoader.with(getContext())
                .load(url)
                .listener(new ImageLoadListener<Drawable>() {

                    // If a "_small" source fails while the item is marked small, the small flag is
                    // cleared on both the ImageResult and its item map, and the full image is
                    // loaded instead.
                    @Override
                    public boolean onLoadFailed(@Nullable LoadError error, Object model, ImageTarget<Drawable> target, boolean isFirstResource) {
                        try {
                            if (error != null) {
                                if (model != null) {
                                    if (model.toString().endsWith("_small")) {
                                        if (mFireworksImgModel.isSmall(0)) {
                                            //切换小图到大图
                                            mFireworksImgModel.setSmall(false);
                                            mFireworksImgModel.getItem(0).put("small", false);
                                            loadUrl();
                                        }
                                    }

                                }
                            }
                        } catch (IllegalStateException ex) {

                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, ImageTarget<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                        Logger.debug("gyy: single image resource ready:" + mImageWidth + " | " + mImageHeight);
                        // Only when the JSON had no size are the drawable's intrinsic dimensions
                        // adopted. The box is then recomputed as in setModel and the view is laid
                        // out again.
                        if (width == 0 || height == 0) {
                            mImageHeight = resource.getIntrinsicHeight();
                            mImageWidth = resource.getIntrinsicWidth();

                            int parentWidth = getMeasuredWidth();
                            if (parentWidth == 0) {
                                parentWidth = ViewUtils.getScreenWidth();
                            }
                            if (mIfDetailView) {
                                mBitmapWidth = parentWidth;
                                mBitmapHeight = mBitmapWidth * mImageHeight / mImageWidth;
                            } else {
                                ImageSizeCalculator.SizeResult sizeResult = ImageSizeCalculator.calculate(mImageWidth, mImageHeight, parentWidth);
                                mContentView.setOverlayVisible(sizeResult.fullWidth);
                                mBitmapWidth = sizeResult.width;
                                mBitmapHeight = sizeResult.height;
                            }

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
        // The placeholder in the request options depends on whether the item carries extra data.
        if (mModel.getExtraData() == null){
            options.setPlaceholder(R.drawable.chat_msg_image_ic_place_holder);
        }else {
            options.setPlaceholder(R.drawable.chat_msg_image_default);
        }
        builder.apply(options);
        loadUrl();
    }

    @Override
    public void release() {
        super.release();
        if (mContentView != null) {
            mContentView.clearImage();
        }
    }

    /**
     * Each load first clears the current image and shows the default placeholder.
     * IllegalStateException from loading is caught and ignored.
     */
    private void loadUrl() {
        try {
            mContentView.clearImage();
            mContentView.setPlaceHolder(R.drawable.chat_msg_image_default);
            if (builder != null) {
                mContentView.loadFromMap(mFireworksImgModel.getItem(0), builder);
            }
        } catch (IllegalStateException ex) {

        }
    }
}
