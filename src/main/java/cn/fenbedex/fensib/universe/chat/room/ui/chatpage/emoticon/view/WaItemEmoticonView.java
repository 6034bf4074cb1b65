/*
 * Shows one fixed-size 61dp by 40dp item for a recycler list bound to a ToggleState. The icon is
 * loaded from the model's index, and the background colour switches on its enabled flag. The icon
 * area is 50dp wide and centred, and a 1dp divider line runs down the right edge.
 */
package cn.fenbedex.fensib.universe.chat.room.ui.chatpage.emoticon.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;

import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;

import unnamed.ImageLoader;
import unnamed.ToggleState;
import unnamed.ViewUtils;

public class WaItemEmoticonView extends WaBaseRecycleItem<ToggleState> {

  private ImageView mImgIcon;
  private View mViewLine;

  public WaItemEmoticonView(@NonNull Context context) {
    super(context);
    mImgIcon = new ImageView(context);
    mImgIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    mImgIcon.setPadding(0, ViewUtils.dpToPx(5), 0, ViewUtils.dpToPx(5));
    addView(mImgIcon);
    mViewLine = new View(context);
    mViewLine.setBackgroundColor(ContextCompat.getColor(context, R.color.color_F5F5F5));
    addView(mViewLine);
  }

  @Override
  protected void onModelChanged(ToggleState model) {
    // The model's index is passed straight to ImageLoader as the image source for the icon.
    ImageLoader.with(getContext()).load(model.index).into(mImgIcon);
    if (model.enabled) {
      setBackgroundColor(getContext().getResources().getColor(R.color.color_F6F6F6));
    } else {
      // When the model is not enabled, the background is the ARGB colour 0x33A3A4A7, whose alpha
      // byte 0x33 makes it mostly transparent.
      setBackgroundColor(0x33A3A4A7);
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    ViewUtils.measureExactly(mImgIcon, ViewUtils.dpToPx(50), ViewUtils.dpToPx(40));
    ViewUtils.measureExactly(mViewLine, ViewUtils.dpToPx(1), ViewUtils.dpToPx(40));
    // The size is fixed and ignores the parent's specs.
    setMeasuredDimension(ViewUtils.dpToPx(61), ViewUtils.dpToPx(40));
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    ViewUtils.centerOn(mImgIcon, this);
    // The divider sits in the last 1dp of the item's width and runs the full 40dp height.
    ViewUtils.layoutAt(mViewLine, getMeasuredWidth() - ViewUtils.dpToPx(1), 0);
  }
}
