/*
 * Mutable holder for one chat session: sender and receiver users, the list items, a start and end
 * time, a group card, and loader and listener objects, all public except the count.
 */
package cn.fenbedex.fensib.common.base_model;

import cn.fenbedex.fensib.chat.list.ChatListItem;
import cn.fenbedex.fensib.chat.list.WaUserInfoModel;
import cn.fenbedex.fensib.group.GroupCardModel;

import java.util.ArrayList;

import unnamed.ChatItem;

public class ChatSession {
    public WaUserInfoModel sender;
    public WaUserInfoModel receiver;
    public ArrayList<ChatListItem> items;
    public long startTime;
    public long endTime;

    private int count;
    public boolean enabled;

    public GroupCardModel group;
    public ChatItem loader;
    public FeedEntryHolder listener;
    public long timestamp;

    public ChatSession() {
        super();
        // items starts empty rather than null, so callers may add to it straight away.
        items = new ArrayList<ChatListItem>();
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count= count;
    }
}
