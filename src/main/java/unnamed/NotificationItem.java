package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

import cn.fenbedex.fensib.card_feature.talk.group_notification.data.WaGroupLegoAuditModel;
import cn.fenbedex.fensib.card_feature.talk.group_notification.data.WaGroupLegoCommentModel;
import cn.fenbedex.fensib.card_feature.talk.group_notification.data.WaGroupLegoLikerModel;
import cn.fenbedex.fensib.card_feature.talk.group_notification.data.WaGroupLegoPostModel;
import cn.fenbedex.fensib.card_feature.talk.group_notification.data.WaUserFriendApplyModel;
import cn.fenbedex.fensib.common.TimedItem;
import cn.fenbedex.fensib.framework.yang.json.JsonKey;
import cn.fenbedex.fensib.framework.yang.json.JsonReflector;

/**
 * One entry of the notification center (/note_center/user/notification/list/by/types): its key
 * (the paging cursor), its type and its data, which parseData turns into the model of that type.
 */
public class NotificationItem implements TimedItem {

    /** A new post in one of my groups. */
    public static final int TYPE_POST = 1;
    /** A like of my post. */
    public static final int TYPE_LIKE = 2;
    /** A comment on my post, or a reply to my comment. */
    public static final int TYPE_COMMENT = 3;
    public static final int TYPE_COMMENT_REPLY = 4;
    /** A new member in a group I host. */
    public static final int TYPE_MEMBER_ADD = 5;
    /** A review of a post submitted to a group. */
    public static final int TYPE_AUDIT = 6;
    /** A friend request. */
    public static final int TYPE_FRIEND_APPLY = 10;

    @JsonKey(key = "key")
    public long key;

    @JsonKey(key = "type")
    public int itemType;

    @JsonKey(key = "created_at")
    public long createdAt;

    /** The details as the center sends them: JSON text (or an object, read as its text). */
    @JsonKey(key = "data")
    public String rawData;

    /** The details, parsed by parseData. */
    public JSONObject data;

    /** The data read as the model of itemType; null before parseData or for an unknown type. */
    public Object model;

    /** The notification's key: the center's paging cursor, growing with time. */
    @Override
    public long getTime() {
        return key;
    }

    public void parseData() {
        if (data == null && rawData != null) {
            try {
                data = new JSONObject(rawData);
            } catch (JSONException e) {
                data = null;
            }
        }
        Class<?> type = modelClass(itemType);
        if (type == null || data == null) {
            model = null;
            return;
        }
        model = JsonReflector.fromJsonObject(type, data);
    }

    private static Class<?> modelClass(int itemType) {
        switch (itemType) {
            case TYPE_POST:
                return WaGroupLegoPostModel.class;
            case TYPE_COMMENT:
            case TYPE_COMMENT_REPLY:
                return WaGroupLegoCommentModel.class;
            case TYPE_LIKE:
                return WaGroupLegoLikerModel.class;
            case TYPE_AUDIT:
                return WaGroupLegoAuditModel.class;
            case TYPE_FRIEND_APPLY:
                return WaUserFriendApplyModel.class;
            default:
                return null;
        }
    }
}
