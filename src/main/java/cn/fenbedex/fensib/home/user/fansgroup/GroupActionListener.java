/*
 * Receives the group action dialog's callbacks and reaches the owning list view through the
 * long-click listener and its recycle view. It vetoes the alert, with a toast, when the model's
 * allowJoin is false and ten or more groups are already topped. After a special-follow toggle or a
 * group quit, it reloads the list.
 */
package cn.fenbedex.fensib.home.user.fansgroup;

import cn.fenbedex.fensib.common.base_model.GroupInfoModel;

import cn.fenbedex.fensib.AppUiManager;

class GroupActionListener implements GroupActionDialog.ActionListener {
    final GroupLongClickListener longClickListener;
    GroupActionListener(GroupLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    @Override
    public boolean shouldShowAlert(GroupInfoModel model) {
        if (!model.allowJoin && longClickListener.recycleView.owner.fansManager.getToppedCount() >= 10) {
            AppUiManager.getInstance().showStatusToast("特别关注不能超过10个");
            return false;
        }
        return true;
    }

    @Override
    public void onSpecialFollowToggled(GroupInfoModel model) {
        longClickListener.recycleView.owner.reload();
    }

    @Override
    public void onGroupQuit(GroupInfoModel model) {
        longClickListener.recycleView.owner.reload();
    }
}
