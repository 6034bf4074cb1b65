/*
 * Draws one module tile for a grid: a white square with an icon image drawn over it and a caption
 * below. The model supplies the caption text and the image's drawable. Measurement derives every
 * size from two fixed values, the 55dp tile and the 14dp padding.
 */
package cn.fenbedex.fensib.universe.chat.room.ui.chatpage;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.fensib.universe.chatroom_info.member.WaTitleCountModel;

import unnamed.ViewUtils;

/**
 * 显示图标和标题的模块item
 */

public class WaChatModelItem extends WaBaseRecycleItem<WaTitleCountModel> {

    private View mWhiteView;
    private ImageView mImage;
    private TextView mText;

    private int mPadding = ViewUtils.dpToPx(14);
    private int mImageSize = ViewUtils.dpToPx(55);

    public WaChatModelItem(@NonNull Context context) {
        super(context);

        mWhiteView = new View(getContext());
        mWhiteView.setBackgroundResource(R.drawable.img_chatroom_modul_white_image);
        addView(mWhiteView);

        mImage = new ImageView(getContext());
        // 初始化背景
        mImage.setBackgroundResource(R.drawable.wa_common_image);
        // 设置对应的 padding 值

        mImage.setPadding(mPadding, mPadding, mPadding, mPadding);
        // Index 1 puts the image right after the white tile in drawing order, so it is drawn over
        // the tile. The caption, added next, is drawn last.
        addView(mImage, 1);

        mText = new TextView(getContext());
        mText.setText("相册");
        mText.setTextSize(12);
        mText.setGravity(Gravity.CENTER);
        addView(mText);

    }

    @Override
    protected void onModelChanged(WaTitleCountModel info) {
        // 根据 model 更新图标和标题
        mImage.setBackgroundResource(info.count);
        mText.setText(info.title);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ViewUtils.measureExactly(mWhiteView, mImageSize, mImageSize);

        // The item is wider than the tile by the padding on both sides: 55 + 2 × 14 gives 83dp.
        // The height starts at the 55dp tile, and the caption's height is added below it.
        int width = 0 + mPadding * 2 + mWhiteView.getMeasuredWidth();
        int height = 0 + mWhiteView.getMeasuredHeight() ;

        ViewUtils.measureExactly(mImage, MeasureSpec.makeMeasureSpec(mWhiteView.getMeasuredWidth() - mPadding * 2, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(mWhiteView.getMeasuredHeight() - mPadding * 2, MeasureSpec.EXACTLY));

        // mText 按固定宽度测量一次
        mText.measure(MeasureSpec.makeMeasureSpec(mImageSize, MeasureSpec.EXACTLY), 0);



        // The caption is 55dp wide, narrower than the 83dp item. Its height spec is unspecified,
        // so the total height grows with the caption's line count.
        setMeasuredDimension(width, height +  mText.getMeasuredHeight());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The tile sits at the top and the image is centered on it. The title sits directly below
        // the tile with no gap.
        ViewUtils.alignHorizontally(mWhiteView, this, 0);
        ViewUtils.centerOn(mImage, mWhiteView);

        ViewUtils.alignHorizontally(mText, this, mWhiteView.getBottom());
    }
}
