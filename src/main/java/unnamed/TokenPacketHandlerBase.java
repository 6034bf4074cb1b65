package unnamed;

import android.content.Context;

import cn.fenbedex.corelib.core.Logger;
import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.universe.chat.room.base_data.WaTokenPacketModel;

/** What the crystal (token) packet handlers share: the packet, the user's role, expiry. */
public abstract class TokenPacketHandlerBase {

    protected final Context context;
    protected final WaTokenPacketModel model;
    /** "private", "group_random" or "group_common", set by the handler. */
    protected String type;

    protected TokenPacketHandlerBase(Context context, WaTokenPacketModel model) {
        this.context = context;
        this.model = model;
    }

    protected boolean isSender() {
        return AppConfig.getUid() == model.mSenderUid;
    }

    protected boolean isReceiver() {
        return AppConfig.getUid() == model.mReceiveUid;
    }

    protected void finish() {
        Logger.debug("TokenPacket", type + " packet " + model.mPacketId + " expired");
        AppUiManager.getInstance().showWarningToast("红包已过期");
    }
}
