/*
 * Lists RobotMessage models, building each row's view from the model's viewType. Before every
 * bind, chat rows receive the owner's listBridge, so their clicks reach the owning view.
 */
package cn.fenbedex.fensib.card_feature.robot;

import android.content.Context;
import android.view.ViewGroup;

import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleView;

class MessageRecycleView extends WaRecycleView<RobotMessage> {

    final RobotChatView owner;

    MessageRecycleView(RobotChatView owner, Context context) {
        super(context);

        this.owner = owner;
    }

    @Override
    protected WaBaseRecycleItem<RobotMessage> getItemView(ViewGroup parent, int viewType) {


        // 0 builds a request item, 1 a text item and 2 a notify item; any other value falls back
        // to a text item.
        switch (viewType) {
            case 0:
            {
                return new WaRobotRequestChatItem(parent.getContext());
            }
            case 1:
            {
                return new WaRobotTextChatItem(parent.getContext());
            }
            case 2: {
                return new WaNotifyItem(parent.getContext());
            }
            default:
            {
                return new WaRobotTextChatItem(parent.getContext());
            }
        }
    }

    @Override
    protected int getViewType(int index) {
        return mAdapter.get(index).viewType;
    }

    @Override
    protected void onBeforeBindModel(RobotMessage model, WaRecycleView<RobotMessage>.MHolder holder) {

        WaBaseRecycleItem item = holder.getItem();

        // Notify items get no bridge; the bridge is reapplied on each bind, so reused rows pick up
        // the owner's current one.
        if (item instanceof WaRobotChatBaseItem) {
            ((WaRobotChatBaseItem)item).setRobotListBridge(owner.listBridge);
        }
    }

}
