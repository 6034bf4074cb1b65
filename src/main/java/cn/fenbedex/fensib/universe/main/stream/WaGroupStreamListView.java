/*
 * Recycler list of GroupStreamItem rows whose getItemView builds a new WaGroupStreamItemView for
 * every view type, so all rows share one layout.
 */
package cn.fenbedex.fensib.universe.main.stream;

import android.content.Context;
import android.view.ViewGroup;

import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleView;

public class WaGroupStreamListView extends WaRecycleView<GroupStreamItem> {

    public WaGroupStreamListView(Context context) {
        super(context);
    }

    @Override
    protected WaBaseRecycleItem<GroupStreamItem> getItemView(ViewGroup parent, int viewType) {
        return new WaGroupStreamItemView(getContext());
    }

}
