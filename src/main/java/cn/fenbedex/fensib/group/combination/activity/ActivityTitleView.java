/*
 * A title overlay for a cover image: a single-line ellipsized title above a description, with an
 * optional tag drawable to the left of the description. Width comes from the parent, and height is
 * the sum of the two text heights. Both texts are inset by padding on each side, and the
 * description also loses the tag's width while the tag is visible. setGradientEnabled switches
 * between a transparent background and a top-to-bottom dark gradient.
 */
package cn.fenbedex.fensib.group.combination.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import unnamed.ViewUtils;

class ActivityTitleView extends FrameLayout {
    private TextView titleView;
    private TextView descView;
    private View tagView;

    /**
     * The horizontal inset used on both sides of each text, fixed at construction.
     */
    private int padding = ViewUtils.dpToPx( 8 );

    public ActivityTitleView( @NonNull Context context ) {
        super( context );

        titleView = new TextView( context );
        titleView.setTextSize( 18 );
        titleView.setTextColor( Color.WHITE );
        titleView.setSingleLine();
        titleView.setEllipsize( TextUtils.TruncateAt.END );
        titleView.setPadding( ViewUtils.dpToPx( 4 ),
                ViewUtils.dpToPx( 8 ),
                ViewUtils.dpToPx( 3 ),
                0 );
        addView( titleView );

        descView = new TextView( context );
        descView.setTextSize( 12 );
        descView.setTextColor( Color.WHITE );
        descView.setPadding( ViewUtils.dpToPx( 4 ),
                ViewUtils.dpToPx( 12 ),
                ViewUtils.dpToPx( 4 ),
                ViewUtils.dpToPx( 12 ) );
        addView( descView );

        tagView = new View( context );
        // Hidden until setTagRes is called. Once shown, nothing in this class hides it again.
        tagView.setVisibility( GONE );
        addView( tagView );

        setGradientEnabled( false );
    }

    public void setGradientEnabled( boolean enable ) {
        if ( enable ) {
            GradientDrawable gradientDrawable = new GradientDrawable();
            // Runs from fully transparent at the top to black with alpha 0x7f at the bottom,
            // darkening the lower part where the text sits.
            gradientDrawable.setColors( new int[] { 0x00000000, 0x7f000000 } );
            gradientDrawable.setOrientation( GradientDrawable.Orientation.TOP_BOTTOM );

            setBackground( gradientDrawable );
        } else {
            // Color 0 is fully transparent, so any image under the overlay shows through
            // unchanged.
            setBackgroundColor( 0 );
        }
    }

    public void setTagRes( int resId ) {
        tagView.setBackgroundResource( resId );
        tagView.setVisibility( VISIBLE );
    }

    @Override protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec ) {
        int width = MeasureSpec.getSize( widthMeasureSpec );

        // The title gets an exact width and an UNSPECIFIED height of 0, so it takes its natural
        // one-line height. For example, a width of 400px with padding 20px gives 360px.
        titleView.measure( MeasureSpec.makeMeasureSpec( width - padding * 2, MeasureSpec.EXACTLY ), 0 );
        if ( tagView.getVisibility() == VISIBLE ) {
            // The tag is measured first so its width can be taken off the description's width.
            tagView.measure( 0, 0 );
            descView.measure(
                    MeasureSpec.makeMeasureSpec( width - tagView.getMeasuredWidth() - padding * 2, MeasureSpec.EXACTLY ), 0 );

        } else {
            descView.measure(
                    MeasureSpec.makeMeasureSpec( width - padding * 2, MeasureSpec.EXACTLY ), 0 );
        }
        // The tag's height is not included, so a tag taller than the description can extend past
        // this view.
        int height = titleView.getMeasuredHeight() + descView.getMeasuredHeight();

        setMeasuredDimension( width, height );
    }

    @Override protected void onLayout( boolean changed, int l, int t, int r, int b ) {
        // The title's own 8dp top padding adds to this 4dp offset.
        ViewUtils.layoutAt( titleView, padding, ViewUtils.dpToPxRounded( 4 ) );
        if ( tagView.getVisibility() == VISIBLE ) {
            ViewUtils.layoutAt( descView,
                    padding + tagView.getMeasuredWidth(),
                    titleView.getBottom() - ViewUtils.dpToPxRounded( 4 ) );
            // The tag is aligned against the description and placed at the left inset, in the gap
            // left by shifting the description right.
            ViewUtils.alignVertically( tagView, descView, padding );
        } else {
            ViewUtils.layoutAt( descView, padding, titleView.getBottom() - ViewUtils.dpToPxRounded( 4 ) );
        }
    }

    public void setTexts( String title, String desc ) {
        titleView.setText( title );
        descView.setText( desc );
    }
}
