/*
 * Chooses which red-packet screen to open for a group common packet. The choice depends on whether
 * the current user sent it, whether model.mRecords holds a claim by the current uid, and the
 * packet state. onActive and onDone differ only for a sender with no claims yet and for a receiver
 * without a share, who gets the open card or the sold-out card. isDone reads the "DONE" state, and
 * onExpired finishes.
 */
package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.universe.chat.room.base_data.WaRedPacketModel;
import cn.fenbedex.fensib.universe.chat.room.base_data.red_packet.WaRedPacketRecord;
import cn.fenbedex.fensib.universe.red_package.view.RedPacketListView;
import cn.fenbedex.fensib.universe.red_package.view.RedPacketOpenView;
import cn.fenbedex.fensib.universe.red_package.view.RedPacketSentView;

/**
 * 群普通红包: every member may claim one equal share.
 */
public class GroupCommonRedPacketHandler extends RedPacketHandlerBase implements PacketStateHandler {

    public GroupCommonRedPacketHandler(Context context, WaRedPacketModel model) {
        super(context, model);
        // type is set after super returns, so it replaces whatever the base constructor left
        // there.
        this.type = "group_common";
    }

    @Override
    public void onInit() {
    }

    /**
     * The sender sees the claim list once anyone claimed, before that the sent summary. A receiver
     * who already claimed sees the list, anyone else the open card.
     */
    @Override
    public void onActive() {
        String content = "";
        try {
            // If mContent is not JSON or has no "text", content stays "" and the views are still
            // shown.
            content = new JSONObject(model.mContent).getString("text");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (isSender()) {
            // Any record at all means someone has claimed, so the sender gets the claim list,
            // keyed by the sender's uid.
            if (model.mRecords.size() > 0) {
                AppUiManager.getInstance().showView(new RedPacketListView(context, model.mPacketId, model.mSenderUid));
            } else {
                AppUiManager.getInstance().showView(new RedPacketSentView(context, content, model.mTotalMoney));
            }
        } else if (claimedByMe()) {
            // A claimant's list is opened with the current user's uid rather than the sender's.
            AppUiManager.getInstance().showView(new RedPacketListView(context, model.mPacketId, AppConfig.getUid()));
        } else {
            AppUiManager.getInstance().showPopup(new RedPacketOpenView(context, model.mPacketId, AppConfig.getUid(),
                    model.mSender.mAvatar, model.mSender.mNickName, content, "", false));
        }
    }

    /** The sender always sees the list; a receiver without a share gets the sold-out card. */
    @Override
    public void onDone() {
        if (isSender()) {
            AppUiManager.getInstance().showView(new RedPacketListView(context, model.mPacketId, model.mSenderUid));
        } else if (claimedByMe()) {
            AppUiManager.getInstance().showView(new RedPacketListView(context, model.mPacketId, AppConfig.getUid()));
        } else {
            // This is the same popup as in onActive, but with a fixed message in place of the
            // packet text and the last flag true.
            AppUiManager.getInstance().showPopup(new RedPacketOpenView(context, model.mPacketId, AppConfig.getUid(),
                    model.mSender.mAvatar, model.mSender.mNickName, "手慢了，红包派完了", "", true));
        }
    }

    private boolean claimedByMe() {
        ArrayList<WaRedPacketRecord> records = model.mRecords;
        // A linear scan that stops at the first record whose user id equals the current uid; an
        // empty list gives false.
        for (int i = 0; i < records.size(); i++) {
            if (AppConfig.getUid() == records.get(i).mUserInfoModel.mUserId) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onExpired() {
        finish();
    }

    @Override
    public boolean isDone() {
        // Writing "DONE".equals this way means a null state counts as not done instead of
        // throwing.
        return "DONE".equals(model.mState);
    }
}
