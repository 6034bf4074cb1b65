/*
 * A rounded-outline button showing a decoration drawable at a fixed offset, a white title and an
 * optional reward badge below the title. It takes the exact size its parent passes and gives each
 * child its natural size. In layout the title is centered alone, or, when the badge is visible,
 * the title and badge are stacked and centered as a group. setHasExcitation shows or hides the
 * badge, while setExcitationNum always shows it and sets its text.
 */
package cn.fenbedex.fensib.group.combination.activity;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.fenbedex.fensib.R;

import unnamed.ViewUtils;

public class ActionButton extends FrameLayout {
    private View decorationView;
    private TextView titleText;
    /**
     * Starts GONE, so onLayout centers the title alone until setHasExcitation(true) or
     * setExcitationNum is called.
     */
    private ExcitationBadge excitationView;

    public ActionButton( @NonNull Context context ) {
        super( context );

        decorationView = new View( context );
        addView( decorationView );

        titleText = new TextView( context );
        titleText.setTextSize( 17 );
        titleText.setTextColor( Color.WHITE );
        addView( titleText );

        excitationView = new ExcitationBadge( context );
        excitationView.setVisibility( GONE );
        addView( excitationView );

        setForeground( getResources().getDrawable( R.drawable.rectangle_round_8_stroke ) );
    }

    public void setDecorationRes( int resId ) {
        decorationView.setBackgroundResource( resId );
    }

    public void setText( String text ) {
        titleText.setText( text );
        titleText.requestLayout();
    }

    public void setTextSize( int size ) {
        titleText.setTextSize( size );
        titleText.requestLayout();
    }

    public void setExcitationTextColor( int color ) {
        // The outer class can reach the inner badge's private field directly.
        excitationView.poolText.setTextColor( color );
    }

    public void setHasExcitation( boolean hasExcitation ) {
        if ( hasExcitation ) {
            excitationView.setVisibility( VISIBLE );
        } else {
            excitationView.setVisibility( GONE );
        }
    }

    /**
     * Shows the badge whatever setHasExcitation set before, so a later setHasExcitation(false) is
     * the only way here to hide it again.
     */
    public void setExcitationNum( int excitationNum ) {
        excitationView.setVisibility( VISIBLE );
        excitationView.setAmount( excitationNum );
    }

    @Override protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec ) {
        int width = MeasureSpec.getSize( widthMeasureSpec );
        int height = MeasureSpec.getSize( heightMeasureSpec );

        // A spec of 0 is UNSPECIFIED with size 0, so each child reports its natural size, which
        // onLayout then uses for placement.
        decorationView.measure( 0, 0 );
        titleText.measure( 0, 0 );
        excitationView.measure( 0, 0 );

        // The spec mode is ignored and the button takes the raw sizes, so the parent has to pass
        // the final width and height.
        setMeasuredDimension( width, height );
    }

    @Override protected void onLayout( boolean changed, int l, int t, int r, int b ) {
        // The decoration stays 18dp from the left and 12dp from the top, whatever the text or
        // badge state.
        ViewUtils.layoutAt( decorationView,
                ViewUtils.dpToPx( 18 ),
                ViewUtils.dpToPx( 12 ) );
        if ( excitationView.getVisibility() == VISIBLE ) {
            // Stack title and badge, centered vertically as a group
            int space = ViewUtils.dpToPx( 4 );
            // Example with space at 10px: height 150, title 50, badge 40 gives y = (150 - 50 - 10
            // - 40) / 2 = 25, and the badge then starts at 25 + 50 + 10 = 85.
            int y = ( getMeasuredHeight() - titleText.getMeasuredHeight() - space - excitationView.getMeasuredHeight() ) / 2;
            ViewUtils.alignHorizontally( titleText, this, y );
            y += titleText.getMeasuredHeight() + space;
            ViewUtils.alignHorizontally( excitationView, this, y );

        } else {
            ViewUtils.centerOn( titleText, this );
        }
    }


    /**
     * A non-static inner badge with the pool text and a coin icon placed left to right, sized to
     * fit them.
     */
    class ExcitationBadge extends FrameLayout {
        private TextView poolText;
        private View coinIcon;

        public ExcitationBadge( @NonNull Context context ) {
            super( context );

            poolText = new TextView( context );
            poolText.setTextSize( 12 );
            poolText.setTextColor( 0xff802e05 );
            addView( poolText );

            coinIcon = new View( context );
            coinIcon.setBackgroundResource( R.drawable.icon_coin );
            addView( coinIcon );
        }

        /**
         * Any positive amount shows the count with the coin. Zero or a negative amount shows a
         * fallback prompt and hides the coin, which drops the coin's width in onMeasure.
         */
        public void setAmount( int amount ) {
            if ( amount > 0 ) {
                poolText.setText( "奖金池 " + amount + "X" );
                coinIcon.setVisibility( VISIBLE );
            } else {
                poolText.setText( "去看看奖金池吧" );
                coinIcon.setVisibility( GONE );
            }
        }

        @Override protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec ) {
            poolText.measure( 0, 0 );
            coinIcon.measure( 0, 0 );

            int width = poolText.getMeasuredWidth();
            if ( coinIcon.getVisibility() == VISIBLE ) {
                width += coinIcon.getMeasuredWidth();
            }
            // The coin is measured even when hidden, so its height still counts here.
            int height = Math.max( poolText.getMeasuredHeight(), coinIcon.getMeasuredHeight() );

            setMeasuredDimension( width, height );
        }

        @Override protected void onLayout( boolean changed, int l, int t, int r, int b ) {
            ViewUtils.alignVertically( poolText,this, 0 );
            // The text is laid out first because the coin starts at the text's right edge.
            ViewUtils.alignVertically( coinIcon,this, poolText.getRight() );
        }
    }
}
