/*
 * Shows a chat item's first image as one large, tappable picture with a member footer above it,
 * and opens a detail view on tap. setModel reads the image's stored width and height, sizes the
 * view from them through a BitmapSizeCalculator, and starts an image request whose listener
 * re-sizes the view from the decoded drawable. If the decoded image is too small, the listener
 * removes the item from the adapter instead. resetWidthAndHeight only stores the chosen size in
 * fields, and onMeasure applies it on the next measure pass.
 */
package cn.fenbedex.fensib.home.user.fansgroup;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import unnamed.ImageLoader;
import unnamed.DiskCacheStrategy;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.view.View;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.target.Target;

import cn.fenbedex.corelib.core.WaINoProGuard;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.chat.list.ChatImageView;
import cn.fenbedex.fensib.card_feature.talk.group_notification.detail.NotificationDetailView;
import cn.fenbedex.fensib.common.base_model.FeedEntry;
import cn.fenbedex.fensib.common.base_model.ImageResult;
import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleAdapter;

import unnamed.BitmapSizeCalculator;
import unnamed.ChatItem;
import unnamed.ClickGuard;
import unnamed.ImageBitmapCalculator;
import unnamed.ViewClickListener;
import unnamed.ViewUtils;

public class WaImagesFlowCard extends WaBaseRecycleItem<ChatItem> implements WaINoProGuard {

    public WaImagesFlowCard(Context context, WaRecycleAdapter adapter) {
        super(context);
        mAdapter = adapter;
        mImageView = new ChatImageView(getContext());
        mImageView.setIsBigImg(true);
        // Returning true consumes the long press, so holding the image does nothing and does not
        // fall through to the click.
        mImageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });
        addView(mImageView);
        mImageView.setOnClickListener(new ViewClickListener(true) {
            @Override
            public void onSafeClick(View view) {
                // Reads mModel when tapped, so the detail view gets whatever model is bound at
                // that moment.
                NotificationDetailView detailView = new NotificationDetailView(getContext(), mModel);
                AppUiManager.getInstance().showView(detailView);
            }
        });
        mFooter = new FansMemberCard(getContext());
        addView(mFooter);
    }

    @Override
    protected void onModelChanged(ChatItem model) {
        setModel(model);
    }

   @Override
    public void release() {
        super.release();
        mImageView.clearImage();
    }

    private ChatImageView mImageView;
    private FansMemberCard mFooter;
    private WaRecycleAdapter mAdapter;

    private int mNumPadding;
    private int mSingleBitmapWidth;
    private int mSingleBitmapHeight;

    private int mMinArea;
    private int mMaxBitmapWidth;
    private int mBorder;
    private int mMinBitmapWidth;
    private int mMaxBitmapHeight;
    private int mMinBitmapHeight;
    private int mRoundSize;

    private static final int MAX_BITMAP_HEIGHT = 160;
    private static final int MIN_BITMAP_HEIGHT = 60;
    private static final int MIN_BITMAP_WIDTH = 60;
    private static final int SINGLE_BITMAP_HEIGHT = 140;

    private BitmapSizeCalculator mBitmapCalculator;

    protected boolean mIsRequest = false;

    @Override
    public void setModel(ChatItem model) {
        mModel = model;
        mImageView.sizeMode = 2;
        mImageView.clearImage();
        mFooter.setData(mModel);
        cn.fenbedex.fensib.common.ChatItem c = mModel.content;
        // Each early return below leaves the previous size in place; the image is cleared and the
        // footer shows the new model.
        if (c == null)
            return;
        if (c.items == null || c.items.size() == 0)
            return;
        // Casts without checks: the first entry must be a FeedEntry whose dataModel is an
        // ImageResult, or a ClassCastException is thrown.
        FeedEntry e = (FeedEntry) c.items.get(0);
        if (e == null)
            return;
        // only the first image of the entry is shown
        ImageResult imageResult = (ImageResult) e.dataModel;
        int imgWidth = imageResult.getWidthAt(0);
        int imgHeight = imageResult.getHeightAt(0);
        String src = imageResult.getSrc(0);

        // Created before the src check, and the listener below reuses this same instance when the
        // image arrives.
        mBitmapCalculator = new ImageBitmapCalculator(getContext());

        if (ClickGuard.isEmpty(src))
            return;

        // Clears the size from any earlier load, so it cannot be mistaken for the new image's
        // size.
        mTransformParam = null;
        BitmapSizeCalculator.SizeParam sizeParam = mBitmapCalculator.calculate(imgWidth, imgHeight);
        // Sets a first size from the stored dimensions so the view can be laid out before the
        // image decodes.
        resetWidthAndHeight(sizeParam.getWidth(), sizeParam.getHeight());
        mUrl = src;
        // No request is built for a destroyed activity, so mRequestBuilder keeps its previous
        // value.
        if (ClickGuard.isActivityDestroyed(getContext())) return;

        mRequestBuilder = ImageLoader.with(getContext()).load(src).
                apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA));
        // Captured so a late callback removes the item this request was made for, even after the
        // view has been rebound to another model.
        final ChatItem boundItem = mModel;
        mRequestBuilder.listener(new RequestListener<Drawable>() {

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                int height = resource.getIntrinsicHeight();
                int width = resource.getIntrinsicWidth();
                // Small means both sides are under 280 px. For example, 200x250 is small and the
                // item is removed, while 200x300 is kept because its height reaches 280.
                boolean isSmall = !(width >= 280 || height >= 280);
                if (isSmall) {
                    mAdapter.remove(boundItem);
                    // Returning false lets the request go on and deliver the drawable to its
                    // target as usual.
                    return false;
                }
                mTransformParam = mBitmapCalculator.calculate(width, height);
                // an animated drawable is never shown cropped
                if (mTransformParam.heightClipped && (resource instanceof GifDrawable)) {
                    // Shows the GIF at its full height instead of a clipped one.
                    mTransformParam.displayHeight = mTransformParam.fullHeight;
                    mTransformParam.heightClipped = false;
                }
                boolean isScale = mTransformParam.heightClipped;
                resetWidthAndHeight(mTransformParam.getWidth(), mTransformParam.getHeight());
                return false;
            }

            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                return false;
            }
        });
        loadUrl();
    }

    private String mUrl = "";
    private RequestBuilder<Drawable> mRequestBuilder;

    /**
     * Replaces whatever was shown with a transparent placeholder, then hands the prepared builder
     * to the image view. An IllegalStateException from these steps is swallowed, so the card just
     * stays blank.
     */
    private void loadUrl() {
        try {
            mImageView.clearImage();
            mImageView.setPlaceHolder(R.drawable.transparent);
            if (mRequestBuilder != null)
                mImageView.loadUrl(mUrl, mRequestBuilder);
        } catch (IllegalStateException e) {}
    }

    private BitmapSizeCalculator.SizeParam mTransformParam;

    private void resetWidthAndHeight(int width, int height) {
        // Returns early only when the new size equals both the stored size and the current
        // measured size. Otherwise the fields are overwritten.
        if (height == mSingleBitmapHeight && height == getMeasuredHeight()
                && width == mSingleBitmapWidth && width == getMeasuredWidth())
            return;
        mSingleBitmapHeight = height;
        mSingleBitmapWidth = width;
        // A zero in either side replaces both sides with the max fields, so the image is never
        // measured with a zero side.
        if (mSingleBitmapHeight == 0 || mSingleBitmapWidth == 0) {
            mSingleBitmapWidth = mMaxBitmapWidth;
            mSingleBitmapHeight = mMaxBitmapHeight;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = View.MeasureSpec.getSize(widthMeasureSpec);
        ViewUtils.measureExactly(mImageView, mSingleBitmapWidth, mSingleBitmapHeight);
        // A height spec of 0 is UNSPECIFIED, so the footer takes its natural height at the card's
        // width.
        mFooter.measure(widthMeasureSpec, 0);
        // The card's height is the image height plus the footer height; its width is whatever the
        // parent offers.
        setMeasuredDimension(w, mImageView.getMeasuredHeight() + mFooter.getMeasuredHeight());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        ViewUtils.layoutAt(mFooter, 0, 0);
        // Centres the image horizontally below the footer. For example, a 1080 px card with a 600
        // px image puts the image's left edge at 240.
        ViewUtils.layoutAt(mImageView, (getMeasuredWidth() - mImageView.getMeasuredWidth()) / 2, mFooter.getBottom());
    }
}
