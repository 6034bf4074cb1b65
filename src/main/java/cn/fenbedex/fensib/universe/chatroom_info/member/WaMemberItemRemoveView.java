/*
 * A square grid cell with a fixed 50dp icon in its centre; onModelChanged does nothing, and
 * WaMemberGridView sets the click handler that opens the removal picker for viewType 2.
 */
package cn.fenbedex.fensib.universe.chatroom_info.member;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.ImageView;

import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;

import unnamed.ViewUtils;

public class WaMemberItemRemoveView extends WaBaseRecycleItem<WaMemberModel> {
    private ImageView mImageView;
    private int mSize = ViewUtils.dpToPx( 50);

    public WaMemberItemRemoveView(@NonNull Context context) {
        super(context);

        mImageView = new ImageView(context);
        mImageView.setBackgroundResource(R.drawable.share_btn_num_reduce);
        addView(mImageView);
    }

    @Override
    protected void onModelChanged(WaMemberModel model) {

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        ViewUtils.measureExactly(mImageView, mSize, mSize);

        // The cell's height is copied from its width so the grid row stays square; with a 72dp
        // column the icon has 11dp on each side.
        setMeasuredDimension(width, width);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        ViewUtils.centerOn(mImageView, this);
    }
}
