/*
 * A horizontal row whose cards are MyJoinedGroupItem instances, each bound to the page passed to
 * the constructor.
 */
package cn.fenbedex.fensib.home.user.fansgroup;

import android.content.Context;

import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;

class MyJoinedGroupsRecycleView extends WaMyGroupsHorizantalRecyclerView {

    private final WaFansGroupPage page;

    MyJoinedGroupsRecycleView(WaFansGroupPage page, Context context) {
        super(context);
        this.page = page;
    }

    @Override
    public WaBaseRecycleItem getItemView() {
        // Creating the card through the page's inner class ties it to that page, whose getGroups
        // the card's long-press dialog calls.
        return page.new MyJoinedGroupItem(getContext());
    }
}
