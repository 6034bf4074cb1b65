/*
 * Shows the UI for a group chat token packet of the common kind, depending on its state. The
 * caller picks one of the PacketStateHandler callbacks. onActive and onDone read the shared model
 * from the base class and scan its claim records to see whether the current user and others have
 * claimed. They then either push a full-screen records view or pop up a packet card. onExpired
 * hands off to the inherited finish, and isDone reports whether the model state is DONE.
 */
package unnamed;

import android.content.Context;

import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.universe.chat.room.base_data.WaTokenPacketModel;
import cn.fenbedex.fensib.universe.chat.room.base_data.token_packet.WaTokenPacketRecord;
import cn.fenbedex.fensib.universe.quantum_currency.view.PacketCardView;
import cn.fenbedex.fensib.universe.quantum_currency.view.PacketRecordView;
import cn.fenbedex.fensib.universe.quantum_currency.view.RedPacketRecordsView;
import cn.fenbedex.fensib.universe.quantum_currency.view.SentRedPacketView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  群普通代币红包
 */
public class GroupCommonTokenPacketHandler extends TokenPacketHandlerBase implements PacketStateHandler {


    /**
     * Stores context and model through the base constructor, then tags the handler with the type
     * string group_common.
     */
    public GroupCommonTokenPacketHandler(Context context, WaTokenPacketModel model) {
        super(context, model);
        this.type = "group_common";
    }

    /**
     * The initial state shows no view.
     */
    @Override
    public void onInit() {

    }

    /**
     * Picks the view for a packet that can still be claimed. The sender sees the claim records
     * once anyone has claimed, and before that the sent-packet summary with the coin total. Others
     * see their records if they have already claimed, and otherwise a card popup to open.
     */
    @Override
    public void onActive() {
        // Falls back to an empty caption when mContent is not valid JSON or has no text key, since
        // getString throws JSONException in that case.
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

        // Each record is sorted by comparing its user id with the current uid. For example,
        // records for uids 5 and 9 with current uid 9 set both flags, while current uid 3 sets
        // only isGetInOtherUsers.
        if (model.mRecords.size() > 0) {
            for (int i = 0; i < records.size(); i++) {
                if(AppConfig.getUid() == records.get(i).mUserInfoModel.mUserId) {
                    isGetInMySelf = true;
                } else {
                    isGetInOtherUsers = true;
                }
            }
        }

        if(isSender()) {
            if(model.mRecords.size() > 0) {
                PacketRecordView packetRecordView = new PacketRecordView(context, model.mPacketId, model.mSenderUid);
                AppUiManager.getInstance().showView(packetRecordView);
            } else {
                SentRedPacketView sentRedPacketView = new SentRedPacketView(context, content, model.mTotalCoin);
                AppUiManager.getInstance().showView(sentRedPacketView);
            }
        } else {
            if( records.size() > 0) {
                // Both alternatives require isGetInMySelf, so this is true exactly when the
                // current user has a record, whatever others did.
                if ((isGetInMySelf && isGetInOtherUsers) || (isGetInMySelf && !isGetInOtherUsers)) {
                    RedPacketRecordsView view = new RedPacketRecordsView(context, model.mPacketId, AppConfig.getUid());
                    AppUiManager.getInstance().showView(view);
                } else {
                    PacketCardView cardView = new PacketCardView(context, model.mPacketId, AppConfig.getUid(), model.mSender.mAvatar, model.mSender.mNickName, content, "", false);
                    AppUiManager.getInstance().showPopup(cardView);
                }
            } else {
                PacketCardView cardView = new PacketCardView(context, model.mPacketId, AppConfig.getUid(), model.mSender.mAvatar, model.mSender.mNickName, content, "", false);
                AppUiManager.getInstance().showPopup(cardView);
            }
        }
    }

    /**
     * Once the packet is fully claimed, the sender always gets the records view keyed by the
     * sender uid. A receiver with a record gets their own records view, and anyone else gets a
     * card carrying the all-gone message.
     */
    @Override
    public void onDone() {
        ArrayList<WaTokenPacketRecord> records = model.mRecords;
        boolean isGetInMySelf = false;
        boolean isGetInOtherUsers = false;

        // With no records both flags stay false, which sends a non-sender to the popup branch.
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
            RedPacketRecordsView view = new RedPacketRecordsView(context, model.mPacketId, model.mSenderUid);
            AppUiManager.getInstance().showView(view);
        } else {
            if((isGetInMySelf && isGetInOtherUsers) || (isGetInMySelf && !isGetInOtherUsers)) {
                RedPacketRecordsView view = new RedPacketRecordsView(context, model.mPacketId, AppConfig.getUid());
                AppUiManager.getInstance().showView(view);
            } else {
                PacketCardView cardView = new PacketCardView(context, model.mPacketId, AppConfig.getUid(), model.mSender.mAvatar, model.mSender.mNickName, "手慢了，红包派完了", "", false);
                AppUiManager.getInstance().showPopup(cardView);
            }
        }
    }

    @Override
    public void onExpired() {
        // Expired packets get no view; the inherited finish handles them.
        finish();
    }

    @Override
    public boolean isDone() {
        // Calling equals on the constant keeps a null state from throwing and reports it as not
        // done.
        return "DONE".equals(model.mState);
    }
}
