package cn.fenbedex.fensib.card_feature.talk.group_notification.data;

import cn.fenbedex.fensib.framework.yang.json.JsonKey;
import cn.fenbedex.fensib.framework.yang.json.WaJSONModel;

/**
 * A friend request: who asks, their message, and its state (3 while waiting for an answer).
 */
public class WaUserFriendApplyModel extends WaJSONModel {
    public static final int STATE_PENDING = 3;

    @JsonKey(key = "state")
    public int mState;

    @JsonKey(key = "target_user")
    public WaUserModel mUser = new WaUserModel();

    @JsonKey(key = "text")
    public String mMessage;
}
