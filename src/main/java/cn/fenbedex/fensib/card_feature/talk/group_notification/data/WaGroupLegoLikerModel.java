/*
 * Holds a like notification parsed from JSON: the user who liked the post and the liked post.
 */
package cn.fenbedex.fensib.card_feature.talk.group_notification.data;

import cn.fenbedex.fensib.framework.yang.json.JsonKey;
import cn.fenbedex.fensib.framework.yang.json.WaJSONModel;

/**
 * Notification that someone liked the user's post.
 */
public class WaGroupLegoLikerModel extends WaJSONModel {
    /**
     * mAuditor is filled from the "liker" key; toRows shows its name and avatar.
     */
    @JsonKey(key = "liker")
    public WaUserModel mAuditor = new WaUserModel();

    @JsonKey(key = "lego")
    public WaLegoModel mLego = new WaLegoModel();
}
