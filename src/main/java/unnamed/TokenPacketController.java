/*
 * Picks a state handler for a token packet from its type and forwards the packet's state to it.
 * updateState reapplies the model first, so a known type gets a newly built handler on each update
 * before its state callback runs.
 */
package unnamed;

import android.content.Context;

import cn.fenbedex.fensib.universe.chat.room.base_data.WaTokenPacketModel;

public class TokenPacketController {

    private Context context;

    private WaTokenPacketModel packetModel;

    private PacketStateHandler strategy;

    public TokenPacketController(Context context) {
        this.context = context;
    }

    public void applyModel(WaTokenPacketModel model) {
        if(model == null) return;
        this.packetModel = model;
        if(packetModel.mType == null) return;
        // An unknown type leaves the previous handler in place, while the model itself is stored
        // even when its type is null.
        switch (packetModel.mType) {
            case "PRIVATE":
                strategy = new PrivateTokenPacketHandler(context, packetModel);
                break;
            case "GROUP_RANDOM":
                strategy = new GroupRandomTokenPacketHandler(context, packetModel);
                break;
            case "GROUP_COMMON":
                strategy = new GroupCommonTokenPacketHandler(context, packetModel);
                break;
        }
    }

    public void updateState(WaTokenPacketModel model) {
        if(model == null) return;
        applyModel(model);

        if(packetModel.mState == null || strategy == null) return;

        // An unknown state calls no handler method.
        switch (packetModel.mState) {
            case "ACTIVE":
                strategy.onActive();
                break;
            case "DONE":
                strategy.onDone();
                break;
            case "EXPIRED":
                strategy.onExpired();
                break;
            case "INIT":
                strategy.onInit();
                break;
        }

    }

    /**
     * False until a handler exists; after that it reports the handler's isDone.
     */
    public boolean isReady() {
        if(strategy == null) return false;
        return strategy.isDone();
    }

}
