package cn.fenbedex.fensib.universe.chat.room.data;

import cn.fenbedex.corelib.core.ActionCallback;
import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.common.base_model.WaChatStateModel;
import cn.fenbedex.fensib.common.room.chat.ChatManager;
import cn.fenbedex.fensib.common.room.chat.TalkMessage;
import cn.fenbedex.fensib.common.room.chat.TalkMessageProvider;
import cn.fenbedex.fensib.common.room.chat.WaTalkModel;
import cn.fenbedex.fensib.framework.yang.json.JsonReflector;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ClickGuard;

public class ChatRoomSyncer extends TalkMessageProvider {

    public ChatRoomSyncer(WaTalkModel model) {
        super(model);
    }

    @Override
    protected void onItemAdded(TalkMessage item) {
        insertModel((WaChatSqlModel) item);
    }

    @Override
    protected void loadFirstPage(final ValueResultCallback callback) {
        WaChatSqlModel.queryUnreadAndHistory(model.mRoomId, model.mLastReadTime, new ValueResultCallback<List>() {
            @Override
            public void onResult(List result) {
                if (result == null) {
                    callback.onResult(null);
                } else {
                    ArrayList<WaChatSqlModel> sqlModels = (ArrayList<WaChatSqlModel>) result;

                    for (WaChatSqlModel i : sqlModels) {
                        if (ClickGuard.isNotEmpty(i.mState)) {
                            i.setStateModel(JsonReflector.fromJsonString(WaChatStateModel.class, i.mState));
                        } else {
                            i.setStateModel(new WaChatStateModel());
                        }
                    }
                    callback.onResult(result);
                }
            }
        });
    }


    @Override
    protected TalkMessage parseMessage(JSONObject data) {
        return parseModel(data);
    }

    protected WaChatSqlModel parseModel(JSONObject data) {
        ArrayList<WaChatSqlModel> ret = ChatMessageUtil.parseAll(data);
        if (ret.isEmpty()) return null;
        return ret.get(0);
    }


    @Override
    protected void onDataChanged() {
        if(getSortedItems().isEmpty()) {
            model.changeModel();
            return;
        }

        ArrayList<WaChatSqlModel> items = new ArrayList(this.items);
        for (WaChatSqlModel i : items) {
            try {
                WaChatSqlModel.insertFetchAndKeepTransient(i);
            } catch (Exception ignored) {

            }
        }

        boolean isChange = true;

        WaChatSqlModel tail = items.get(items.size() - 1);

        if (model.mLastUpdateTime == tail.getTime()) {
            isChange = false;
        }

        model.mLastMessage = tail.getSummary();
        model.mLastUpdateTime = tail.getTime();

        if (listener != null && listener.isEmpty()) {
            model.mUnReadNum = 0;
            model.mLastReadTime = tail.getTime();
        } else {
            model.mUnReadNum = getUnreadCount(model.mLastReadTime);
        }

        if (model.mType == 5) {
            if (isChange) {
                flushPendingItems();
            }
        }

        final boolean finalIsChange = isChange;
        AppUiManager.getInstance().postTask(new ActionCallback() {

            @Override
            public void run() {
                model.changeModel();

                if (finalIsChange) {
                    ChatManager.getInstance().updateTalk(model);
                }

            }
        });
    }

    // Adds the current user to the room's member list if missing
    private void flushPendingItems() {
        try {
            JSONArray members = new JSONArray(model.mMembers);

            boolean found = false;

            for (int i = 0; i < members.length(); ++i) {
                if (members.getInt(i) == AppConfig.getUid()) {
                    found = true;
                    break;
                }
            }

            if (!found) {
                members.put(AppConfig.getUid());
            }

            model.mMembers = members.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void markRead() {
        super.markRead();
    }

    protected void insertModel(WaChatSqlModel sqlModel) {
        WaChatSqlModel.insertFetchAndKeepTransient(sqlModel);

        if (listener != null) {
            listener.removeItem(sqlModel);
        }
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
