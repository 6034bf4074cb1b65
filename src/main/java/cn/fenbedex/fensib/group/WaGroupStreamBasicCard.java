/*
 * Base class for feed cards. It keeps the card's view type and the ListBridge handed in by the
 * list, and setModel registers the card on its model before the inherited binding runs.
 */
package cn.fenbedex.fensib.group;

import android.content.Context;
import android.support.annotation.NonNull;

import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;

public class WaGroupStreamBasicCard extends WaBaseRecycleItem<GroupCardModel> {
    protected ListBridge mStreamListBridge;
    /**
     * The view type passed by each subclass: 0 for combination cards and 2 for banner cards.
     */
    protected int mType;

    public WaGroupStreamBasicCard(@NonNull Context context, int type) {
        super(context);
        this.mType = type;
    }

    @Override
    protected void onModelChanged(GroupCardModel model) {
    }

    @Override
    public void setModel(GroupCardModel model) {
        // The model learns its card first, so the card can be found from the model during binding.
        model.setCard(this);
        super.setModel(model);
    }

    public void setStreamListBridge(ListBridge bridge) {
        this.mStreamListBridge = bridge;
    }

    public ListBridge getStreamListBridge() {
        return this.mStreamListBridge;
    }
}
