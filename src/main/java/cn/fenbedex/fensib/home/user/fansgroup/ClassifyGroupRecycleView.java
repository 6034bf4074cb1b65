/*
 * A recycler list of GroupListResult items, each drawn by a WaClassifyGroupView whose flag is true
 * only when the view is created at index 0.
 */
package cn.fenbedex.fensib.home.user.fansgroup;

import android.content.Context;
import android.view.ViewGroup;

import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleView;

class ClassifyGroupRecycleView extends WaRecycleView<WaFansGroupPage.GroupListResult> {
    ClassifyGroupRecycleView(Context context) {
        super(context);
    }

    @Override
    protected WaBaseRecycleItem<WaFansGroupPage.GroupListResult> getItemView(ViewGroup parent, int index) {
        return new WaClassifyGroupView(getContext(), index == 0);
    }

    @Override
    protected int getViewType(int index) {
        // Even indexes get view type 0 and odd indexes get type 1, so index 5 gives type 1.
        return index % 2;
    }
}
