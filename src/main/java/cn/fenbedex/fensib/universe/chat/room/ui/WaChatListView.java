/*
 * Shows DataHolder entries in a recycler view and picks an item view class from each entry's
 * dataType string. The constructor registers eleven type names with a WaItemTypeRegistry.
 * getViewType turns an entry's dataType into the registry's int id. getItemView asks the registry
 * to build a view for that id and then hands it the ChatListBridge given to the constructor, so
 * item actions reach that listener.
 */
package cn.fenbedex.fensib.universe.chat.room.ui;

import android.content.Context;
import android.view.ViewGroup;

import cn.fenbedex.fensib.common.room.chat.WaTalkModel;
import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleView;
import cn.fenbedex.fensib.universe.chat.room.data.DataHolder;
import cn.fenbedex.fensib.universe.chat.room.ui.item.WaChatBaseItemView;
import cn.fenbedex.fensib.universe.chat.room.ui.item.WaChatFileItemView;
import cn.fenbedex.fensib.universe.chat.room.ui.item.WaChatImageItemView;
import cn.fenbedex.fensib.universe.chat.room.ui.item.WaChatJumpItemView;
import cn.fenbedex.fensib.universe.chat.room.ui.item.WaChatLinkItemView;
import cn.fenbedex.fensib.universe.chat.room.ui.item.WaChatNewsItemView;
import cn.fenbedex.fensib.universe.chat.room.ui.item.WaChatNotificationItemView;
import cn.fenbedex.fensib.universe.chat.room.ui.item.WaChatRedPacketItemView;
import cn.fenbedex.fensib.universe.chat.room.ui.item.WaChatTextItemView;
import cn.fenbedex.fensib.universe.chat.room.ui.item.WaChatTokenPacketItemView;
import cn.fenbedex.fensib.universe.chat.room.ui.item.WaChatVideoItemView;
import cn.fenbedex.fensib.universe.chat.room.ui.item.WaChatVoiceItemView;

public class WaChatListView extends WaRecycleView<DataHolder> {
    private WaItemTypeRegistry mTypeHelper;

    private final WaTalkModel mTalkModel;

    private ChatListBridge mChatListBridge;

    public WaChatListView(Context context, WaTalkModel talkModel, ChatListBridge listener) {
        super(context);

        mTalkModel = talkModel;
        mChatListBridge = listener;

        // Only the names registered here get a dedicated view class, so a new dataType needs its
        // view class registered alongside these.
        mTypeHelper = new WaItemTypeRegistry(context);
        mTypeHelper.register("text", WaChatTextItemView.class);
        mTypeHelper.register("image", WaChatImageItemView.class);
        mTypeHelper.register("news", WaChatNewsItemView.class);
        mTypeHelper.register("jump", WaChatJumpItemView.class);
        mTypeHelper.register("red_packet", WaChatRedPacketItemView.class);
        mTypeHelper.register("token_packet", WaChatTokenPacketItemView.class);
        mTypeHelper.register("voice", WaChatVoiceItemView.class);
        mTypeHelper.register("file", WaChatFileItemView.class);
        mTypeHelper.register("notification", WaChatNotificationItemView.class);
        mTypeHelper.register("link", WaChatLinkItemView.class);
        mTypeHelper.register("video", WaChatVideoItemView.class);
    }

    @Override
    protected WaBaseRecycleItem<DataHolder> getItemView(ViewGroup parent, int type) {
        // The cast requires every registered class to extend WaChatBaseItemView; any other class
        // would throw ClassCastException here.
        WaChatBaseItemView itemView = (WaChatBaseItemView) mTypeHelper.createItem(type);
        // Every item view created here shares the same bridge instance.
        itemView.setChatListBridge(mChatListBridge);
        return itemView;
    }

    @Override
    protected int getViewType(int position) {
        // The id is looked up by the entry's dataType string, so two entries with the same string
        // share a view type and can reuse each other's views.
        return mTypeHelper.getTypeId(mAdapter.get(position).dataType);
    }
}
