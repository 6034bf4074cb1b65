/*
 * Shows the UI for a one-to-one token packet, depending on its state. Each callback checks through
 * the base class whether the current user sent or receives the packet and shows a view for that
 * role only, so a third party gets nothing. onExpired defers to the inherited finish, and isDone
 * tests for the DONE state.
 */
package unnamed;

import android.content.Context;

import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.universe.chat.room.base_data.WaTokenPacketModel;
import cn.fenbedex.fensib.universe.quantum_currency.view.PacketCardView;
import cn.fenbedex.fensib.universe.quantum_currency.view.PacketRecordView;
import cn.fenbedex.fensib.universe.quantum_currency.view.RedPacketOpenHeaderView;
import cn.fenbedex.fensib.universe.quantum_currency.view.SentRedPacketView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 私聊代币红包
 */
public class PrivateTokenPacketHandler extends TokenPacketHandlerBase implements PacketStateHandler {


    public PrivateTokenPacketHandler(Context context, WaTokenPacketModel model) {
        super(context, model);
        this.type = "private";
    }

    @Override
    public void onInit() {

    }

    /**
     * Before claiming, the sender sees the sent summary with the coin total, and the receiver gets
     * the card popup with the caption.
     */
    @Override
    public void onActive() {
        // The caption is empty when mContent is not JSON or has no text key.
        String content = "";
        try {
            JSONObject j = new JSONObject(model.mContent);
            content = j.getString("text");
        }catch (JSONException e) {
            e.printStackTrace();
        }

        if(isSender()) {
            SentRedPacketView view = new SentRedPacketView(context, content, model.mTotalCoin);
            AppUiManager.getInstance().showView(view);
        } else if(isReceiver()) {
            PacketCardView packetCardView = new PacketCardView(context, model.mPacketId, model.mReceiveUid, model.mSender.mAvatar, model.mSender.mNickName, content, "", false);
            AppUiManager.getInstance().showPopup(packetCardView);
        }

    }

    /**
     * After claiming, the sender sees the record view, and the receiver sees the opened header
     * with the coin total.
     */
    @Override
    public void onDone() {
        if(isSender()) {
            PacketRecordView detailView = new PacketRecordView(context, model.mPacketId, model.mSenderUid);
            AppUiManager.getInstance().showView(detailView);
        } else if (isReceiver()) {
            RedPacketOpenHeaderView headerView = new RedPacketOpenHeaderView(context, model.mPacketId, model.mReceiveUid, model.mTotalCoin);
            AppUiManager.getInstance().showView(headerView);
        }
    }

    @Override
    public void onExpired() {
        finish();
    }

    @Override
    public boolean isDone() {
        // A null state is reported as not done.
        return "DONE".equals(model.mState);
    }
}
