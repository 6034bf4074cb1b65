package cn.fenbedex.fensib.card_feature.talk.group_notification.data;

import cn.fenbedex.fensib.framework.yang.json.JsonKey;
import cn.fenbedex.fensib.framework.yang.json.WaJSONModel;

/**
 * Notification of a group's review of a submitted post: the outcome ("PASS", or "DISS" when it
 * was turned down), the reviewer and the post.
 */
public class WaGroupLegoAuditModel extends WaJSONModel {
    @JsonKey(key = "state")
    public String mState;

    @JsonKey(key = "auditor")
    public WaUserModel mAuditor = new WaUserModel();

    @JsonKey(key = "group_name")
    public String mGroupName;

    @JsonKey(key = "lego")
    public WaLegoModel mLego = new WaLegoModel();
}
