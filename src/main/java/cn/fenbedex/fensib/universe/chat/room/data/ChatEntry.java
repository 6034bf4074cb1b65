/*
 * Plain chat entry record that reports its time as a TimedItem; getTime returns createTime, not
 * updateTime.
 */
package cn.fenbedex.fensib.universe.chat.room.data;

import cn.fenbedex.fensib.common.TimedItem;

public class ChatEntry implements TimedItem {
    public String text;
    public int category;

    public String url;
    public String icon;
    public String name;

    public long createTime;
    public long updateTime;

    @Override
    public long getTime() {
        return createTime;
    }
}
