/*
 * Shows one uploaded chat image with an overlay for upload progress or retry. setModel turns the
 * item data into an ImageResult, picks its native source before its remote src, and builds one
 * loader request. That request's listener passes the decoded size to resetWidthAndHeight.
 * ImageContainer, the content view, then sizes the image, number label, bottom bar and overlay
 * from mSingleBitmapWidth and mSingleBitmapHeight, which is the state both sides share.
 * onUploadProgress drives the overlay through setProgress. A tap either hands an item in state -1
 * to the list bridge or retries the image through ImageRouter and reloads it when the retry
 * reports back.
 */
package cn.fenbedex.fensib.chat.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.corelib.core.WaINoProGuard;
import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.common.WaLabChatModel;
import cn.fenbedex.fensib.common.base_model.ImageResult;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BitmapSizeCalculator;
import unnamed.ClickGuard;
import cn.fenbedex.corelib.core.Logger;
import unnamed.DiskCacheStrategy;
import unnamed.ImageLoadListener;
import unnamed.ImageLoader;
import com.bumptech.glide.RequestBuilder;
import unnamed.ImageRequestOptions;
import unnamed.ImageRouter;
import unnamed.ImageTarget;
import unnamed.ImageResizeTransform;
import unnamed.LoadError;
import unnamed.ViewUtils;

public class WaUploadImagesCard extends WaChatBasicCard implements  WaINoProGuard {

    private static final int MAX_BITMAP_WIDTH = 240;
    private static final int MAX_BITMAP_HEIGHT = 140;
    private static final int MIN_BITMAP_WIDTH = 60;
    private static final int MIN_BITMAP_HEIGHT = 60;
    private static final int SINGLE_BITMAP_WIDTH = 240;
    private static final int SINGLE_BITMAP_HEIGHT = 140;
    /**
     * Last non-empty address chosen by setModel.
     */
    private String mUrl = "";
    private RetryTextView mProgressTextView;
    /**
     * Request built by setModel with its listener and options. It stays null until a setModel call
     * gets past the url and context checks, and loadUrl does nothing while it is null.
     */
    private RequestBuilder<Drawable> builder;
    protected boolean mIsRequest = false;
    private TextView mNum;
    protected ImageContainer mContentView;

    private ImageResult mFireworksImgModel;
    private int mMaxBitmapWidth = ViewUtils.dpToPx(MAX_BITMAP_WIDTH);
    private int mMinBitmapWidth = ViewUtils.dpToPx(MIN_BITMAP_WIDTH);
    private int mMaxBitmapHeight = ViewUtils.dpToPx(MAX_BITMAP_HEIGHT);
    private int mMinBitmapHeight = ViewUtils.dpToPx(MIN_BITMAP_HEIGHT);
    /**
     * Current image size in pixels, starting at 240 x 140 dp. resetWidthAndHeight writes it from
     * the load listener, and ImageContainer.onMeasure reads it for both the image and the overlay.
     */
    private int mSingleBitmapWidth = ViewUtils.dpToPx(SINGLE_BITMAP_WIDTH);
    private int mSingleBitmapHeight = ViewUtils.dpToPx(SINGLE_BITMAP_HEIGHT);
    private int mMinArea = ViewUtils.dpToPx(100) * ViewUtils.dpToPx(100);
    private BitmapSizeCalculator mBitmapCalculator;
    private int mNumPadding;
    private int mBorder;
    private int mRoundSize;
    private ImageView mImageView;

    public WaUploadImagesCard(Context context) {
        super(context, "request_upload_image");

        mBitmapCalculator = new BitmapSizeCalculator(context);
        // Building the container also assigns mImageView, mNum and mProgressTextView, so these
        // exist before any setModel or setProgress call.
        mContentView = new ImageContainer(context);
        mNumPadding = ViewUtils.dpToPx(4);
        this.mLeftPadding = 0;
        this.mBorder = ViewUtils.dpToPx(10);
        this.mRoundSize = ViewUtils.dpToPx(4);
    }

    @Override
    public ViewGroup getContent() {
        return mContentView;
    }

    @Override
    public void unsetModel() {
        super.unsetModel();
    }

    @Override
    public void setModel(ChatListItem model) {
        super.setModel(model);
        // mIsSameModel is set by the base setModel. When it is true, the image already shown is
        // kept and no new request starts.
        if (mIsSameModel)
            return;
        mFireworksImgModel = new ImageResult(model.getData());
        String url = "";
        // The native source is used unless it equals the empty string. Only then is src tried, and
        // with both empty, url stays empty.
        if (!"".equals(mFireworksImgModel.getNativeSrc())) {
            url = mFireworksImgModel.getNativeSrc();
        } else if (!"".equals(mFireworksImgModel.getSrc())) {
            url = mFireworksImgModel.getSrc();
        }

        // Without an address nothing is loaded, and mUrl and builder keep their earlier values.
        if (ClickGuard.isEmpty(url)) {
            return;
        }
        mUrl = url;

        // Sets a placeholder for while the image loads, automatic disk caching, and a resize
        // transform that uses the same calculator as the listener below.
        ImageRequestOptions options = new ImageRequestOptions()
            .placeholder(R.drawable.upload_stub_img)
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            .transform(new ImageResizeTransform(getContext(), mBitmapCalculator));

        // Stops before the loader is asked for a request when ClickGuard reports the context
        // unusable.
        if (ClickGuard.isContextInvalid(getContext())) {
            return;
        }

        builder = ImageLoader.with(getContext())
            .load(url)
            .listener(new ImageLoadListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable LoadError e,
                                            Object model,
                                            ImageTarget<Drawable> target,
                                            boolean isFirstResource) {
                    return false;
                }
                // Both callbacks return false, which leaves the loader to put the result or error
                // into the target itself. This listener only reads sizes.
                @Override
                public boolean onResourceReady(Drawable resource,
                                               Object model,
                                               ImageTarget<Drawable> target,
                                               com.bumptech.glide.load.DataSource dataSource,
                                               boolean isFirstResource) {

                    int h = resource.getIntrinsicHeight();
                    int w = resource.getIntrinsicWidth();
                    // A resource reported as not first keeps its intrinsic size, while a first one
                    // goes through the calculator. Either size then goes to resetWidthAndHeight.
                    if (!isFirstResource) {
                        resetWidthAndHeight(w, h);
                        return false;
                    }

                    BitmapSizeCalculator.SizeParam result = mBitmapCalculator.calculate(w, h);
                    resetWidthAndHeight(result.getWidth(), result.getHeight());
                    return false;
                }
            });

        // When the model has no extra data, placeholder is called again on the same options object
        // before apply. This puts the download default icon in place of the upload stub.
        if (mModel.getExtraData() == null) {
            options.placeholder(R.drawable.wa_pay_pic_image_download_default_icon);
        }

        builder.apply(options);

        loadUrl(mUrl);
    }


    /**
     * Shared by setModel and the retry callback, so both loads reuse the same listener and
     * options. An IllegalStateException during load or into is swallowed, and the view keeps
     * whatever it showed.
     */
    private void loadUrl(String url) {
        try{
            if (builder != null)
                builder.load(url).into(mImageView);
        } catch (IllegalStateException e) {

        }

    }

    /**
     * The relayout is skipped only when the new size equals both the stored size and the card's
     * own measured size. Otherwise the size is stored, with a zero width or height replaced by the
     * maximum; for example, 300 x 0 becomes 240 x 140 dp in pixels. requestLayout is then posted
     * on the container, so the remeasure runs in a later message-loop pass rather than inside the
     * loader callback.
     */
    private void resetWidthAndHeight(int width, int height) {
        if (height == mSingleBitmapHeight && height == getMeasuredHeight()
                && width == mSingleBitmapWidth && width == getMeasuredWidth()) {

            return;
        }

        mSingleBitmapHeight = height;
        mSingleBitmapWidth = width;

        if (mSingleBitmapHeight == 0 || mSingleBitmapWidth == 0) {
            mSingleBitmapWidth = mMaxBitmapWidth;
            mSingleBitmapHeight = mMaxBitmapHeight;
        }

        post(new Runnable() {
            @Override
            public void run() {
                mContentView.requestLayout();
            }
        });
    }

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
     * Values 0 to 99 show the percentage without the icon, so 42 gives "42%". The value -1 shows
     * the retry label with its icon. Anything else, such as 100 or -2, hides the overlay.
     */
    private void setProgress(int progress) {
        Logger.debug("yyy", "setProgress: " + progress);
        if(progress >= 0 && progress < 100) {
            mProgressTextView.setVisibility(View.VISIBLE);
            mProgressTextView.setTextAndIcon(progress + "%", false);
        } else if (progress == -1 ) {
            mProgressTextView.setVisibility(VISIBLE);
            mProgressTextView.setTextAndIcon("重新上传", true);
        } else {
            mProgressTextView.setVisibility(GONE);
        }
    }

    /**
     * Overlay that centers a text and, when shown, a 16dp retry icon to the text's left.
     */
    class RetryTextView extends ViewGroup {

        private boolean mShowIcon;
        private TextView mTextView;
        private ImageView mIconView;
        private int mIconPadding = ViewUtils.dpToPx(16);

        public RetryTextView(Context context) {
            super(context);

            mTextView = new TextView(context);
            mTextView.setText("点击重新上传");
            ViewGroup.LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            mTextView.setLayoutParams(lp);
            mTextView.setTextColor(ViewUtils.getColorCompat(R.color.wa_new_room_1050));

            addView(mTextView);

            mIconView = new ImageView(context);
            mIconView.setImageResource(R.drawable.room_date_retry);
            mIconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            addView(mIconView);
        }

        public void setTextAndIcon(String text, boolean showIcon) {
            mTextView.setText(text);
            if (showIcon) {
                mIconView.setVisibility(VISIBLE);
            } else {
                mIconView.setVisibility(GONE);
            }
            mShowIcon = showIcon;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // width is read from the height spec and height from the width spec, and
            // setMeasuredDimension swaps them back. The result is the offered width by the offered
            // height, which ImageContainer sets exactly to the image size.
            int width = MeasureSpec.getSize(heightMeasureSpec);
            int height = MeasureSpec.getSize(widthMeasureSpec);
            // MeasureSpec.UNSPECIFIED passed as a raw spec equals size 0 in unspecified mode, so
            // the text takes its natural size. The icon is measured as a fixed square of
            // mIconPadding.
            mTextView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            ViewUtils.measureExactly(mIconView, mIconPadding, mIconPadding);

            setMeasuredDimension(height, width);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();

            // With the icon shown, the text moves right by the icon width so the pair is centered.
            // For width 200, text 80 and icon 16, the text sits at (200-96)/2+16 = 68 and the icon
            // at 52. The icon is placed at that spot in both branches and is simply GONE when not
            // shown.
            if (mShowIcon) {
                ViewUtils.layoutAt(mTextView,
                        ((width - mTextView.getMeasuredWidth() - mIconView.getMeasuredWidth()) / 2 + mIconView.getMeasuredWidth()),
                        (height - mTextView.getMeasuredHeight()) / 2);
            } else {
                ViewUtils.layoutAt(mTextView,
                        ((width - mTextView.getMeasuredWidth()) / 2),
                        (height - mTextView.getMeasuredHeight()) / 2);
            }

            ViewUtils.layoutAt(mIconView,
                    ((width - mTextView.getMeasuredWidth() - mIconView.getMeasuredWidth()) / 2) ,
                    (height - mIconView.getMeasuredHeight()) / 2);
        }
    }

    @Override
    public void onUploadProgress(int progress) {
        setProgress(progress);
    }

    /**
     * Content view of the card. Its constructor fills the outer card's view fields and adds them
     * in draw order, with the image at the bottom and the progress overlay on top.
     */
    class ImageContainer extends FrameLayout implements View.OnLongClickListener {
        public View bottomBar;

        public ImageContainer(Context context) {
            super(context);

            mImageView = new ImageView(getContext());
            addView(mImageView);

            bottomBar = new View(context);
            bottomBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.wa_chat_image_item_bottom_bar));
            this.addView(bottomBar);

            mNum = new TextView(context);
            mNum.setTextSize(14);
            mNum.setTextColor(0x99F9F9F9);
            this.addView(mNum);

            mProgressTextView = new RetryTextView(context);
            mProgressTextView.setBackgroundResource(R.drawable.pay_fill_container);
            this.addView(mProgressTextView);

            // onLongClick returns true, which consumes long presses so nothing else handles them.
            setOnLongClickListener(this);
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    WaLabChatModel labChatModel = getLabChatModel(mModel);
                    if (labChatModel == null)
                        return;
                    // State -1 sends the item to the list bridge as event 14. Otherwise only an
                    // image result with non-empty JSON and id 999 is retried. Its callback reloads
                    // through the same builder, using the native source or else src.
                    if(labChatModel.getStateUpdater().getState() == -1) {
                        mListBridge.handleEvent(14, labChatModel);
                    } else if (mFireworksImgModel !=null && !TextUtils.isEmpty(mFireworksImgModel.getJson()) && mFireworksImgModel.id == 999) {
                        final String url = parseTitle(mModel.getData());
                        mFireworksImgModel.setListener(new ValueResultCallback<Integer>() {
                            @Override
                            public void onResult(Integer integer) {
                                String url = "";
                                if (!"".equals(mFireworksImgModel.getNativeSrc())) {
                                    url = mFireworksImgModel.getNativeSrc();
                                } else if (!"".equals(mFireworksImgModel.getSrc())) {
                                    url = mFireworksImgModel.getSrc();
                                }
                                loadUrl(url);
                            }
                        });
                        ImageRouter.getInstance().retry(mFireworksImgModel);
                    }

                }
            });
        }

        /**
         * Returns the "title" string, or "" when the key is missing or the data is not valid JSON.
         */
        private String parseTitle(String data) {
            try {
                JSONObject json = new JSONObject(data);
                if (json.has("title")) {
                    return json.getString("title");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            // A faint tint, 0x08000000 (black at alpha 8), marks the press and is cleared on up or
            // cancel. Calling super keeps click and long-click detection working.
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mImageView.setColorFilter(0x08000000);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mImageView.setColorFilter(0);
                    break;
            }
            return super.onTouchEvent(ev);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The container takes exactly the stored image size, whatever its parent offers. The
            // overlay matches that size, the number label may use up to the parent's width, and
            // the bottom bar is sized to the label.
            ViewUtils.measureExactly(mImageView, mSingleBitmapWidth, mSingleBitmapHeight);
            setMeasuredDimension(mImageView.getMeasuredWidth(), mImageView.getMeasuredHeight());

            int widthSize = MeasureSpec.getSize(widthMeasureSpec);

            int childWidthSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.AT_MOST);

            mNum.measure(childWidthSpec, MeasureSpec.UNSPECIFIED);
            ViewUtils.measureExactly(mProgressTextView, mSingleBitmapWidth, mSingleBitmapHeight);
            ViewUtils.measureExactly(bottomBar, mNum.getMeasuredWidth(), mNum.getMeasuredHeight());

        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            ViewUtils.layoutAt(mImageView, 0, 0);
            ViewUtils.layoutAt(mProgressTextView, 0, 0);
            // The label and the bar share one spot at the bottom-left, inset by mNumPadding, so
            // the bar lies exactly behind the label. With height 420, padding 12 and label height
            // 50, both tops are at 358.
            ViewUtils.layoutAt(mNum, mNumPadding, getMeasuredHeight() - mNumPadding - mNum.getMeasuredHeight());
            ViewUtils.layoutAt(bottomBar, mNumPadding, getMeasuredHeight() - mNumPadding - mNum.getMeasuredHeight());

        }

        @Override
        public boolean onLongClick(View v) {
            return true;
        }
    }
}
