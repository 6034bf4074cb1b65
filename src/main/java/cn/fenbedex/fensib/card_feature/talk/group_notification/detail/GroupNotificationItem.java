package cn.fenbedex.fensib.card_feature.talk.group_notification.detail;

/**
 * One row of a notification list: who or what it is about (id, title, icon), its text, when it
 * came, and the parsed notification model behind it.
 */
public class GroupNotificationItem {
    public long id;
    public String title;
    public String icon;
    public String content;
    public long time;
    public Object model;
}
