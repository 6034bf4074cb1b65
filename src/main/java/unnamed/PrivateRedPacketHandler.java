/*
 * Shows the UI for a one-to-one money red packet, depending on its state. Each callback asks the
 * base class whether the current user is the sender or the receiver and builds a view for that
 * role. A user who is neither sees nothing. onExpired calls the inherited finish, and isDone
 * checks for DONE.
 */
package unnamed;

import android.content.Context;

import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.universe.chat.room.base_data.WaRedPacketModel;
import cn.fenbedex.fensib.universe.red_package.view.RedPacketDetailView;
import cn.fenbedex.fensib.universe.red_package.view.RedPacketConsumedView;
import cn.fenbedex.fensib.universe.red_package.view.RedPacketOpenView;
import cn.fenbedex.fensib.universe.red_package.view.RedPacketSentView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 私聊红包
 */
public class PrivateRedPacketHandler extends RedPacketHandlerBase implements PacketStateHandler {

    public PrivateRedPacketHandler(Context context, WaRedPacketModel model) {
        super(context, model);
        this.type = "private";
    }

    @Override
    public void onInit() {

    }

    /**
     * The sender sees the sent summary with the total amount, and the receiver gets the open popup
     * keyed by the receiver uid.
     */
    @Override
    public void onActive() {

        // An unparseable mContent or an absent text key leaves the caption empty.
        String content = "";
        try {
            JSONObject j = new JSONObject(model.mContent);
            content = j.getString("text");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (isSender()) {
            RedPacketSentView sendVi = new RedPacketSentView(context, content, model.mTotalMoney);
            AppUiManager.getInstance().showView(sendVi);
        } else if (isReceiver()) {
            RedPacketOpenView packetCardView = new RedPacketOpenView(context, model.mPacketId, model.mReceiveUid, model.mSender.mAvatar, model.mSender.mNickName, content, "", false);
            AppUiManager.getInstance().showPopup(packetCardView);
        }
    }

    /**
     * Once claimed, the sender sees the detail view, and the receiver sees the consumed view with
     * the total amount.
     */
    @Override
    public void onDone() {
        if (isSender()) {
            RedPacketDetailView detailView = new RedPacketDetailView(context, model.mSenderUid, model.mPacketId);
            AppUiManager.getInstance().showView(detailView);
        } else if (isReceiver()) {
            RedPacketConsumedView consumedView = new RedPacketConsumedView(context, model.mPacketId, model.mReceiveUid, model.mTotalMoney);
            AppUiManager.getInstance().showView(consumedView);
        }
    }

    @Override
    public void onExpired() {
        // Expiry shows no view and leaves the rest to the inherited finish.
        finish();
    }

    @Override
    public boolean isDone() {
        return "DONE".equals(model.mState);
    }
}
