package cn.fenbedex.fensib.home.user.fansgroup;

import android.content.Context;
import android.view.ViewGroup;

import cn.fenbedex.fensib.common.base_model.GroupInfoModel;
import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleView;

/**
 * Every row, whatever its viewType, is a WaSelfFansGroupViewItem built with the captured context
 * rather than the parent's context.
 */
class FansGroupMemberListView$2 extends WaRecycleView<GroupInfoModel> {

    final Context capturedContext;

    @Override
    protected WaBaseRecycleItem<GroupInfoModel> getItemView(ViewGroup parent, int viewType) {
        return new WaSelfFansGroupViewItem(capturedContext);
    }

    FansGroupMemberListView$2(FansGroupMemberListView outer, Context context, Context ctx) {
        super(context);
        this.outer = outer;
        this.capturedContext = ctx;
    }

    final FansGroupMemberListView outer;
}
