package cn.fenbedex.fensib.card_feature.talk.group_notification.data;

/**
 * A user as the group notifications and post states name one: uid, name, avatar and avatar
 * widget, read from the same JSON keys as the base user model.
 */
public class WaUserModel extends cn.fenbedex.fensib.common.base_model.WaUserModel {
}
