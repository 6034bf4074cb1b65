/*
 * Base card for editing a combination entry. It stacks a background image, a cover rounded by
 * mRoundConfig, a title view, a description line and a small action button in a horizontally
 * padded box. onModelChanged runs the parent's handling, then updateView, an empty hook for
 * subclasses. onMeasure scales a 328 by 233 dp design box to the available width, and onLayout
 * places the children from the bottom up.
 */
package cn.fenbedex.fensib.group.combination.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.fensib.WaApplication;
import cn.fenbedex.fensib.chat.list.ChatListItem;
import cn.fenbedex.fensib.group.combination.WaBasicCombinationCard;

import unnamed.DiskCacheStrategy;
import unnamed.ImageLoadListener;
import unnamed.ImageRequestOptions;
import unnamed.ImageTarget;
import unnamed.ImageLoadUtil;
import unnamed.ClickGuard;
import unnamed.LoadError;
import unnamed.ImageLoader;
import unnamed.RoundShapeTransformation;
import unnamed.ViewUtils;

class WaEditCard extends WaBasicCombinationCard {

    /**
     * These start as the design size. onMeasure overwrites both with the fitted size, so later
     * passes scale from the last result and keep the ratio up to rounding.
     */
    private int mWidth = ViewUtils.dpToPx(328);
    private int mHeight = ViewUtils.dpToPx(233);

    private int mPadding = ViewUtils.getDefaultPadding();

    private int mContentPaddingTop = ViewUtils.dpToPx(8);

    /**
     * Shared by every cover load. The constructor sets a 4 dp radius with the bottom corner flags
     * off, and the first measure fills in the width and height.
     */
    protected RoundShapeTransformation.Config mRoundConfig = new RoundShapeTransformation.Config();

    protected ImageView mBgView;
    protected ImageView mCoverImageView;
    protected ActivityTitleView mActivityTitleView;
    protected TextView mDescView;
    protected TextView mActionBtn;

    // 通过内容计算出来的边缘
    private int mContentPaddingX;

    public WaEditCard(@NonNull Context context) {
        super(context);

        mRoundConfig.radius = ViewUtils.dpToPx(4);
        mRoundConfig.bottomLeft = false;
        mRoundConfig.bottomRight = false;

        mBgView = new ImageView(context);
        addView(mBgView);

        mCoverImageView = new ImageView(context);
        mCoverImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(mCoverImageView);

        mActivityTitleView = new ActivityTitleView(context);
        addView(mActivityTitleView);

        mDescView = new TextView(context);
        mDescView.setTextColor(Color.WHITE);
        mDescView.setTextSize(13);
        mDescView.setText("还没有人参加，快去参加吧～");
        addView(mDescView);

        mActionBtn = new TextView(context);
        mActionBtn.setTextSize(17);
        mActionBtn.setText("编辑");
        mActionBtn.setGravity(Gravity.CENTER);
        addView(mActionBtn);
    }

    @Override
    protected void onModelChanged(ChatListItem model) {
        super.onModelChanged(model);
        updateView();
    }


    @Override
    public void release() {
        super.release();
        ImageLoadUtil.clearImage(mCoverImageView);
        mCoverImageView.setImageDrawable(null);
    }

    protected void updateView() {

    }

    protected void loadCoverImg(String imgUrl) {
        // 需要停止动画
        mActivityTitleView.setGradientEnabled(false);

        ImageLoadUtil.clearImage(mCoverImageView);
        mCoverImageView.setImageDrawable(null);

        // An empty URL leaves the cover cleared and the title gradient off. A successful load
        // turns the gradient back on, while a failed one leaves it off.
        if (!ClickGuard.isEmpty(imgUrl)) {
            ImageRequestOptions requestOptions = new ImageRequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
                                                                          .centerCrop()
                                                                          .transform(new RoundShapeTransformation(WaApplication.appContext, mRoundConfig));

            ImageLoader.with(getContext())
                          .load(imgUrl)
                          .apply(requestOptions)
                          .listener(new ImageLoadListener<Drawable>() {
                              @Override
                              public boolean onResourceReady(Drawable resource, Object model, ImageTarget<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                                  mActivityTitleView.setGradientEnabled(true);
                                  return false;
                              }

                              @Override
                              public boolean onLoadFailed(@Nullable LoadError e, Object model, ImageTarget<Drawable> target, boolean isFirstResource) {
                                  return false;
                              }
                          })
                          .into(mCoverImageView);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWith = MeasureSpec.getSize(widthMeasureSpec);


        // 计算idealwith and idealheight
        int idealWidth = measuredWith - ViewUtils.getDefaultPadding() * 2;
        // If the default padding were 16 dp, a 360 dp spec would give idealWidth 328 and
        // idealHeight 233. A 328 dp spec would then give 296 and round(233 × 296 / 328) = 210.
        int idealHeight = Math.round(mHeight * 1f * idealWidth / mWidth);

        mWidth = idealWidth;
        mHeight = idealHeight;

        // This works out to exactly the default padding, so every child is offset by it in
        // onLayout.
        mContentPaddingX = (measuredWith - mWidth) / 2;

        // The cover leaves room for the description and two paddings. mDescView is measured only
        // further down, so this uses its height from the previous pass, which is 0 on the first
        // one.
        ViewUtils.measureExactly(mCoverImageView, mWidth, mHeight - mDescView.getMeasuredHeight() - mPadding * 2);
        // Only the first measured cover size is stored, so later loads keep rounding to that size
        // even if the card is remeasured.
        if (mRoundConfig.width == 0) {
            mRoundConfig.width = mCoverImageView.getMeasuredWidth();
            mRoundConfig.height = mCoverImageView.getMeasuredHeight();
        }

        mDescView.measure(0, 0);
        ViewUtils.measureExactly(mActivityTitleView, mWidth, 0);

        ViewUtils.measureExactly(mActionBtn, ViewUtils.dpToPx(50), ViewUtils.dpToPx(28));

        ViewUtils.measureExactly(mBgView, mWidth, mHeight);

        int measuredHeight = mHeight + mContentPaddingTop;
        setMeasuredDimension(measuredWith, measuredHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {


        int padding = mPadding;

        // The description sits one padding above the bottom edge, and the title sits one padding
        // above the description.
        int descTop = getMeasuredHeight() - padding - mDescView.getMeasuredHeight();

        ViewUtils.layoutAt(mDescView, padding + mContentPaddingX, descTop);
        // The button's left edge is chosen so its right side sits one padding inside the box's
        // right edge, level with the description.
        ViewUtils.alignVertically(mActionBtn, mDescView, getMeasuredWidth() - mActionBtn.getMeasuredWidth() - padding - mContentPaddingX);

        int titleTop = descTop - (padding + mActivityTitleView.getMeasuredHeight());

        ViewUtils.layoutAt(mActivityTitleView, mContentPaddingX, titleTop);
        ViewUtils.layoutAt(mCoverImageView, mContentPaddingX, mContentPaddingTop);

        ViewUtils.layoutAt(mBgView, mContentPaddingX, mContentPaddingTop);
    }
}
