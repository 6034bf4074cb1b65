/*
 * A recycler list of group models for the fan-group search screen. Each row is a new
 * WaSelfFansGroupViewItem, and the list keeps its FansGroupSearchLayout as owner.
 */
package cn.fenbedex.fensib.chat.search.detail;

import android.content.Context;
import android.view.ViewGroup;

import cn.fenbedex.fensib.common.base_model.GroupInfoModel;
import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleView;
import cn.fenbedex.fensib.home.user.fansgroup.WaSelfFansGroupViewItem;

class FansGroupResultList extends WaRecycleView<GroupInfoModel> {
    final FansGroupSearchLayout owner;

    FansGroupResultList(FansGroupSearchLayout fansGroupSearchLayout, Context context) {
        super(context);
        owner = fansGroupSearchLayout;
    }

    @Override
    protected WaBaseRecycleItem<GroupInfoModel> getItemView(ViewGroup parent, int viewType) {
        return new WaSelfFansGroupViewItem(getContext());
    }
}
