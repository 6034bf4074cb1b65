/*
 * Header row for a fans group list, showing the group's notice as a bold 15sp title that is
 * centred vertically in a fixed 40dp-tall row.
 */
package cn.fenbedex.fensib.home.user.fansgroup;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.fenbedex.fensib.common.base_model.GroupInfoModel;
import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;

import unnamed.ViewUtils;

public class WaFansGroupListHeaderView extends WaBaseRecycleItem<GroupInfoModel> {

    private TextView mTitle;

    public WaFansGroupListHeaderView(Context context) {
        super(context);

        mTitle = new TextView(context);
        mTitle.setTextColor(0xff424242);
        mTitle.setTextSize(15f);
        mTitle.getPaint().setFakeBoldText(true);
        addView(mTitle);
    }

    @Override
    protected void onModelChanged(GroupInfoModel model) {
        // Each new model replaces the title text with the model's notice.
        setData(model.notice);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = ViewUtils.dpToPx(40);
        // Spec 0 is UNSPECIFIED on both axes, so the title takes its natural text size rather than
        // being limited to the row width.
        mTitle.measure(0, 0);
        setMeasuredDimension(width, height);
    }

    public void setData(String data) {
        mTitle.setText(data);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int padding = ViewUtils.dpToPx(4);
        // Centres the title vertically in the 40dp row, 4dp from the left edge.
        int top2 = (getMeasuredHeight() - mTitle.getMeasuredHeight()) / 2;
        ViewUtils.layoutAt(mTitle, padding, top2);
    }
}
