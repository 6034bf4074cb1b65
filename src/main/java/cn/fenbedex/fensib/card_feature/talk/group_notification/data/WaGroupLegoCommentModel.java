package cn.fenbedex.fensib.card_feature.talk.group_notification.data;

import cn.fenbedex.fensib.framework.yang.json.JsonKey;
import cn.fenbedex.fensib.framework.yang.json.WaJSONModel;

/**
 * Notification of a comment (or a reply to one) on the user's post.
 */
public class WaGroupLegoCommentModel extends WaJSONModel {
    @JsonKey(key = "commenter")
    public WaUserModel mCommenter = new WaUserModel();

    @JsonKey(key = "comment")
    public String mComment;

    @JsonKey(key = "reply_to")
    public WaUserModel mReplyTo = new WaUserModel();

    @JsonKey(key = "lego")
    public WaLegoModel mLego = new WaLegoModel();
}
