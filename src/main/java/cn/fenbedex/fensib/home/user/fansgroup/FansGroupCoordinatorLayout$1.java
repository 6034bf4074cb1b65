package cn.fenbedex.fensib.home.user.fansgroup;

import android.content.Context;
import android.view.ViewGroup;

import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleView;

/**
 * Every row, whatever its viewType, is a WaSelfFansGroupViewItem with setHasOverView(false), built
 * from this view's context.
 */
class FansGroupCoordinatorLayout$1 extends WaRecycleView {

    @Override
    protected WaBaseRecycleItem getItemView(ViewGroup parent, int viewType) {
        WaSelfFansGroupViewItem view = new WaSelfFansGroupViewItem(getContext());
        view.setHasOverView(false);
        return view;
    }

    FansGroupCoordinatorLayout$1(final FansGroupCoordinatorLayout outer, Context ctx) {
        super(ctx);
        this.outer = outer;
    }

    final FansGroupCoordinatorLayout outer;
}
