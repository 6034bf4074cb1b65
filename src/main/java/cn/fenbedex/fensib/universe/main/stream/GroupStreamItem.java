/*
 * Plain data row for one stream entry, filled by the page and shown by the item view; getTime
 * returns the time field for TimedItem consumers.
 */
package cn.fenbedex.fensib.universe.main.stream;

import cn.fenbedex.fensib.common.TimedItem;

import unnamed.ChatItem;

/**
 * 群聊条目dataModel, 在收藏夹显示
 */

public class GroupStreamItem implements TimedItem{
    public String title;
    public String iconUrl;
    public String tag;
    public long time;
    public String subtitle;

    public String url;
    public ChatItem recommendItem;

    @Override
    public long getTime() {
        return time;
    }
}
