/*
 * Builds the rows for the joined-groups list. Models flagged isFavorite get view type 1 and a
 * TitleItem header row. Every other model gets a WaSelfFansGroupViewItem wired with a long-click
 * listener. The owner and the second context are kept for those listeners, which use them to
 * reload the owner and to build dialogs.
 */
package cn.fenbedex.fensib.home.user.fansgroup;

import android.content.Context;
import android.view.ViewGroup;

import cn.fenbedex.fensib.common.base_model.GroupInfoModel;
import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleView;

class JoinedGroupsRecycleView extends WaRecycleView<GroupInfoModel> {
    final AllMyJoinedGroupsView owner;
    final Context viewContext;
    JoinedGroupsRecycleView(AllMyJoinedGroupsView owner, Context context, Context viewContext) {
        super(context);
        this.owner = owner;
        this.viewContext = viewContext;
    }

    @Override
    protected WaBaseRecycleItem getItemView(ViewGroup parent, int viewType) {
        if (viewType == 1)
            return new AllMyJoinedGroupsView.TitleItem(getContext());
        else  {
            WaSelfFansGroupViewItem item = new WaSelfFansGroupViewItem(getContext(), true);
            item.setOnLongClickListener(new GroupLongClickListener(this, item));
            return item;
        }
    }

    @Override
    protected int getViewType(int position) {
        return mAdapter.get(position).isFavorite?1:0;
    }
}
