/*
 * Ties one chat room model to a message provider chosen by room type, and relays list changes to
 * an optional downstream RoomCollection. It implements RoomCollection itself and forwards each
 * item operation to the callback only when one is set. setCallback also registers that callback on
 * the provider, so the provider can reach it directly; clearCallback undoes both steps. A separate
 * RoomChangeListener is fired only through notifyChanged.
 */
package cn.fenbedex.fensib.common.room.chat;

import java.util.ArrayList;

import cn.fenbedex.fensib.universe.chat.room.data.ChatRoomSyncer;
import unnamed.GroupNotificationCard;

public class ChatRoomPresenter implements RoomCollection {


    private WaTalkModel model;

    public ChatRoomPresenter(WaTalkModel model) {
        this.model = model;

        // room types 3 and 5 are backed by the chat room syncer
        if (model.mType == 3 || model.mType == 5) {
            dataSource = new ChatRoomSyncer(model);
        } else {
            dataSource = new GroupNotificationCard(model);
        }
    }


    private RoomCollection callback;

    private RoomChangeListener listener;

    private TalkMessageProvider dataSource;

    public void setListener(RoomChangeListener listener) {
        this.listener = listener;
    }

    public void clearListener() {
        this.listener = null;
    }

    public void setCallback(RoomCollection callback) {
        this.callback = callback;
        dataSource.setListener(callback);

    }

    public void clearCallback() {
        this.callback = null;
        // The provider's setListener is overloaded, so the cast picks the RoomCollection version.
        dataSource.setListener((RoomCollection) null);
    }


    public void notifyChanged() {

        if (null != listener) {

            listener.onChanged();
        }
    }

    public TalkMessageProvider getDataSource() {
        return dataSource;
    }


    /** Opening the room reads everything in it. */
    public void onRoomOpened() {
        markAsRead();
    }

    public void markAsRead() {
        // With no provider, read state is reset on the model itself: read time becomes now and
        // unread count zero, and then changeModel is called.
        if (dataSource == null) {
            model.mLastReadTime = System.currentTimeMillis();
            model.mUnReadNum = 0;
            model.changeModel();
            return;
        }

        dataSource.markRead();
    }

    /**
     * Unlike clearCallback, this leaves the provider's listener in place.
     */
    public void clearAll() {
        this.listener = null;
        this.callback = null;
    }

    @Override
    public void setItems(ArrayList models) {
        if (null != callback) {
            callback.setItems(models);

        }
    }

    @Override
    public void removeItem(Object obj) {

        if (null != callback) {
            callback.removeItem(obj);
        }
    }

    @Override
    public void insertItem(Object obj) {
        if (null != callback) {
            callback.insertItem(obj);
        }
    }

    @Override
    public boolean isEmpty() {
        // A missing callback counts as empty.
        return null == callback || callback.isEmpty();
    }
}
