/*
 * Lays out one pager page as a 4-by-2 grid of eight BigEmoticonCell views that are created once
 * and reused as pages are bound. With hasAdd, cell 0 is a fixed add button and the page's images
 * fill the remaining seven cells. When a page is bound, onModelChanged calls setUrls, which shows
 * and hides cells to match the number of images. Clicks from any cell go to the
 * OnEmoticonClickListener with the cell's type and model.
 */
package cn.fenbedex.fensib.universe.chat.room.ui.chatpage.emoticon.big_emoticon;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.framework.yang.viewpager.WaBaseViewPagerItem;
import cn.fenbedex.fensib.universe.chat.room.base_data.WaSingleImageModel;

import java.util.ArrayList;

import unnamed.ViewUtils;

public class WaBigEmoticonView extends WaBaseViewPagerItem<EmoticonPage> implements View.OnClickListener {

  private ArrayList<BigEmoticonCell> mItems;
  private boolean mHasAdd;
  private int mItemHeight;

  @Override
  protected void onModelChanged(EmoticonPage model) {
    setUrls(model.images);
  }

  public WaBigEmoticonView(@NonNull Context context) {
    this(context, false);
  }

  public WaBigEmoticonView(@NonNull Context context, boolean hasAdd) {
    super(context);
    mHasAdd = hasAdd;
    mItems = new ArrayList<>();
    for (int i = 0; i < 8; i++) {
      BigEmoticonCell cell;
      // Only the first cell of an add-variant page becomes the add button, with a fixed drawable
      // and no image model.
      if (mHasAdd && i == 0) {
        cell = new BigEmoticonCell(context, BigEmoticonCell.TYPE_ADD);
        cell.setImageResId(R.drawable.ic_add_emoticon_icon);
      } else {
        cell = new BigEmoticonCell(context);
      }
      cell.setOnClickListener(this);
      mItems.add(cell);
      addView(cell);
    }
  }

  private OnEmoticonClickListener mListener;

  public void setEmoticonListener(OnEmoticonClickListener listener) {
    mListener = listener;
  }

  /**
   * validIndex counts only image cells, so with the add cell present, images 0 to 6 go to cells 1
   * to 7. Example: 5 images on a plain page show cells 0 to 4 and hide cells 5 to 7.
   */
  public void setUrls(ArrayList<WaSingleImageModel> urls) {
    int validIndex = 0;
    int count = urls.size();
    for (int i = 0; i < mItems.size(); i++) {
      BigEmoticonCell cell = mItems.get(i);
      if (i == 0 && mHasAdd) {
        cell.setVisibility(VISIBLE);
      } else {
        if (validIndex < count) {
          cell.setVisibility(VISIBLE);
          cell.setImageModel(urls.get(validIndex));
        } else {
          // A hidden cell keeps any model it held before; it just stops being shown.
          cell.setVisibility(GONE);
        }
        validIndex++;
      }
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int width = MeasureSpec.getSize(widthMeasureSpec);
    int height = MeasureSpec.getSize(heightMeasureSpec);

    int cellWidth = width / 4;
    // Rows are half the height, capped at 120dp. Example at density 3 with 1080x600: cells are 270
    // wide and min(300, 360) = 300 tall.
    mItemHeight = Math.min(height / 2, ViewUtils.dpToPx(120));
    for (int i = 0; i < getChildCount(); i++) {
      View child = getChildAt(i);
      if (child instanceof BigEmoticonCell) {
        ViewUtils.measureExactly(child, cellWidth, mItemHeight);
      }
    }
    setMeasuredDimension(width, height);
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    int x = 0;
    // The two rows are centred vertically; any height beyond twice the row height is split above
    // and below the grid.
    int y = (getMeasuredHeight() - mItemHeight * 2) / 2;
    for (int i = 0; i < getChildCount(); i++) {
      View child = getChildAt(i);
      ViewUtils.layoutAt(child, x, y);
      // After the fourth child (index 3), layout wraps to the second row. Cells set to GONE still
      // get a position, so the visible cells never shift.
      if (i == 3) {
        y += mItemHeight;
        x = 0;
      } else {
        x += child.getMeasuredWidth();
      }
    }
  }

  @Override
  public void onClick(View v) {
    if (v instanceof BigEmoticonCell && mListener != null) {
      BigEmoticonCell cell = (BigEmoticonCell) v;
      // For the add cell, the model passed here is null.
      mListener.onEmoticonClick(cell.getType(), cell.getImageModel());
    }
  }

  public interface OnEmoticonClickListener {

    void onEmoticonClick(int type, WaSingleImageModel model);
  }
}
