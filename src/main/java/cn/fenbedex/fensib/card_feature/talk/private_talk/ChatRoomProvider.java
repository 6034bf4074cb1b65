package cn.fenbedex.fensib.card_feature.talk.private_talk;

import cn.fenbedex.fensib.common.WaLabChatModel;
import cn.fenbedex.fensib.common.room.chat.TalkMessage;
import cn.fenbedex.fensib.common.room.chat.WaTalkModel;
import cn.fenbedex.fensib.universe.chat.room.data.WaChatSqlModel;

import unnamed.GroupNotificationCard;

/**
 * The messages of a room shown in PrivateTalkView, as WaLabChatModel: a lab talk's messages
 * (GroupNotificationCard: WaLabChatModel's own queries, lab payloads), where a message the room
 * receives as WaChatSqlModel (the chat room's model of the same stored row) is taken over as a
 * WaLabChatModel, and the messages are stored as they change. The listener is the
 * PrivateTalkView (see RoomCollection's calls in TalkMessageProvider).
 */
public class ChatRoomProvider extends GroupNotificationCard {

    public ChatRoomProvider(WaTalkModel model) {
        super(model);
    }

    /** A WaChatSqlModel (what the room's socket and fetches deliver) becomes a WaLabChatModel. */
    @Override
    protected TalkMessage toMessage(Object message) {
        if (message instanceof WaChatSqlModel) {
            WaChatSqlModel received = (WaChatSqlModel) message;
            WaLabChatModel item = new WaLabChatModel();
            item.mType = received.mType;
            item.mData = received.mData;
            item.mSummary = received.mSummary;
            item.mRoom = received.mRoom;
            item.mFrom = received.mFrom;
            item.mCreateTime = received.mCreateTime;
            item.mMessageId = received.mMessageId;
            item.genMessageKey();
            item.setStateModel(received.getStateModel());
            return item;
        }
        return super.toMessage(message);
    }

    /** Stores the messages, then brings the room's last message, time and unread count up to date. */
    @Override
    protected void onDataChanged() {
        for (Object o : getSortedItems()) {
            WaLabChatModel.insertFetchAndKeepTransient((WaLabChatModel) o);
        }
        super.onDataChanged();
    }
}
