package unnamed;

import android.content.Context;

import cn.fenbedex.corelib.core.Logger;
import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.universe.chat.room.base_data.WaRedPacketModel;

/** What the cash packet handlers share: the packet, the current user's role in it, expiry. */
public abstract class RedPacketHandlerBase {

    protected final Context context;
    protected final WaRedPacketModel model;
    /** "private", "group_random" or "group_common", set by the handler. */
    protected String type;

    protected RedPacketHandlerBase(Context context, WaRedPacketModel model) {
        this.context = context;
        this.model = model;
    }

    /** The current user sent the packet. */
    protected boolean isSender() {
        return AppConfig.getUid() == model.mSenderUid;
    }

    /** The current user is the packet's receiver (private packets). */
    protected boolean isReceiver() {
        return AppConfig.getUid() == model.mReceiveUid;
    }

    /** An expired packet opens nothing; the user is told it expired. */
    protected void finish() {
        Logger.debug("RedPacket", type + " packet " + model.mPacketId + " expired");
        AppUiManager.getInstance().showWarningToast("红包已过期");
    }
}
