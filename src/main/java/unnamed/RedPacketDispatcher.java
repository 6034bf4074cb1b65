/*
 * Routes a money red packet's state to a handler chosen by the packet's type. handleState rebuilds
 * the handler from the model on every call and then invokes the callback matching the state
 * string. isHandlerDone reports on the most recent handler.
 */
package unnamed;

import android.content.Context;

import cn.fenbedex.fensib.universe.chat.room.base_data.WaRedPacketModel;

/**
 * 红包领取窗口状态分发器
 */

public class RedPacketDispatcher {

    /**
     * Replaced whenever a recognised type arrives; stays null until the first one.
     */
    private PacketStateHandler mHandler;
    private WaRedPacketModel mModel;
    private Context mContext;

    public RedPacketDispatcher(Context context) {
        mContext = context;
    }

    /**
     * An unrecognised type, or a null one, leaves any earlier handler in place, although mModel
     * has already been replaced.
     */
    public void initHandler (final WaRedPacketModel model) {
        if(model == null) {
            return;
        }
        mModel = model;
        if(mModel.mType == null) {
            return;
        }
        switch (mModel.mType) {
            case "PRIVATE":
                mHandler = new PrivateRedPacketHandler(mContext, mModel);
                break;
            case "GROUP_RANDOM":
                mHandler = new GroupRandomRedPacketHandler(mContext, mModel);
                break;
            case "GROUP_COMMON":
                mHandler = new GroupCommonRedPacketHandler(mContext, mModel);
                break;
            default:
                break;
        }
    }

    /**
     * Unknown or null states are ignored, and so is any call made before a handler exists.
     */
    public void handleState (WaRedPacketModel model) {
        if(model == null) {
            return;
        }

        initHandler(model);

        if(mModel.mState == null || mHandler == null) {
            return;
        }
        switch (mModel.mState) {
            case "INIT":
                mHandler.onInit();
                break;
            case "ACTIVE":
                mHandler.onActive();
                break;
            case "DONE":
                mHandler.onDone();
                break;
            case "EXPIRED":
                mHandler.onExpired();
                break;
            default:
                break;
        }
    }

    /**
     * Returns false until a handler has been created.
     */
    public boolean isHandlerDone () {
        if(mHandler == null) {
            return false;
        } else {
            return mHandler.isDone();
        }
    }
}
