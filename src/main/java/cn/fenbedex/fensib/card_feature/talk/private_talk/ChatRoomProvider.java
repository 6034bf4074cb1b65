package cn.fenbedex.fensib.card_feature.talk.private_talk;

import cn.fenbedex.corelib.core.ActionCallback;
import cn.fenbedex.corelib.core.ResultCallback2;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.common.WaLabChatModel;
import cn.fenbedex.fensib.common.base_model.WaChatStateModel;
import cn.fenbedex.fensib.common.room.chat.ChatRoomManager2;
import cn.fenbedex.fensib.common.room.chat.TalkMessage;
import cn.fenbedex.fensib.common.room.chat.TalkMessageProvider;
import cn.fenbedex.fensib.common.room.chat.WaTalkModel;
import cn.fenbedex.fensib.framework.yang.json.JsonReflector;
import cn.fenbedex.fensib.universe.chat.room.data.WaChatSqlModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import unnamed.ClickGuard;
import unnamed.LabMessageParser;

/**
 * The messages of a room shown in PrivateTalkView, as WaLabChatModel: the first page comes from
 * WaLabChatModel's own queries, a received payload is parsed by LabMessageParser, and a message
 * the room receives as WaChatSqlModel (the chat room's model of the same stored row) is taken over
 * as a WaLabChatModel. The listener is the PrivateTalkView (see RoomCollection's calls in
 * TalkMessageProvider).
 */
public class ChatRoomProvider extends TalkMessageProvider {

    public ChatRoomProvider(WaTalkModel model) {
        super(model);
    }

    @Override
    protected void onItemAdded(TalkMessage item) {
        WaLabChatModel.insertFetchAndKeepTransient((WaLabChatModel) item);
        if (listener != null) {
            listener.removeItem(item);
        }
    }

    @Override
    protected void loadFirstPage(final ResultCallback2 callback) {
        WaLabChatModel.queryUnreadAndHistory(model.mRoomId, model.mLastReadTime, new ResultCallback2<List>() {
            @Override
            public void onResult(List result) {
                if (result != null) {
                    for (Object o : result) {
                        WaLabChatModel item = (WaLabChatModel) o;
                        if (ClickGuard.isNotEmpty(item.mState)) {
                            item.setStateModel(JsonReflector.fromJsonString(WaChatStateModel.class, item.mState));
                        } else {
                            item.setStateModel(new WaChatStateModel());
                        }
                    }
                }
                callback.onResult(result);
            }
        });
    }

    @Override
    protected TalkMessage parseMessage(JSONObject data) {
        return LabMessageParser.parseFirst(data);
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

    /** Stores the messages and brings the room's last message, time and unread count up to date. */
    @Override
    protected void onDataChanged() {
        ArrayList items = getSortedItems();
        if (items.isEmpty()) {
            model.changeModel();
            return;
        }
        for (Object o : items) {
            WaLabChatModel.insertFetchAndKeepTransient((WaLabChatModel) o);
        }
        WaLabChatModel tail = (WaLabChatModel) items.get(items.size() - 1);
        final boolean changed = model.mLastUpdateTime != tail.getTime();
        model.mLastMessage = tail.getSummary();
        model.mLastUpdateTime = tail.getTime();
        if (listener != null && listener.isEmpty()) {
            model.mUnReadNum = 0;
            model.mLastReadTime = tail.getTime();
        } else {
            model.mUnReadNum = getUnreadCount(model.mLastReadTime);
        }
        AppUiManager.getInstance().postTask(new ActionCallback() {
            @Override
            public void run() {
                model.changeModel();
                if (changed) {
                    ChatRoomManager2.getInstance().updateTalk(model);
                }
            }
        });
    }

    @Override
    protected void onDataLoaded() {
        if (listener != null) {
            AppUiManager.getInstance().postTask(new ActionCallback() {
                @Override
                public void run() {
                    listener.setItems(getSortedItems());
                }
            });
        }
    }
}
