/*
 * Opens a group action dialog when a group row is long-pressed, unless the current user hosts that
 * group. The dialog uses the list's viewContext and gets a GroupActionListener that keeps this
 * listener, so it can reach the owning view.
 */
package cn.fenbedex.fensib.home.user.fansgroup;

import android.view.View;

import cn.fenbedex.fensib.AppUiManager;

import unnamed.ViewStackManager;

class GroupLongClickListener implements View.OnLongClickListener {
    final JoinedGroupsRecycleView recycleView;
    final WaSelfFansGroupViewItem item;

    GroupLongClickListener(JoinedGroupsRecycleView recycleView, WaSelfFansGroupViewItem item) {
        this.recycleView = recycleView;
        this.item = item;
    }

    @Override
    public boolean onLongClick(View view) {
        if (!item.getModel().isCurrentUserHost()) {
            GroupActionDialog dialog = new GroupActionDialog(recycleView.viewContext, item.getModel());
            dialog.setOnShowStickAlertViewListener(new GroupActionListener(this));
            AppUiManager.getInstance().attachView((View) dialog, (ViewStackManager.DialogCallbacks) null);
        }
        // Returns true even for hosts, so the long press is always consumed.
        return true;
    }
}
