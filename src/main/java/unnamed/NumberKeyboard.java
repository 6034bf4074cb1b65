/*
 * A numeric keypad stacked top to bottom: a hide strip, a thin divider, a 3×3 grid of keys 1–9,
 * and a bottom row with a blank left cell, 0 and a delete key. Every clickable child sends its
 * clicks to onClick, which dispatches on the view's String tag. "hide" hides the keyboard,
 * "delete" reports a deletion, and any other tag is reported as a digit. Each event goes to both
 * the PasswordListener and the NumberKeyboardListener, whichever of them is set. onMeasure fixes
 * the sizes, and onLayout stacks the parts using them.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.fenbedex.fensib.R;
public class NumberKeyboard extends FrameLayout implements View.OnClickListener{
  /**
   * Set in onMeasure and read in onLayout, so layout depends on a measure pass having run first.
   */
  private int rowHeight;
  /**
   * Holds keys 1–9 in order, so index i carries digit i+1; the row breaks in onLayout rely on this
   * order.
   */
  private List<NumberKeyView> numberViews;

  private ImageView             hideButton;
  private View                  divider;
  private LinearLayout          bottomRow;
  private TextView              leftCell;
  private TextView              zeroView;
  private LinearLayout          deleteButton;
  private ImageView             deleteIcon;

  private PasswordListener passwordView;
  private NumberKeyboardListener numberListener;

  public NumberKeyboard( @NonNull Context context )
  {
    super( context );
    setBackgroundColor( Color.WHITE );

    numberViews = new ArrayList<>();

    // 隐藏键盘
    hideButton = new ImageView( context );
    hideButton.setImageResource( R.drawable.password_hide );
    hideButton.setBackgroundColor( Color.WHITE );
    hideButton.setOnClickListener( this );
    // The tags drive the dispatch in onClick; changing a tag string changes what the click does.
    hideButton.setTag( "hide" );
    addView( hideButton );

    // 分隔线
    divider = new View( context );
    divider.setBackgroundColor( 0xFFEFEFEF );
    addView( divider );

    // 1-9 数字按钮
    for( int i = 1; i < 10; i++ )
    {
      NumberKeyView numberKeyView = new NumberKeyView( context );
      numberKeyView.setOnClickListener( this );
      numberKeyView.setNumber( String.valueOf( i ) );
      numberKeyView.setTag( String.valueOf( i ) );
      numberViews.add( numberKeyView );
      addView( numberKeyView );
    }

    // 底部一行
    bottomRow = new LinearLayout( context );
    addView( bottomRow );

    // One params object is shared by all three bottom cells. With weight 1 each in the default
    // horizontal LinearLayout, the row splits into equal thirds.
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT );
    layoutParams.weight = 1;

    // 左下角
    leftCell = new TextView( context );
    leftCell.setBackgroundResource( R.drawable.common_password_common_button_background );
    leftCell.setLayoutParams( layoutParams );
    // leftCell gets no tag, so onClick reads null for it and ignores the click.
    leftCell.setOnClickListener( this );
    bottomRow.addView( leftCell );

    // 0
    zeroView = new TextView( context );
    zeroView.setGravity( Gravity.CENTER );
    zeroView.setTextSize( 24 );
    zeroView.setBackgroundResource( R.drawable.common_password_button_background );
    zeroView.setTextColor( 0xFF353535 );
    zeroView.setText( String.valueOf( 0 ) );
    zeroView.setLayoutParams( layoutParams );
    zeroView.setOnClickListener( this );
    zeroView.setTag( String.valueOf( 0 ) );
    bottomRow.addView( zeroView );

    // 右下角删除键
    deleteButton = new LinearLayout( context );
    deleteButton.setLayoutParams( layoutParams );
    deleteButton.setGravity( Gravity.CENTER );
    deleteButton.setBackgroundResource( R.drawable.common_password_common_button_background );
    deleteButton.setOnClickListener( this );
    deleteButton.setTag( "delete" );
    bottomRow.addView( deleteButton );

    deleteIcon = new ImageView( context );
    deleteIcon.setImageResource( R.drawable.password_delete );
    deleteIcon.setScaleType( ImageView.ScaleType.FIT_CENTER );
    deleteButton.addView( deleteIcon );
  }

  @Override
  protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec )
  {
    int widthSize = MeasureSpec.getSize( widthMeasureSpec );
    int heightSize = MeasureSpec.getSize( heightMeasureSpec );

    ViewUtils.measureExactly( hideButton, widthSize, ViewUtils.dpToPx( 32 ));
    ViewUtils.measureExactly( divider, widthSize, ViewUtils.dpToPx( 0.5f ));

    // This is integer division. A 1080px width gives 360px keys, while 1000px gives 333px keys and
    // leaves 1px unused at the right.
    int cellWidth = widthSize /3;
    rowHeight = ViewUtils.dpToPx( 50 );
    for( int i = 0; i < numberViews.size(); i++ )
    {
      ViewUtils.measureExactly( numberViews.get( i ), cellWidth, rowHeight );
    }

    ViewUtils.measureExactly( bottomRow, widthSize, ViewUtils.dpToPx( 50 )  );

    // The reported height is the spec size, not the sum of the parts (32dp + 0.5dp + four 50dp
    // rows). The parent must offer at least that much, or the lower rows fall outside the view.
    setMeasuredDimension( widthSize, heightSize );
  }

  @Override
  protected void onLayout( boolean changed, int left, int top, int right, int bottom )
  {
    // tempHeight is the running top edge, advanced by each part's measured height as it is placed.
    ViewUtils.layoutAt( hideButton, 0, 0 );
    int tempHeight = 0;
    tempHeight += hideButton.getMeasuredHeight();

    ViewUtils.layoutAt( divider, 0, tempHeight );
    tempHeight += divider.getMeasuredHeight();

    int tempLeft = 0;
    for( int i = 0; i < numberViews.size(); i++ )
    {
      View numberView = numberViews.get( i );
      ViewUtils.layoutAt( numberView, tempLeft, tempHeight );
      // After indices 2 and 5 (keys 3 and 6) the cursor drops one row and returns to x=0. For
      // example, key 4 sits at x=0 and y = hide height + divider height + 50dp.
      if( i != 2 && i != 5)
      {
        tempLeft += numberView.getMeasuredWidth();
      }
      else
      {
        tempHeight += rowHeight;
        tempLeft = 0;
      }
    }
    // The loop never advances past the last row (keys 7–9), so one rowHeight is added here before
    // the bottom row is placed.
    tempHeight += rowHeight;
    ViewUtils.layoutAt( bottomRow, 0, tempHeight );
  }

  @Override
  public void onClick( View v )
  {
    // The cast relies on every tagged child carrying a String, which holds for every tag set in
    // the constructor.
    String tag = (String) v.getTag();
    if( tag != null )
    {
      switch( tag )
      {
        case "hide":
          hide();
          break;
        case "delete":
          if( passwordView != null )
            passwordView.onDelete();
          if( numberListener != null )
            numberListener.onDelete();
          break;
        // Covers the digit tags "0" to "9"; the tag string itself is passed on as the digit.
        default:
          if( passwordView != null )
            passwordView.onNumber( tag );
          if( numberListener != null )
            numberListener.onNumber( tag );
          break;
      }
    }
  }

  public void setPasswordView( PasswordListener passwordView ){
    this.passwordView = passwordView;
  }

  /**
   * GONE also frees the keyboard's layout space. The hide key calls this directly, and neither
   * listener is told.
   */
  public void hide(){
    setVisibility( GONE );
  }

  public void show(){
    setVisibility( VISIBLE );
  }

  public void setNumberKeyboardListener( NumberKeyboardListener numberListener ){
    this.numberListener = numberListener;
  }

  /**
   * Receives key presses alongside the PasswordListener; number is the single-digit tag string "0"
   * to "9".
   */
  public interface NumberKeyboardListener{

    void onDelete();

    void onNumber( String number );
  }
}
