/*
 * One digit key: a 24sp centered TextView inside a FrameLayout, whose label is set through
 * setNumber. The key reports the full size its parent offers. Its text view is passed the full
 * width and a fixed 50dp height through ViewUtils.measureExactly, then placed with
 * ViewUtils.centerOn.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.fenbedex.fensib.R;
public class NumberKeyView extends FrameLayout
{
  private TextView      numberView;

  public NumberKeyView( @NonNull Context context )
  {
    super( context );
    numberView = new TextView( context );
    numberView.setGravity( Gravity.CENTER );
    numberView.setTextSize( 24 );
    numberView.setBackgroundResource( R.drawable.common_password_button_background );
    numberView.setTextColor( 0xFF353535 );
    addView( numberView );
  }

  public void setNumber( String numberString ){
    numberView.setText( numberString );
  }

  @Override
  protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec )
  {
    final int widthSize = MeasureSpec.getSize( widthMeasureSpec );
    final int heightSize = MeasureSpec.getSize( heightMeasureSpec );
    // The 50dp height equals the rowHeight NumberKeyboard uses when it measures each key, so the
    // label's background fills the whole cell.
    ViewUtils.measureExactly( numberView, widthSize, ViewUtils.dpToPx( 50 ));
    setMeasuredDimension( widthSize, heightSize );
  }

  @Override
  protected void onLayout( boolean changed, int left, int top, int right, int bottom )
  {
    ViewUtils.centerOn( numberView, this );
  }
}
