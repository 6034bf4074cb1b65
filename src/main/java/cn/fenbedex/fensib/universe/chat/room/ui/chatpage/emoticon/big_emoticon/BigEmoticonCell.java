/*
 * Renders one square emoticon slot in the big-emoticon grid: a 60dp CENTER_CROP image centred
 * inside whatever size the parent gives the cell. The type fixed at construction (TYPE_NORMAL by
 * default, or TYPE_ADD) and the model set through setImageModel are the values reported when the
 * cell is clicked.
 */
package cn.fenbedex.fensib.universe.chat.room.ui.chatpage.emoticon.big_emoticon;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.fenbedex.fensib.universe.chat.room.base_data.WaSingleImageModel;

import unnamed.ImageLoadUtil;
import unnamed.ViewUtils;

public class BigEmoticonCell extends FrameLayout {

  public static final int TYPE_NORMAL = 0;
  public static final int TYPE_ADD = 1;

  private int type;
  private ImageView imageView;
  private WaSingleImageModel imageModel;

  private int cellSize;

  public BigEmoticonCell(@NonNull Context context) {
    this(context, TYPE_NORMAL);
  }

  public BigEmoticonCell(@NonNull Context context, int type) {
    super(context);
    this.type = type;
    // The image size is fixed at 60dp whatever size the cell is given, so cells of any width show
    // an image of the same size.
    cellSize = ViewUtils.dpToPx(60);
    imageView = new ImageView(context);
    imageView.setScaleType(android.widget.ImageView.ScaleType.CENTER_CROP);
    addView(imageView);
  }

  public void setImageResId(int resId) {
    imageView.setImageResource(resId);
  }

  public void setImageModel(WaSingleImageModel imageModel) {
    // The model is kept so that the click handler can report it later; only its mUrl is used to
    // load the picture.
    this.imageModel = imageModel;
    ImageLoadUtil.loadImageDefault(imageView, imageModel.mUrl);
  }

  public int getType() {
    return type;
  }

  public WaSingleImageModel getImageModel() {
    return imageModel;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int width = MeasureSpec.getSize(widthMeasureSpec);
    int height = MeasureSpec.getSize(heightMeasureSpec);
    ViewUtils.measureExactly(imageView, cellSize, cellSize);
    // The cell takes the full size of both specs whatever their mode, while the image stays 60dp
    // square inside it.
    setMeasuredDimension(width, height);
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    // Centring every time layout runs keeps the 60dp image in the middle when the parent gives the
    // cell more or less room.
    ViewUtils.centerOn(imageView, this);
  }
}
