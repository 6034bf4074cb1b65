/*
 * A horizontal group list that keeps the SearchContentContainer it was created for and returns
 * null from getItemView instead of building a row view.
 */
package cn.fenbedex.fensib.chat.search;

import android.content.Context;

import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.fensib.home.user.fansgroup.WaMyGroupsHorizantalRecyclerView;

class GroupsHorizontalList extends WaMyGroupsHorizantalRecyclerView {
    final SearchContentContainer owner;

    GroupsHorizontalList(SearchContentContainer searchContentContainer, Context context) {
        super(context);
        owner = searchContentContainer;
    }

    @Override
    public WaBaseRecycleItem getItemView() {
        return null;
    }
}
