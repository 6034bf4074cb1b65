/*
 * Shows the first image of a chat message as a resizable picture. A "共N张" count badge appears when
 * the message holds several images, and a "点击查看长图" bar appears when a tall image is cropped.
 * setModel parses the data into an ImageResult and sizes the picture from the stored width and
 * height through BitmapSizeCalculator. It then builds one request whose listener resizes again
 * from the real drawable, writes that size back into the model's JSON, and retries with the full
 * image if a "_small" version fails. The size lives in mSingleBitmapWidth and mSingleBitmapHeight,
 * which ImagesContentLayout.onMeasure reads, so every size change posts a relayout. Qualifying
 * taps on the picture publish the ImageResult on the EventBus.
 */
package cn.fenbedex.fensib.chat.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.fenbedex.corelib.core.WaINoProGuard;
import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.corelib.core.ui.UiUtils;

import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.common.base_model.FeedEntry;
import cn.fenbedex.fensib.common.base_model.ImageResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Analytics;
import unnamed.BitmapSizeCalculator;
import unnamed.CachePolicy;
import unnamed.ClickGuard;
import unnamed.EventBus;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import unnamed.ImageLoadListener;
import unnamed.ImageLoader;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.MultiTransformation;
import unnamed.ImageRequestOptions;
import unnamed.ImageResizeTransform;
import unnamed.ImageTarget;
import unnamed.ImageTintTransform;
import unnamed.LoadError;
import unnamed.ViewUtils;

/**
 * 图片卡片
 */
public class WaImagesCard extends WaChatBasicCard implements WaINoProGuard {

    /**
     * Sizes in dp; the constructor converts them to pixels.
     */
    private static final int MIN_BITMAP_WIDTH = 60;
    private static final int MAX_BITMAP_HEIGHT = 160;
    private static final int MIN_BITMAP_HEIGHT = 60;
    private static final int SINGLE_BITMAP_HEIGHT = 140;

    private int mRoundSize;
    private int mBorder;
    private int mNumPadding;


    private int mSingleBitmapWidth;
    private int mSingleBitmapHeight;
    private int mMaxBitmapWidth;
    private int mMinBitmapWidth;
    private int mMaxBitmapHeight;
    private int mMinBitmapHeight;
    private int mMinArea;

    protected boolean mIsRequest = false;

    protected ImagesContentLayout mContentView;
    private TextView mNum;
    private ImageResult mFireworksImgModel;
    private ChatImageView mImageView;
    private ShowAllButton mShowAllBtn;


    private BitmapSizeCalculator mBitmapCalculator;
    private RequestBuilder<Drawable> mRequestBuilder;
    /**
     * Result of sizing the loaded drawable: null until a load succeeds for the current model. The
     * show-all button reads its clip flag and full height.
     */
    private BitmapSizeCalculator.SizeParam mTransformParam;
    private String mUrl = "";

    public WaImagesCard(Context context) {
        super(context, "image");

        // Until a model supplies a size, the single picture takes the full content width and is
        // 140dp high.
        mMaxBitmapWidth = mMaxContentWidth;
        mMinBitmapWidth = ViewUtils.dpToPx(MIN_BITMAP_WIDTH);
        mMaxBitmapHeight = ViewUtils.dpToPx(MAX_BITMAP_HEIGHT);
        mMinBitmapHeight = ViewUtils.dpToPx(MIN_BITMAP_HEIGHT);


        mSingleBitmapWidth = mMaxContentWidth;
        mSingleBitmapHeight = ViewUtils.dpToPx(SINGLE_BITMAP_HEIGHT);

        mMinArea = ViewUtils.dpToPx(100) * ViewUtils.dpToPx(100);

        mBitmapCalculator = new BitmapSizeCalculator(context);

        mContentView = new ImagesContentLayout(context);
        mNumPadding = ViewUtils.dpToPx(4);
        mLeftPadding = 0;
        mBorder = ViewUtils.dpToPx(10);
        mRoundSize = ViewUtils.dpToPx(4);
    }

    @Override
    public ViewGroup getContent() {
        return mContentView;
    }

    @Override
    public void release() {
        super.release();
        mContentView.recycle();
    }

    @Override
    public void setModel(ChatListItem model) {
        super.setModel(model);
        // sizeMode is refreshed on every bind, even when the same-model check below skips the
        // rest.
        if (isInLab()) {
            mImageView.sizeMode = 1;
        } else {
            mImageView.sizeMode = 2;
        }

        if (mIsSameModel) {
            return;
        }

        // Only item 0 drives the picture; the other items affect only the count badge at the end.
        mFireworksImgModel = new ImageResult(model.getData());

        int width = mFireworksImgModel.getWidthAt(0);
        int height = mFireworksImgModel.getHeightAt(0);
        String url = mFireworksImgModel.getSrc(0);

        // Each model gets its own calculator, which both the first sizing and the load listener
        // use.
        mBitmapCalculator = new BitmapSizeCalculator(getContext());

        if (ClickGuard.isValidUrl(url)) {
            // Cleared so that a clip result from the previous image cannot drive the show-all bar
            // for this one.
            mTransformParam = null;
            mShowAllBtn.setVisibility(GONE);
            // The first sizing uses the width and height stored in the data, so the row takes a
            // size before the image arrives.
            BitmapSizeCalculator.SizeParam sizeParam = mBitmapCalculator.calculate(width, height);
            resetWidthAndHeight(sizeParam.getWidth(), sizeParam.getHeight());

            mUrl = url;
            final ImageRequestOptions options = new ImageRequestOptions()
                    .diskCacheStrategy(CachePolicy.ALL)
                    .transform(new MultiTransformation<Bitmap>(
                            new ImageTintTransform(getContext()),
                            new ImageResizeTransform(getContext(), mBitmapCalculator)));
            // When ClickGuard reports the network as blocked, no request is built and the picture
            // keeps only its sized placeholder.
            if (ClickGuard.isNetworkBlocked(getContext())) {
                return;
            }

            mRequestBuilder = ImageLoader.with(getContext()).load(url)
                    .apply(options)
                    .listener(new ImageLoadListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable LoadError error,
                                                    Object object,
                                                    ImageTarget<Drawable> target, boolean isFirstResource) {
                            try {
                                // 小图加载失败时改为加载原图
                                if (error != null &&
                                        object != null &&
                                        object.toString().endsWith("_small") &&
                                        mFireworksImgModel.isSmall(0)) {
                                    // The flag is cleared in both the ImageResult and item 0's
                                    // JSON, which loadFromMap receives. The retry condition then
                                    // no longer holds, so a failing full image is not retried
                                    // again.
                                    mFireworksImgModel.setSmall(false);
                                    mFireworksImgModel.getItem(0).put("small", false);
                                    loadUrl();
                                }
                            } catch (IllegalStateException e) {
                            }
                            // Returning false does not claim the failure, so the loader's default
                            // handling still runs.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable drawable,
                                                       Object model,
                                                       ImageTarget<Drawable> target,
                                                       com.bumptech.glide.load.DataSource dataSource,
                                                       boolean isFirstResource) {
                            int height = drawable.getIntrinsicHeight();
                            int width = drawable.getIntrinsicWidth();
                            // Sizing now uses the drawable's real pixels; images under 280px on
                            // both sides first get a new calculator.
                            if (width < 280 && height < 280) {
                                mBitmapCalculator = new BitmapSizeCalculator(getContext());
                            }
                            mTransformParam = mBitmapCalculator.calculate(width, height);
                            // GIFs are not shown cropped: the display height becomes the full
                            // height and the clip flag is cleared, so they get no show-all bar.
                            if (mTransformParam.heightClipped &&
                                    drawable instanceof GifDrawable) {
                                mTransformParam.displayHeight = mTransformParam.fullHeight;
                                mTransformParam.heightClipped = false;
                            }
                            // In the lab the show-all bar stays hidden even for a clipped image.
                            if (mTransformParam.heightClipped && !isInLab()) {
                                mShowAllBtn.setVisibility(VISIBLE);
                            }
                            // The size is written into the model's JSON so that a later bind of
                            // the same data can size from it up front.
                            cacheImageSize(mTransformParam.getWidth(), mTransformParam.getHeight());
                            resetWidthAndHeight(mTransformParam.getWidth(), mTransformParam.getHeight());
                            return false;
                        }
                    });
            loadUrl();
        }

        int count = mFireworksImgModel.getCount();
        // A single image passes 0, which hides the badge; two or more show it.
        if (count > 1) {
            mContentView.setCount(count);
        } else {
            mContentView.setCount(0);
        }
    }

    /**
     * clearImage runs first so the previous picture is dropped before the new load. An
     * IllegalStateException from either call is ignored, and nothing loads until setModel has
     * built mRequestBuilder.
     */
    private void loadUrl() {
        try {
            mImageView.clearImage();
            if (mRequestBuilder != null) {
                mImageView.loadFromMap(mFireworksImgModel.getItem(0), mRequestBuilder);
            }
        } catch (IllegalStateException e) {
        }
    }

    private void resetWidthAndHeight(int width, int height) {
        // Does nothing when the size is unchanged and the card is already measured at it.
        if (height == mSingleBitmapHeight && height == getMeasuredHeight() &&
                width == mSingleBitmapWidth && width == getMeasuredWidth()) {
            return;
        }
        mSingleBitmapHeight = height;
        mSingleBitmapWidth = width;

        // A zero side falls back to the maximum box: (0, 300) becomes (mMaxContentWidth, 160dp).
        if (mSingleBitmapHeight == 0 || mSingleBitmapWidth == 0) {
            mSingleBitmapWidth = mMaxBitmapWidth;
            mSingleBitmapHeight = mMaxBitmapHeight;
        }
        // Posting defers requestLayout to a later turn of the message loop, so calls from the load
        // callback or a click do not relayout in the middle of a pass.
        post(new Runnable() {
            @Override
            public void run() {
                mContentView.requestLayout();
            }
        });
    }

    private void cacheImageSize(int width, int height) {
        // Writes into the first element of a non-empty "result" array, otherwise into the
        // top-level object. Invalid JSON, or a first element that is not an object, leaves the
        // data unchanged. The model is changed in memory only; save() is not called.
        String data = mModel.getData();
        if (!ClickGuard.isValidJson(data)) {
            return;
        }
        try {
            JSONObject goldModel = new JSONObject(data);
            JSONArray jsonArray = goldModel.optJSONArray("result");
            if (jsonArray != null && jsonArray.length() > 0) {
                JSONObject resultModel = jsonArray.optJSONObject(0);
                if (resultModel != null) {
                    resultModel.put("width", width);
                    resultModel.put("height", height);
                    mModel.setData(goldModel.toString());
                }
            } else {
                goldModel.put("width", width);
                goldModel.put("height", height);
                mModel.setData(goldModel.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void saveWidthAndHeight(int width, int height) {
        // Unlike cacheImageSize, this persists through save(); a null from withSize means nothing
        // is written.
        String jsonStr = mFireworksImgModel.withSize(width, height);
        if (jsonStr == null) {
            return;
        }
        mModel.setData(jsonStr);
        mModel.save();
    }

    /**
     * Like resetWidthAndHeight, but with no fallback for zero sizes, and it relayouts the card
     * itself instead of the content layout.
     */
    private void resetImageLayout(int width, int height) {
        if (mSingleBitmapWidth == width && mSingleBitmapHeight == height) {
            return;
        }
        mSingleBitmapWidth = width;
        mSingleBitmapHeight = height;

        post(new Runnable() {
            @Override
            public void run() {
                requestLayout();
            }
        });
    }

    /**
     * A semi-transparent bar with centred white text, laid over the bottom of a clipped picture.
     */
    class ShowAllButton extends FrameLayout {
        private TextView tipText;
        private int padding = ViewUtils.dpToPx(8);

        public ShowAllButton(@NonNull Context context) {
            super(context);

            tipText = new TextView(context);
            tipText.setTextColor(0xffffffff);
            tipText.setText("点击查看长图");
            tipText.setTextSize(14);
            tipText.setGravity(Gravity.CENTER);
            tipText.setPadding(padding, padding, padding, padding);
            addView(tipText);
            setBackgroundColor(0x99000000);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            tipText.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), 0);

            // Takes the whole offered width and a fixed 40dp height; onLayout centres the text
            // vertically.
            setMeasuredDimension(width, UiUtils.dpToPx(getContext(), 40));
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            ViewUtils.layoutAt(tipText, 0, (getMeasuredHeight() - tipText.getMeasuredHeight()) / 2);
        }
    }

    class ImagesContentLayout extends FrameLayout implements OnLongClickListener {

        /**
         * Set on any tap of the show-all bar, even when no expansion follows.
         */
        public boolean expanded = false;
        public View numBackground;//数量的

        public ImagesContentLayout(Context context) {
            super(context);
            // Creates the outer card's image view, so mImageView exists only after this
            // constructor has run.
            mImageView = new ChatImageView(getContext());
            mImageView.setIsBigImg(true);
            mImageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens only for an ImageResult whose first src is non-empty and whose id is
                    // 999. The listener set below reloads the picture when a position is reported
                    // back.
                    if (mFireworksImgModel != null
                            && !TextUtils.isEmpty(mFireworksImgModel.getSrc(0))
                            && mFireworksImgModel.id == 999) {
                        extractText(mModel.getData());
                        Analytics.getInstance().track(getContext(), "comment_pic");
                        mFireworksImgModel.setListener(new ValueResultCallback<Integer>() {
                            @Override
                            public void onResult(Integer position) {
                                loadUrl();
                            }
                        });
                        // updateTime takes the feed entry's time when there is one; 0 or -1 falls
                        // back to the lego id from the state model.
                        if (mModel.getModel() instanceof FeedEntry) {
                            mFireworksImgModel.updateTime = ((FeedEntry) mModel.getModel()).time;
                        }
                        if (mFireworksImgModel.updateTime == 0L
                                || mFireworksImgModel.updateTime == -1L) {
                            mFireworksImgModel.updateTime = mModel.getStateModel().getLegoId();
                        }
                        EventBus.getInstance().post(mFireworksImgModel);
                    }
                }
            });
            addView(mImageView);
            numBackground = new View(context);
            numBackground.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_text_num));
            addView(numBackground);
            mNum = new TextView(context);
            mNum.setTextSize(14);
            mNum.setTextColor(0x99f9f9f9);
            addView(mNum);

            // Added last, so it draws above the picture and the badge.
            mShowAllBtn = new ShowAllButton(context);
            mShowAllBtn.setVisibility(GONE);
            mShowAllBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    expanded = true;
                    // Expands only while the current height still equals the clipped height, so a
                    // second tap, or a size changed since, does nothing.
                    if (mTransformParam == null ||
                            !mTransformParam.heightClipped ||
                            mSingleBitmapHeight != mTransformParam.getHeight()) {
                        return;
                    }
                    mSingleBitmapHeight = mTransformParam.fullHeight;
                    resetWidthAndHeight(mSingleBitmapWidth, mSingleBitmapHeight);
                    mShowAllBtn.setVisibility(GONE);
                }
            });
            addView(mShowAllBtn);
        }


        private String extractText(String jsonStr) {
            try {
                JSONObject contentObj = new JSONObject(jsonStr);
                if (contentObj.has("text")) {
                    return contentObj.getString("text");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return "";
        }

        /**
         * 0 hides the badge and its background; any other count shows text such as "共3张" for 3.
         */
        public void setCount(int count) {
            if (count == 0) {
                mNum.setVisibility(GONE);
                numBackground.setVisibility(GONE);
                return;
            }
            mNum.setVisibility(VISIBLE);
            numBackground.setVisibility(VISIBLE);
            mNum.setPadding(mNumPadding, 0, mNumPadding, 0);
            String numStr = "共" + count + "张";
            mNum.setText(numStr);
            requestLayout();
        }


        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // A faint dark tint marks the press; both UP and CANCEL clear it, so an aborted touch
            // leaves no tint.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mImageView.setColorFilter(0x08000000);
                    break;
                case MotionEvent.ACTION_UP:
                    mImageView.setColorFilter(0x00000000);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    mImageView.setColorFilter(0x00000000);
                    break;
            }
            return super.onTouchEvent(event);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The layout is exactly the picture's size. The badge is measured at most the offered
            // width, its background copies the badge's size, and the show-all bar gets the offered
            // width spec.
            ViewUtils.measureExactly(mImageView, mSingleBitmapWidth, mSingleBitmapHeight);
            setMeasuredDimension(mImageView.getMeasuredWidth(), mImageView.getMeasuredHeight());
            int w;
            w = MeasureSpec.getSize(widthMeasureSpec);
            w = MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST);
            mNum.measure(w, 0);
            ViewUtils.measureExactly(numBackground,
                    mNum.getMeasuredWidth(), mNum.getMeasuredHeight());
            mShowAllBtn.measure(widthMeasureSpec, 0);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            ViewUtils.layoutAt(mImageView, 0, 0);
            // Badge and background share the same bottom-left spot, inset 4dp, so the background
            // sits behind the text.
            ViewUtils.layoutAt(mNum,
                    mNumPadding,
                    getMeasuredHeight() - mNumPadding - mNum.getMeasuredHeight());
            ViewUtils.layoutAt(numBackground, mNumPadding, getMeasuredHeight() - mNumPadding - mNum.getMeasuredHeight());
            // The show-all bar is pinned to the bottom edge of the picture.
            ViewUtils.layoutAt(mShowAllBtn, 0, getMeasuredHeight() - mShowAllBtn.getMeasuredHeight());
        }

        @Override
        public boolean onLongClick(View v) {
            // Returning true reports any long click routed here as handled.
            return true;
        }

        public void recycle() {
            // Called from release to drop the shown image.
            mImageView.clearImage();
        }

    }
}
