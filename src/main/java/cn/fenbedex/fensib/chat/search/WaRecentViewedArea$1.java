package cn.fenbedex.fensib.chat.search;

import android.content.Context;

import cn.fenbedex.fensib.common.base_model.GroupInfoModel;
import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.fensib.widget.WaHorizonalRecycleView;

/**
 * Horizontal list of recent groups. Each row view is an ItemView bound to the enclosing area.
 */
class WaRecentViewedArea$1 extends WaHorizonalRecycleView<GroupInfoModel, Object> {
    final WaRecentViewedArea this$0;

    WaRecentViewedArea$1(WaRecentViewedArea area, Context context) {
        super(context);
        this$0 = area;
    }

    @Override
    public WaBaseRecycleItem getItemView() {
        return this$0.new ItemView(getContext());
    }
}
