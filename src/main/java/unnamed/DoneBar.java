/*
 * A one-button bar: a white-text "完成" TextView is its only child, and a click on it calls onDone
 * on the registered listener. The bar takes the full size offered by its parent. It measures the
 * button no wider than that and leaves its placement to ViewUtils.centerOn during layout.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.fenbedex.fensib.R;
public class DoneBar extends FrameLayout{

  private TextView doneButton;

  /**
   * Both paddings are converted from dp once, when the instance is created, before the constructor
   * body applies them to the button.
   */
  private int horizontalPadding = ViewUtils.dpToPx( 16 );
  private int verticalPadding = ViewUtils.dpToPx( 6 );

  private CallBackDataListener callback;

  public DoneBar( @NonNull Context context )
  {
    super( context );

    doneButton = new TextView( context );
    doneButton.setText( "完成" );
    doneButton.setTextSize( 14 );
    doneButton.setPadding( horizontalPadding, verticalPadding, horizontalPadding, verticalPadding );
    doneButton.setTextColor( 0xffffffff );
    doneButton.setGravity( Gravity.CENTER );
    doneButton.setBackgroundResource( R.drawable.brand_common_button );
    doneButton.setOnClickListener( new ViewClickListener()
    {
      @Override
      public void onViewClick( View v )
      {
        // A click before setCallBackDataListener has been called, or after it was given null, does
        // nothing.
        if( callback != null )
        {
          callback.onDone();
        }
      }
    } );
    addView( doneButton );
  }

  public void setCallBackDataListener( CallBackDataListener callback ){
    this.callback = callback;
  }

  public void setBtnEnabled( boolean enabled ){
    doneButton.setEnabled( enabled );
  }

  @Override
  protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec )
  {
    int widthSize = MeasureSpec.getSize( widthMeasureSpec );
    int heightSize = MeasureSpec.getSize( heightMeasureSpec );

    // The width is capped at the bar's own width while the height is unspecified, so the button's
    // height comes from its text plus the 6dp vertical padding.
    doneButton.measure(  MeasureSpec.makeMeasureSpec( widthSize,  MeasureSpec.AT_MOST), MeasureSpec.UNSPECIFIED );

    // Only the sizes of the specs are reported and their modes are ignored, so even under
    // wrap_content the bar takes the parent's whole offered size, not the button's.
    setMeasuredDimension( widthSize, heightSize );
  }

  @Override
  protected void onLayout( boolean changed, int left, int top, int right, int bottom )
  {
    ViewUtils.centerOn( doneButton, this );
  }
}
