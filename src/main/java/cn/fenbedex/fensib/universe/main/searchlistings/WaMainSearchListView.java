/*
 * Contact result list built on WaRecycleView: every row is a WaMainSearchListLinkmanItemView, and
 * setModels replaces the adapter contents with the given list.
 */
package cn.fenbedex.fensib.universe.main.searchlistings;

import android.content.Context;
import android.view.ViewGroup;

import cn.fenbedex.fensib.chat.list.WaUserInfoModel;
import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleView;

import java.util.ArrayList;

public class WaMainSearchListView extends WaRecycleView<WaUserInfoModel>{
    public WaMainSearchListView(Context context){
        super(context);
        // The list does not take part in nested scrolling with an enclosing scrolling parent.
        setNestedScrollingEnabled(false);
    }

    @Override
    protected WaBaseRecycleItem<WaUserInfoModel> getItemView(ViewGroup parent, int viewType) {
        return new WaMainSearchListLinkmanItemView(getContext());
    }

    public void setModels( ArrayList<WaUserInfoModel> models ){
        mAdapter.clear();
        mAdapter.addAll(models);
    }

}
