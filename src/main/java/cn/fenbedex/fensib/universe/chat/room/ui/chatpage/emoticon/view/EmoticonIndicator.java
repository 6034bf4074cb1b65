/*
 * Draws a page indicator for the emoticon pager and reports the page the user picks back through
 * PositionListener. setCount rebuilds it: 14 or more pages get a single thin SeekBar, fewer pages
 * get a row of dot images with the first one selected. Dot clicks and seek-bar changes call
 * positionListener.setPosition. The pager keeps the indicator in step through updateSelection in
 * dot mode and setSeekBarProgress in seek-bar mode. positionListener must be set before setCount
 * builds anything that can be touched.
 */
package cn.fenbedex.fensib.universe.chat.room.ui.chatpage.emoticon.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import cn.fenbedex.fensib.R;

import java.lang.reflect.Field;
import java.util.ArrayList;

import unnamed.ViewUtils;

public class EmoticonIndicator extends LinearLayout {

  /**
   * This holds the indicator views in order. In seek-bar mode it contains only the seek bar.
   */
  public ArrayList<View> dots;

  // 页数
  public int count = 0;

  // 圆点的尺寸，圆点之间的间距
  private int dotSize, dotSpacing;
  /**
   * The dot edge and the gap between dots are in dp and are converted to pixels once in the
   * constructor.
   */
  private int dotSizeDp = 20;
  private int dotSpacingDp = 5;
  private Context context;
  /**
   * This field is only assigned in seek-bar mode and is what setSeekBarProgress drives.
   */
  public SeekBar seekBar;

  private PositionListener positionListener;

  public void setPositionListener(PositionListener positionListener) {
    this.positionListener = positionListener;
  }

  public EmoticonIndicator(Context context) {
    this(context, null);
  }

  public EmoticonIndicator(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public EmoticonIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.context = context;
    // 初始化尺寸
    dotSize = ViewUtils.dpToPx(dotSizeDp);
    dotSpacing = ViewUtils.dpToPx(dotSpacingDp);
  }


  /**
   * 设置（圆点）个数
   *
   * @param count 展示几个指示器
   */
  @SuppressLint("ResourceType")
  public void setCount(int count) {
    // Every call starts from an empty layout and a new list, so the previous dots or seek bar are
    // discarded before the new ones are built.
    dots = new ArrayList<>();
    removeAllViews();
    this.count = count;
    // Example: 13 pages give 13 dots, while 14 pages give one seek bar with a range of 0 to 13.
    if (count >= 14) { // 表情贴数目过多的话，使用seekBar
      seekBar = new SeekBar(context);
      LayoutParams params = new LayoutParams(ViewUtils.getScreenWidth() - ViewUtils.dpToPx(40), LayoutParams.WRAP_CONTENT);
      params.gravity = Gravity.CENTER_VERTICAL;
      seekBar.setLayoutParams(params);
      seekBar.setProgress(0);
      // With a maximum of count - 1, each progress value is exactly one page index.
      seekBar.setMax(this.count - 1);
      seekBar.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.view_indicator_progress_drawable));
      seekBar.setThumb(ContextCompat.getDrawable(context, R.drawable.shape_thumb));
      seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
          // fromUser is ignored, so progress set by the pager through setSeekBarProgress also
          // reaches setPosition with the same index.
          EmoticonIndicator.this.positionListener.setPosition(progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
      });
      try { // 反射获取可以修改的mMaxHeight
        // Reflection sets mMaxHeight on the class two levels above the seek bar's runtime class to
        // 1dp. If the lookup fails, the exception is printed and the bar keeps its default height.
        Field field = seekBar.getClass().getSuperclass().getSuperclass().getDeclaredField("mMaxHeight");
        field.setAccessible(true);
        field.set(seekBar, ViewUtils.dpToPx(1));
      } catch (Exception e) {
        e.printStackTrace();
      }
      dots.add(seekBar);
      addView(seekBar);
    } else {
      // 循环添加小圆点指示器。并默认选中第一个
      for (int i = 0; i < count; i++) {
        ImageView dot = new ImageView(context);
        // The 5dp padding on a 20dp square dot leaves 10dp for the drawable.
        dot.setPadding(ViewUtils.dpToPx(5), ViewUtils.dpToPx(5), ViewUtils.dpToPx(5), ViewUtils.dpToPx(5));
        LayoutParams dotParams = new LayoutParams(dotSize, dotSize);
        // 设置左距，第一个不设置
        if (i != 0)
          dotParams.leftMargin = dotSpacing;
        dot.setLayoutParams(dotParams);

        // Dot 0 starts selected, which matches the panel's lastPosition starting at 0.
        if (i == 0) dot.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.shape_indicator_select_icon));
        else dot.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.shape_indicator_unselect_uicon));
        dots.add(dot);
        dotParams.gravity = Gravity.CENTER_VERTICAL;
        addView(dot, dotParams);
      }
    }

    // 绑定圆点的点击
    bindAllDotClicks(count);
  }

  /**
   * Only counts from 2 to 13 bind clicks, each dot to its own index. With 0, 1, or 14 or more
   * pages nothing is bound, and in the last case the seek bar handles input instead.
   */
  private void bindAllDotClicks(int count) {
    if (count == 2) {
      bindDotClick(dots.get(0), 0);
      bindDotClick(dots.get(1), 1);
    } else if (count == 3) {
      bindDotClick(dots.get(0), 0);
      bindDotClick(dots.get(1), 1);
      bindDotClick(dots.get(2), 2);
    } else if (count == 4) {
      bindDotClick(dots.get(0), 0);
      bindDotClick(dots.get(1), 1);
      bindDotClick(dots.get(2), 2);
      bindDotClick(dots.get(3), 3);
    } else if (count == 5) {
      bindDotClick(dots.get(0), 0);
      bindDotClick(dots.get(1), 1);
      bindDotClick(dots.get(2), 2);
      bindDotClick(dots.get(3), 3);
      bindDotClick(dots.get(4), 4);
    } else if (count == 6) {
      bindDotClick(dots.get(0), 0);
      bindDotClick(dots.get(1), 1);
      bindDotClick(dots.get(2), 2);
      bindDotClick(dots.get(3), 3);
      bindDotClick(dots.get(4), 4);
      bindDotClick(dots.get(5), 5);
    } else if (count == 7) {
      bindDotClick(dots.get(0), 0);
      bindDotClick(dots.get(1), 1);
      bindDotClick(dots.get(2), 2);
      bindDotClick(dots.get(3), 3);
      bindDotClick(dots.get(4), 4);
      bindDotClick(dots.get(5), 5);
      bindDotClick(dots.get(6), 6);
    } else if (count == 8) {
      bindDotClick(dots.get(0), 0);
      bindDotClick(dots.get(1), 1);
      bindDotClick(dots.get(2), 2);
      bindDotClick(dots.get(3), 3);
      bindDotClick(dots.get(4), 4);
      bindDotClick(dots.get(5), 5);
      bindDotClick(dots.get(6), 6);
      bindDotClick(dots.get(7), 7);
    } else if (count == 9) {
      bindDotClick(dots.get(0), 0);
      bindDotClick(dots.get(1), 1);
      bindDotClick(dots.get(2), 2);
      bindDotClick(dots.get(3), 3);
      bindDotClick(dots.get(4), 4);
      bindDotClick(dots.get(5), 5);
      bindDotClick(dots.get(6), 6);
      bindDotClick(dots.get(7), 7);
      bindDotClick(dots.get(8), 8);
    } else if (count == 10) {
      bindDotClick(dots.get(0), 0);
      bindDotClick(dots.get(1), 1);
      bindDotClick(dots.get(2), 2);
      bindDotClick(dots.get(3), 3);
      bindDotClick(dots.get(4), 4);
      bindDotClick(dots.get(5), 5);
      bindDotClick(dots.get(6), 6);
      bindDotClick(dots.get(7), 7);
      bindDotClick(dots.get(8), 8);
      bindDotClick(dots.get(9), 9);
    } else if (count == 11) {
      bindDotClick(dots.get(0), 0);
      bindDotClick(dots.get(1), 1);
      bindDotClick(dots.get(2), 2);
      bindDotClick(dots.get(3), 3);
      bindDotClick(dots.get(4), 4);
      bindDotClick(dots.get(5), 5);
      bindDotClick(dots.get(6), 6);
      bindDotClick(dots.get(7), 7);
      bindDotClick(dots.get(8), 8);
      bindDotClick(dots.get(9), 9);
      bindDotClick(dots.get(10), 10);
    } else if (count == 12) {
      bindDotClick(dots.get(0), 0);
      bindDotClick(dots.get(1), 1);
      bindDotClick(dots.get(2), 2);
      bindDotClick(dots.get(3), 3);
      bindDotClick(dots.get(4), 4);
      bindDotClick(dots.get(5), 5);
      bindDotClick(dots.get(6), 6);
      bindDotClick(dots.get(7), 7);
      bindDotClick(dots.get(8), 8);
      bindDotClick(dots.get(9), 9);
      bindDotClick(dots.get(10), 10);
      bindDotClick(dots.get(11), 11);
    } else if (count == 13) {
      bindDotClick(dots.get(0), 0);
      bindDotClick(dots.get(1), 1);
      bindDotClick(dots.get(2), 2);
      bindDotClick(dots.get(3), 3);
      bindDotClick(dots.get(4), 4);
      bindDotClick(dots.get(5), 5);
      bindDotClick(dots.get(6), 6);
      bindDotClick(dots.get(7), 7);
      bindDotClick(dots.get(8), 8);
      bindDotClick(dots.get(9), 9);
      bindDotClick(dots.get(10), 10);
      bindDotClick(dots.get(11), 11);
      bindDotClick(dots.get(12), 12);
    }
  }

  private void bindDotClick(View view, final int index) {
    view.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // positionListener is called without a null check.
        positionListener.setPosition(index);
      }
    });
  }

  /**
   * 改变选中位置
   *
   * @param oldPosition 原位置
   * @param newPosition 新位置
   */
  public void updateSelection(int oldPosition, int newPosition) {
    // If either position is negative or both are equal, both become 0, so dot 0 is redrawn
    // unselected and then selected. Example: (2, 2) ends with dot 0 showing as selected.
    if (oldPosition < 0 || newPosition < 0 || newPosition == oldPosition)
      oldPosition = newPosition = 0;
    // The casts assume dot mode; the panel only calls this when count is below 14.
    ImageView oldView = (ImageView) dots.get(oldPosition);
    ImageView newView = (ImageView) dots.get(newPosition);

    oldView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.shape_indicator_unselect_uicon));
    newView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.shape_indicator_select_icon));
  }

  public void setSeekBarProgress(int progress) {
    seekBar.setProgress(progress);
  }

  /**
   * BigEmoticonPanel implements this interface to move the pager to the chosen page.
   */
  public interface PositionListener {

    void setPosition(int position);
  }
}
