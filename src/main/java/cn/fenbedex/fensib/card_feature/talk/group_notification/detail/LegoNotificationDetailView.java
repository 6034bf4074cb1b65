package cn.fenbedex.fensib.card_feature.talk.group_notification.detail;

import android.content.Context;

import unnamed.NotificationItem;

/**
 * The post notifications a push opened ("group_lego_post", "group_subscribe_notify"): the new
 * posts of the groups the user follows, all marked new.
 */
public class LegoNotificationDetailView extends GroupNotificationDetailView {

    private final String notificationKey;

    public LegoNotificationDetailView(Context context, String ntype, String notificationKey) {
        super(context, new String[]{String.valueOf(NotificationItem.TYPE_POST)}, 0);
        this.notificationKey = notificationKey;
    }

    public String getNotificationKey() {
        return notificationKey;
    }
}
