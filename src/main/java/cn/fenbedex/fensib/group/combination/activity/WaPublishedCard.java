/*
 * The base layout for published activity cards: a 310dp-tall card with a background view, a cover
 * with rounded top corners, a title overlay on the cover's lower edge, a placeholder icon, a
 * description line, an action button and a corner tag. Subclasses style these views in their
 * constructors, give a fallback image through setBgResId and fill content in updateView, which
 * onModelChanged calls after the parent class handles the item. loadImage loads the cover from a
 * URL, turning on the title gradient when it succeeds, or loads the fallback resource and shows
 * the icon. release clears the cover so the card can be reused.
 */
package cn.fenbedex.fensib.group.combination.activity;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;
import unnamed.ImageLoader;
import unnamed.DiskCacheStrategy;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.DataSource;

import cn.fenbedex.fensib.WaApplication;
import cn.fenbedex.fensib.chat.list.ChatListItem;
import cn.fenbedex.fensib.group.combination.WaBasicCombinationCard;

import unnamed.ImageLoadUtil;
import unnamed.RoundShapeTransformation;
import unnamed.ViewUtils;
import unnamed.ClickGuard;

class WaPublishedCard extends WaBasicCombinationCard {
    /**
     * The fallback cover resource, 0 until setBgResId is called.
     */
    private int bgResId;

    protected ImageView mBgView;
    protected ImageView mCoverImageView;
    protected ImageView mIconView;
    protected ActivityTitleView mActivityTitleView;
    protected TextView mDescView;
    protected ActionButton mActionBtn;
    protected View mTag;

    private int mImageHeight;
    /**
     * Shared with every cover transformation; its size is filled in onMeasure.
     */
    protected RoundShapeTransformation.Config mRoundConfig;

    public WaPublishedCard( @NonNull Context context ) {
        super( context );
        setBackgroundColor( Color.WHITE );

        mImageHeight = ViewUtils.dpToPxRounded( 180 );

        mRoundConfig = new RoundShapeTransformation.Config();
        mRoundConfig.radius = ViewUtils.dpToPx( 4 );
        // Only the top corners are rounded, so the cover's bottom edge meets the description area
        // square.
        mRoundConfig.bottomLeft = mRoundConfig.bottomRight = false;

        // Child order sets drawing order: the background is drawn first, behind the cover, and the
        // action button is drawn last, on top.
        mBgView = new ImageView( context );
        addView( mBgView );

        mCoverImageView = new ImageView( context );
        mCoverImageView.setScaleType( ImageView.ScaleType.CENTER_CROP );
        addView( mCoverImageView );

        mIconView = new ImageView( context );
        addView( mIconView );

        mActivityTitleView = new ActivityTitleView( context );
        addView( mActivityTitleView );

        mDescView = new TextView( context );
        mDescView.setTextColor( 0xff424242 );
        mDescView.setTextSize( 12 );
        addView( mDescView );

        mTag = new View( context );
        addView( mTag );

        mActionBtn = new ActionButton( context );
        addView( mActionBtn );
    }

    public void setBgResId( int resId ) {
        bgResId = resId;
    }

    @Override protected void onModelChanged( ChatListItem item ) {
        super.onModelChanged( item );

        // Runs after the parent has handled the item, so subclasses see the new model in
        // updateView.
        updateView();
    }

    /**
     * An empty hook that subclasses override to fill the views.
     */
    protected void updateView() {
    }

    @Override public void release() {
        super.release();
        // The pending load is cleared before the drawable is dropped, so a late result can't fill
        // a released card.
        ImageLoadUtil.clearImage( mCoverImageView );
        mCoverImageView.setImageDrawable( null );
    }

    protected void loadImage( String imgUrl ) {
        // Each load starts from a reset, so a reused card shows no old image, icon or gradient.
        ImageLoadUtil.clearImage( mCoverImageView );
        mCoverImageView.setImageDrawable( null );
        mIconView.setVisibility( GONE );
        mActivityTitleView.setGradientEnabled( false );

        // The cover stays empty when this check is true, after the reset above.
        if ( ClickGuard.isNotAvailable( getContext() ) )
            return;

        if ( ! ClickGuard.isEmptyUrl( imgUrl ) ) {
            ImageLoader.with( getContext() ).load( imgUrl )
                    .apply( new RequestOptions()
                            .diskCacheStrategy( DiskCacheStrategy.DATA )
                            .centerCrop()
                            .transform( new RoundShapeTransformation( WaApplication.appContext, mRoundConfig ) ) )
                    .listener( new RequestListener<Drawable>() {
                        @Override public boolean onResourceReady( Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource ) {
                            // Darken the title area once a cover image is shown
                            mActivityTitleView.setGradientEnabled( true );
                            // Returning false lets the library set the drawable on the target as
                            // usual.
                            return false;
                        }

                        @Override public boolean onLoadFailed( @Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource ) {
                            // Returning false keeps the library's normal failure handling, and the
                            // gradient stays off.
                            return false;
                        }
                    } )
                    .into( mCoverImageView );

        } else {
            ImageLoader.with( getContext() ).load( bgResId )
                    .apply( new RequestOptions()
                            .diskCacheStrategy( DiskCacheStrategy.DATA )
                            .centerCrop()
                            .transform( new RoundShapeTransformation( WaApplication.appContext, mRoundConfig ) ) )
                    .into( mCoverImageView );

            // The icon is shown only on the fallback path, over the placeholder image.
            mIconView.setVisibility( VISIBLE );
        }
    }

    @Override protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec ) {
        int width = MeasureSpec.getSize( widthMeasureSpec );
        // The height is fixed at 310dp, whatever the spec asks for.
        int height = ViewUtils.dpToPxRounded( 310 );

        int imageWidth = width - ViewUtils.dpToPxRounded( 32 );
        int imageHeight = mImageHeight;
        int bgHeight = height - ViewUtils.dpToPxRounded( 16 );

        // The cover is 2dp narrower and 1dp shorter than the image area. Laid out 1dp in from the
        // left and top, it sits inside the background's border on three sides.
        ViewUtils.measureExactly( mCoverImageView,
                imageWidth - ViewUtils.dpToPxRounded( 2 ), imageHeight - ViewUtils.dpToPxRounded( 1 ) );
        ViewUtils.setSquareSize( mIconView, ViewUtils.dpToPxRounded( 90 ) );

        // The size is taken only while width is still 0, so the transformation keeps the first
        // measured cover size.
        if ( mRoundConfig.width == 0 ) {
            mRoundConfig.width = mCoverImageView.getMeasuredWidth();
            mRoundConfig.height = mCoverImageView.getMeasuredHeight();
        }

        mDescView.measure( 0, 0 );
        ViewUtils.measureExactly( mTag, ViewUtils.dpToPx( 74 ), ViewUtils.dpToPx( 28 ) );
        // ActivityTitleView ignores the height spec and computes its height from its texts.
        ViewUtils.measureExactly( mActivityTitleView, imageWidth, 0 );
        // The button is 16dp narrower on each side, which matches its 16dp left offset in
        // onLayout.
        ViewUtils.measureExactly( mActionBtn, imageWidth - ViewUtils.dpToPxRounded( 16 ) * 2, ViewUtils.dpToPx( 58 ) );
        ViewUtils.measureExactly( mBgView, imageWidth, bgHeight );

        setMeasuredDimension( width, height );
    }

    @Override protected void onLayout( boolean changed, int l, int t, int r, int b ) {
        int cardPaddingX = ViewUtils.dpToPxRounded( 16 );
        int cardPaddingY = ViewUtils.dpToPxRounded( 8 );

        ViewUtils.layoutAt( mCoverImageView,
                cardPaddingX + ViewUtils.dpToPxRounded( 1 ),
                cardPaddingY + ViewUtils.dpToPxRounded( 1 ) );
        ViewUtils.layoutAt( mBgView, cardPaddingX, cardPaddingY );

        int iconPaddingX = cardPaddingX + ViewUtils.dpToPxRounded( 16 );
        int iconPaddingY = cardPaddingY + ViewUtils.dpToPxRounded( 16 );

        ViewUtils.layoutAt( mIconView, iconPaddingX, iconPaddingY );

        // The cover has to be laid out before this read so getBottom is current.
        int imageBottom = mCoverImageView.getBottom();
        // The overlay's bottom lines up with the cover's bottom, so the gradient darkens the lower
        // part of the image.
        int titleBottom = imageBottom - mActivityTitleView.getMeasuredHeight();

        ViewUtils.layoutAt( mActivityTitleView, cardPaddingX, titleBottom );

        int descPaddingX = cardPaddingX + ViewUtils.dpToPxRounded( 16 );
        int descPaddingY = imageBottom + ViewUtils.dpToPx( 8 );

        ViewUtils.layoutAt( mDescView, descPaddingX, descPaddingY );

        // The button sits 16dp below the description. For example, a description starting at 500px
        // with a height of 40px and 16dp at 48px puts the button at 588px.
        int buttonPy = descPaddingY + mDescView.getMeasuredHeight() + ViewUtils.dpToPxRounded( 16 );
        ViewUtils.layoutAt( mActionBtn, cardPaddingX + ViewUtils.dpToPxRounded( 16 ), buttonPy );

        // The tag sits in the background's top-right corner, inset 16dp from the right edge and
        // 16dp from the top.
        ViewUtils.layoutAt( mTag,
                mBgView.getRight() - mTag.getMeasuredWidth() - ViewUtils.dpToPxRounded( 16 ),
                mBgView.getTop() + ViewUtils.dpToPxRounded( 16 ) );
    }
}
