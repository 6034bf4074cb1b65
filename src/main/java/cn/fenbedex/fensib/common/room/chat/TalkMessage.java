package cn.fenbedex.fensib.common.room.chat;

import cn.fenbedex.fensib.common.base_model.FeedEntryApi;

/**
 * One message of a talk room as its provider keeps it: ordered by getSortValue, told apart by
 * getUniqueId (the server message id, 0 while unsent).
 */
public interface TalkMessage extends FeedEntryApi {

    long getSortValue();

    long getUniqueId();

    /**
     * True for messages that never count as unread (notifications, the user's own bot).
     */
    boolean didSkipUnReadCheck();
}
