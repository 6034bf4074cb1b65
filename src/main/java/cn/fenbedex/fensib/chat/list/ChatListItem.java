package cn.fenbedex.fensib.chat.list;

import cn.fenbedex.fensib.common.WaLabChatModel;
import cn.fenbedex.fensib.common.base_model.FeedEntry;
import cn.fenbedex.fensib.common.base_model.FeedEntryApi;
import cn.fenbedex.fensib.common.base_model.StateModel;

/**
 * Chat list entry wrapping a FeedEntryApi. Type, data and model calls pass straight through to it.
 * stateModel is a separate reference that save() writes back.
 */
public class ChatListItem {
    private WaChatBasicCard card;
    private FeedEntryApi baseModel;

    public boolean selected = false;
    public boolean visible;
    public boolean pinned = false;
    public boolean hidden = false;
    public boolean muted = false;
    public Object payload;
    public StateModel stateModel;
    public String typeName = "";
    public boolean sticky = false;
    public int position;
    public Object extraHolder;

    public void stopWebView() {
        if (card instanceof WaWebViewCard) {
            ((WaWebViewCard) card).stopWebView();
        }
    }

    public ChatListItem(FeedEntryApi data) {
        baseModel = data;
        stateModel = baseModel.getStateModel();
    }

    public String getType() {
        return baseModel.getType();
    }

    public void setType(String type) {
        baseModel.setType(type);
    }


    public Object getModel() {
        return baseModel.getModel();
    }

    public Object getDataModel() {
        return baseModel.getDataModel();
    }

    public String getData() {
        return baseModel.getData();
    }

    public long getTime() {
        return baseModel.getTime();
    }

    public void setCard(WaChatBasicCard c) {
        card = c;
    }

    /**
     * Writes stateModel back, then persists. Any exception is swallowed, so a failed save has no
     * visible effect.
     */
    public void save() {
        try {
            baseModel.setStateModel(stateModel);
            baseModel.update();

        } catch (Exception ignored) {

        }
    }

    @Override
    public String toString() {
        return " type " + baseModel.getType() + " data " + baseModel.getData();
    }

    public StateModel getStateModel() {
        return stateModel;
    }

    public void setExtraData(Object extraData) {
        baseModel.setExtraData(extraData);
    }

    public Object getExtraData() {
        return baseModel.getExtraData();
    }

    public void setData(String data) {
        baseModel.setData(data);
    }

    /**
     * Only FeedEntry and WaLabChatModel can take a data model. For any other type the call does
     * nothing.
     */
    public void setDataModel(Object model) {
        if (baseModel instanceof FeedEntry) {
            ((FeedEntry) baseModel).dataModel = model;
        } else if (baseModel instanceof WaLabChatModel) {
            ((WaLabChatModel) baseModel).mDataModel = model;
        }
    }
}
