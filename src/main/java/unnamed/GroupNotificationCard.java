package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import cn.fenbedex.corelib.core.ActionCallback;
import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.common.WaLabChatModel;
import cn.fenbedex.fensib.common.base_model.WaChatStateModel;
import cn.fenbedex.fensib.common.room.chat.ChatManager;
import cn.fenbedex.fensib.common.room.chat.TalkMessage;
import cn.fenbedex.fensib.common.room.chat.TalkMessageProvider;
import cn.fenbedex.fensib.common.room.chat.WaTalkModel;
import cn.fenbedex.fensib.framework.yang.json.JsonReflector;

/**
 * The messages of a lab talk (every talk that is no chat room): stored as WaLabChatModel rows,
 * received as lab payloads. Like the chat room syncer it keeps the talk's last message, time and
 * unread count up to date as messages come in.
 */
public class GroupNotificationCard extends TalkMessageProvider {

    public GroupNotificationCard(WaTalkModel model) {
        super(model);
    }

    @Override
    protected void onItemAdded(TalkMessage item) {
        WaLabChatModel message = (WaLabChatModel) item;
        if (message.getStateModel() == null) {
            message.setStateModel(new WaChatStateModel());
        }
        WaLabChatModel.insertFetchAndKeepTransient(message);
        if (listener != null) {
            listener.removeItem(message);
        }
    }

    @Override
    protected void loadFirstPage(final ValueResultCallback callback) {
        WaLabChatModel.queryUnreadAndHistory(model.mRoomId, model.mLastReadTime, new ValueResultCallback<List>() {
            @Override
            public void onResult(List result) {
                if (result != null) {
                    for (Object o : result) {
                        WaLabChatModel message = (WaLabChatModel) o;
                        if (ClickGuard.isNotEmpty(message.mState)) {
                            message.setStateModel(JsonReflector.fromJsonString(WaChatStateModel.class, message.mState));
                        } else {
                            message.setStateModel(new WaChatStateModel());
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

    @Override
    protected void onDataChanged() {
        ArrayList sorted = getSortedItems();
        if (sorted.isEmpty()) {
            model.changeModel();
            return;
        }
        WaLabChatModel tail = (WaLabChatModel) sorted.get(sorted.size() - 1);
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
                    ChatManager.getInstance().updateTalk(model);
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
