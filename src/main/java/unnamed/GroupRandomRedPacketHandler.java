/*
 * Shows the UI for a group lucky-draw red packet, depending on which state callback is invoked on
 * it. onActive and onDone read the shared money packet model from the base class and scan the
 * claim records to learn whether the current user holds one. They then either push a list view of
 * claims or pop up an open-packet view. Sender paths key the views on the sender uid and pass the
 * random mode marker, while receiver paths key them on the current uid. onExpired defers to the
 * inherited finish, and isDone checks for the DONE state.
 */
package unnamed;

import android.content.Context;

import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.universe.chat.room.base_data.WaRedPacketModel;
import cn.fenbedex.fensib.universe.chat.room.base_data.red_packet.WaRedPacketRecord;
import cn.fenbedex.fensib.universe.red_package.view.RedPacketListView;
import cn.fenbedex.fensib.universe.red_package.view.RedPacketOpenView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群聊拼手气红包
 */
public class GroupRandomRedPacketHandler extends RedPacketHandlerBase implements PacketStateHandler {


    /**
     * Passes context and model to the base class and tags the handler as group_random.
     */
    public GroupRandomRedPacketHandler(Context context, WaRedPacketModel model) {
        super(context, model);
        this.type = "group_random";
    }

    /**
     * The initial state shows no view.
     */
    @Override
    public void onInit() {
    }

    /**
     * Here the sender is treated like any claimant. The sender sees the claims list only after
     * claiming a share themself, and otherwise gets the open-view popup.
     */
    @Override
    public void onActive() {
        // The caption stays empty if mContent cannot be parsed or lacks a text entry.
        String content = "";
        try {
            JSONObject j = new JSONObject(model.mContent);
            content = j.getString("text");
        }catch (JSONException e) {
            e.printStackTrace();
        }

        ArrayList<WaRedPacketRecord> records = model.mRecords;
        boolean isGetInMySelf = false;
        boolean isGetInOtherUsers = false;
        // Both branches scan the records the same way; the split only chooses which uid and mode
        // string the views receive.
        if(isSender()) {
            if(model.mRecords.size() > 0) {
                for (int i = 0; i < records.size(); i++) {
                    if(AppConfig.getUid() == records.get(i).mUserInfoModel.mUserId) {
                        isGetInMySelf = true;
                    } else {
                        isGetInOtherUsers = true;
                    }
                }
                // Reduces to isGetInMySelf. For example, with records for uids 4 and 7 and the
                // sender as 7, the list opens; with a record only for uid 4, the open popup shows.
                if((isGetInMySelf && isGetInOtherUsers) || (isGetInMySelf && !isGetInOtherUsers)) {
                    RedPacketListView redPacketListView = new RedPacketListView(context, model.mPacketId, model.mSenderUid);
                    AppUiManager.getInstance().showView(redPacketListView);
                } else {
                    // The random marker is passed on the sender path in this state; receivers pass
                    // an empty string instead.
                    RedPacketOpenView packetCardView = new RedPacketOpenView(context, model.mPacketId, model.mSenderUid, model.mSender.mAvatar, model.mSender.mNickName, content, "random", false);
                    AppUiManager.getInstance().showPopup(packetCardView);
                }
            } else {
                RedPacketOpenView packetCardView = new RedPacketOpenView(context, model.mPacketId, model.mSenderUid, model.mSender.mAvatar, model.mSender.mNickName, content, "random", false);
                AppUiManager.getInstance().showPopup(packetCardView);
            }
        } else {
            if( records.size() > 0) {
                for (int i = 0; i < records.size(); i++) {
                    if(AppConfig.getUid() == records.get(i).mUserInfoModel.mUserId) {
                        isGetInMySelf = true;
                    } else {
                        isGetInOtherUsers = true;
                    }
                }
                if ((isGetInMySelf && isGetInOtherUsers) || (isGetInMySelf && !isGetInOtherUsers)) {
                    RedPacketListView listView = new RedPacketListView(context, model.mPacketId, AppConfig.getUid());
                    AppUiManager.getInstance().showView(listView);
                } else {
                    // A receiver who has not claimed yet gets the open popup keyed by their own
                    // uid.
                    RedPacketOpenView packetCardView = new RedPacketOpenView(context, model.mPacketId, AppConfig.getUid(), model.mSender.mAvatar, model.mSender.mNickName, content, "", false);
                    AppUiManager.getInstance().showPopup(packetCardView);
                }
            } else {
                // Nobody has claimed, so the receiver is offered the packet to open.
                RedPacketOpenView packetCardView = new RedPacketOpenView(context, model.mPacketId, AppConfig.getUid(), model.mSender.mAvatar, model.mSender.mNickName, content, "", false);
                AppUiManager.getInstance().showPopup(packetCardView);
            }
        }
    }

    /**
     * When every share is gone, anyone who holds a record sees the claims list. Anyone who does
     * not gets the open view with the all-gone message, the random marker and a true final flag,
     * where the active-state popups pass false.
     */
    @Override
    public void onDone() {
        ArrayList<WaRedPacketRecord> records = model.mRecords;
        boolean isGetInMySelf = false;
        boolean isGetInOtherUsers = false;

        // An empty record list leaves both flags false, so both roles fall to the popup branch.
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
                RedPacketListView view = new RedPacketListView(context, model.mPacketId, model.mSenderUid);
                AppUiManager.getInstance().showView(view);
            } else {
                RedPacketOpenView packetCardView = new RedPacketOpenView(context, model.mPacketId, model.mSenderUid, model.mSender.mAvatar, model.mSender.mNickName, "手慢了，红包派完了", "random", true);
                AppUiManager.getInstance().showPopup(packetCardView);
            }
        } else {
            if((isGetInMySelf && isGetInOtherUsers) || (isGetInMySelf && !isGetInOtherUsers)) {
                RedPacketListView view = new RedPacketListView(context, model.mPacketId, AppConfig.getUid());
                AppUiManager.getInstance().showView(view);
            } else {
                RedPacketOpenView packetCardView = new RedPacketOpenView(context, model.mPacketId, AppConfig.getUid(), model.mSender.mAvatar, model.mSender.mNickName, "手慢了，红包派完了", "random", true);
                AppUiManager.getInstance().showPopup(packetCardView);
            }
        }

    }

    @Override
    public void onExpired() {
        // Expiry shows nothing here; cleanup is left to the inherited finish.
        finish();
    }

    @Override
    public boolean isDone() {
        // A null state counts as not done, because equals is called on the constant.
        return "DONE".equals(model.mState);
    }
}
