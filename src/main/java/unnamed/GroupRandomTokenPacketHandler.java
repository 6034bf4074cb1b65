/*
 * Shows the UI for a group lucky-draw token packet, depending on which state callback is invoked
 * on it. onActive and onDone read the shared token model from the base class and check the claim
 * records for the current user's uid. They then either push a records view or pop up a packet
 * card. Sender paths key the views on the sender uid and pass the random marker, while receiver
 * paths key them on the current uid. onExpired calls the inherited finish, and isDone compares the
 * model state with DONE.
 */
package unnamed;

import android.content.Context;

import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.universe.chat.room.base_data.WaTokenPacketModel;
import cn.fenbedex.fensib.universe.chat.room.base_data.token_packet.WaTokenPacketRecord;
import cn.fenbedex.fensib.universe.quantum_currency.view.PacketCardView;
import cn.fenbedex.fensib.universe.quantum_currency.view.RedPacketRecordsView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  群拼手气代币红包
 */
public class GroupRandomTokenPacketHandler extends TokenPacketHandlerBase implements PacketStateHandler {

    /**
     * Hands context and model to the base class and records the type string group_random.
     */
    public GroupRandomTokenPacketHandler(Context context, WaTokenPacketModel model) {
        super(context, model);
        this.type = "group_random";
    }

    /**
     * The initial state needs no view.
     */
    @Override
    public void onInit() {

    }

    /**
     * While shares remain, a sender who has claimed one sees the records, and so does a receiver
     * who has claimed. Anyone without a record, the sender included, gets the card popup to open.
     */
    @Override
    public void onActive() {
        // Any JSON failure, whether unparseable text or a missing text key, leaves the caption
        // empty, and the card still shows.
        String content = "";
        try {
            JSONObject j = new JSONObject(model.mContent);
            content = j.getString("text");
        }catch (JSONException e) {
            e.printStackTrace();
        }

        ArrayList<WaTokenPacketRecord> records = model.mRecords;
        boolean isGetInMySelf = false;
        boolean isGetInOtherUsers = false;

        // The same scan runs on both branches; only the uid and mode passed to the views differ.
        if (isSender()) {
            if (model.mRecords.size() > 0) {
                for (int i = 0; i < records.size(); i++) {
                    if (AppConfig.getUid() == records.get(i).mUserInfoModel.mUserId) {
                        isGetInMySelf = true;
                    } else {
                        isGetInOtherUsers = true;
                    }
                }
                // True exactly when isGetInMySelf is true. With records for uids 2 and 8 and a
                // sender of 8, the records view opens; with a record only for uid 2, the card
                // popup does.
                if ((isGetInMySelf && isGetInOtherUsers) || (isGetInMySelf && !isGetInOtherUsers)) {
                    RedPacketRecordsView view = new RedPacketRecordsView(context, model.mPacketId, model.mSenderUid);
                    AppUiManager.getInstance().showView(view);
                } else {
                    PacketCardView packetCardView = new PacketCardView(context, model.mPacketId, model.mSenderUid, model.mSender.mAvatar, model.mSender.mNickName, content, "random", false);
                    AppUiManager.getInstance().showPopup(packetCardView);
                }
            } else {
                // The sender reaches this branch when there are no records at all, so nothing has
                // been claimed yet.
                PacketCardView packetCardView = new PacketCardView(context, model.mPacketId, model.mSenderUid, model.mSender.mAvatar, model.mSender.mNickName, content, "random", false);
                AppUiManager.getInstance().showPopup(packetCardView);
            }
        } else {
            if (records.size() > 0) {
                for (int i = 0; i < records.size(); i++) {
                    if (AppConfig.getUid() == records.get(i).mUserInfoModel.mUserId) {
                        isGetInMySelf = true;
                    } else {
                        isGetInOtherUsers = true;
                    }
                }
                if ((isGetInMySelf && isGetInOtherUsers) || (isGetInMySelf && !isGetInOtherUsers)) {
                    RedPacketRecordsView view = new RedPacketRecordsView(context, model.mPacketId, AppConfig.getUid());
                    AppUiManager.getInstance().showView(view);
                } else {
                    // Receivers pass an empty mode string in this state, where the sender passes
                    // random.
                    PacketCardView packetCardView = new PacketCardView(context, model.mPacketId, AppConfig.getUid(), model.mSender.mAvatar, model.mSender.mNickName, content, "", false);
                    AppUiManager.getInstance().showPopup(packetCardView);
                }
            } else {
                PacketCardView packetCardView = new PacketCardView(context, model.mPacketId, AppConfig.getUid(), model.mSender.mAvatar, model.mSender.mNickName, content, "", false);
                AppUiManager.getInstance().showPopup(packetCardView);
            }

        }
    }

    /**
     * After the last share is taken, holders of a record see the records view keyed by their
     * role's uid. Everyone else gets the card with the all-gone message, the random marker and the
     * final argument set to true.
     */
    @Override
    public void onDone() {
        ArrayList<WaTokenPacketRecord> records = model.mRecords;
        boolean isGetInMySelf = false;
        boolean isGetInOtherUsers = false;

        // Empty records keep both flags false, so both roles reach the card branch.
        if(model.mRecords.size() > 0) {
            for (int i = 0; i < records.size(); i++) {
                if(AppConfig.getUid() == records.get(i).mUserInfoModel.mUserId) {
                    isGetInMySelf = true;
                } else {
                    isGetInOtherUsers = true;
                }
            }
        }
        if(isSender()) {
            if((isGetInMySelf && isGetInOtherUsers) || (isGetInMySelf && !isGetInOtherUsers)) {
                RedPacketRecordsView view = new RedPacketRecordsView(context, model.mPacketId, model.mSenderUid);
                AppUiManager.getInstance().showView(view);
            } else {
                PacketCardView packetCardView = new PacketCardView(context, model.mPacketId, model.mSenderUid, model.mSender.mAvatar, model.mSender.mNickName, "手慢了，红包派完了", "random", true);
                AppUiManager.getInstance().showPopup(packetCardView);
            }
        } else {
            if((isGetInMySelf && isGetInOtherUsers) || (isGetInMySelf && !isGetInOtherUsers)) {
                RedPacketRecordsView view = new RedPacketRecordsView(context, model.mPacketId, AppConfig.getUid());
                AppUiManager.getInstance().showView(view);
            } else {
                PacketCardView packetCardView = new PacketCardView(context, model.mPacketId, AppConfig.getUid(), model.mSender.mAvatar, model.mSender.mNickName, "手慢了，红包派完了", "random", true);
                AppUiManager.getInstance().showPopup(packetCardView);
            }
        }
    }

    @Override
    public void onExpired() {
        // No view on expiry; the inherited finish takes over.
        finish();
    }

    @Override
    public boolean isDone() {
        // A null state yields false, since equals is invoked on the literal.
        return "DONE".equals(model.mState);
    }
}
