/*
 * A recycler view of group models in which every row is a WaSelfFansGroupViewItem built with the
 * flag true and with itemContext rather than the view's own context; the enclosing tabs layout is
 * kept in outer.
 */
package cn.fenbedex.fensib.home.user.fansgroup;

import android.content.Context;
import android.view.ViewGroup;

import cn.fenbedex.fensib.common.base_model.GroupInfoModel;
import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleView;

class SelfFansGroupRecycleView extends WaRecycleView<GroupInfoModel> {

    final FansGroupTabsLayout outer;
    final Context itemContext;

    SelfFansGroupRecycleView(
            FansGroupTabsLayout outer,
            Context context, Context itemContext
    ) {
        super(context);
        this.outer = outer;
        this.itemContext = itemContext;
    }

    @Override
    protected WaBaseRecycleItem<GroupInfoModel> getItemView(ViewGroup parent, int viewType) {
        return new WaSelfFansGroupViewItem(itemContext, true);
    }
}
