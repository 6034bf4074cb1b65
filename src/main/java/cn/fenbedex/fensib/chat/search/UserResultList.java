/*
 * A recycler list of user models in which every row is a new WaUserItemView. It keeps the
 * UserSearchLayout that created it as owner.
 */
package cn.fenbedex.fensib.chat.search;

import android.content.Context;
import android.view.ViewGroup;

import cn.fenbedex.fensib.chat.list.WaUserInfoModel;
import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleView;

class UserResultList extends WaRecycleView<WaUserInfoModel> {
    final UserSearchLayout owner;

    UserResultList(UserSearchLayout userSearchLayout, Context context) {
        super(context);
        owner = userSearchLayout;
    }

    @Override
    protected WaBaseRecycleItem<WaUserInfoModel> getItemView(ViewGroup parent, int viewType) {
        return new WaUserItemView(getContext());
    }
}
