/*
 * A recycler list of sortable user models whose rows are built as title-bearing user items. It
 * also holds the member list view that owns it.
 */
package cn.fenbedex.fensib.home.user.fans.detail;

import android.content.Context;
import android.view.ViewGroup;

import cn.fenbedex.fensib.chat.list.WaSortableUserInfoModel;
import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleView;

/**
 * Every item is a WaUserWithTitleItemView without a group, whatever the viewType.
 */
class MemberRecycleView extends WaRecycleView<WaSortableUserInfoModel> {

  final FansMemberListView listView;

  MemberRecycleView(FansMemberListView listView, Context context) {
    super(context);
      this.listView = listView;
  }

  @Override
  protected WaBaseRecycleItem getItemView(ViewGroup parent, int viewType) {
    // The row starts with a null title; its real title is bound later through bindTitle when a
    // model arrives.
    return new WaUserWithTitleItemView(getContext(), null);
  }
}
