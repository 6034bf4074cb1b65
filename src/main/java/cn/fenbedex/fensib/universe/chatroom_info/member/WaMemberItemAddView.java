/*
 * A square grid cell with a fixed 50dp icon in its centre; it ignores its model, and
 * WaMemberGridView attaches the click handler when it creates the cell for viewType 1.
 */
package cn.fenbedex.fensib.universe.chatroom_info.member;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.ImageView;

import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;

import unnamed.ViewUtils;

public class WaMemberItemAddView extends WaBaseRecycleItem<WaMemberModel> {
    private ImageView mAvatarView;
    private int mSize = ViewUtils.dpToPx( 50);

    public WaMemberItemAddView(@NonNull Context context) {
        super(context);

        mAvatarView = new ImageView(context);
        mAvatarView.setBackgroundResource(R.drawable.share_btn_add_member);
        addView(mAvatarView);
    }

    @Override
    protected void onModelChanged(WaMemberModel model) {

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        ViewUtils.measureExactly(mAvatarView, mSize, mSize);

        // The cell is as tall as it is wide, so the icon keeps its size, e.g. a 72dp-wide cell
        // leaves 11dp around the 50dp icon.
        setMeasuredDimension(width, width);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        ViewUtils.centerOn(mAvatarView, this);
    }
}
