package cn.fenbedex.fensib.card_feature.talk.group_notification.data;

import cn.fenbedex.fensib.framework.yang.json.JsonKey;
import cn.fenbedex.fensib.framework.yang.json.WaJSONModel;

/**
 * Notification of a new post in one of the user's groups: who posted it, where, and the post.
 */
public class WaGroupLegoPostModel extends WaJSONModel {
    @JsonKey(key = "source_user")
    public WaUserModel mSourceUser = new WaUserModel();

    @JsonKey(key = "group_id")
    public long mGroupId;

    @JsonKey(key = "group_name")
    public String mGroupName;

    @JsonKey(key = "lego")
    public WaLegoModel mLego = new WaLegoModel();
}
