package cn.fenbedex.fensib.universe.chat.list;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenbedex.corelib.core.utils.TimeFormatUtils;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.chat.list.UnreadBadgeView;
import cn.fenbedex.fensib.common.room.chat.ChatModelListener;
import cn.fenbedex.fensib.common.room.chat.ChatRoomManager;
import cn.fenbedex.fensib.common.room.chat.ChatManager;
import cn.fenbedex.fensib.common.room.chat.RoomChangeListener;
import cn.fenbedex.fensib.common.room.chat.WaTalkModel;
import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleView;

import java.util.ArrayList;

import unnamed.BackPressHandler;
import unnamed.ChatRoomView;
import unnamed.FluentImageView;
import unnamed.ViewUtils;

/**
 * The conversation list (first tab): every talk room, pinned ones first, then by last update.
 * Tapping a room opens it, a long press offers pin and delete. The list follows the room store.
 */
public class ChatListView extends WaRecycleView<WaTalkModel> implements ChatModelListener {

    public ChatListView(Context context) {
        super(context);
        setBackgroundColor(0xffffffff);
        setOnItemClickListener(new OnItemClickListener<WaTalkModel>() {
            @Override
            public void onItemClick(WaTalkModel model, View view) {
                openRoom(model);
            }
        });
        setOnItemLongClickListener(new OnItemLongClickListener<WaTalkModel>() {
            @Override
            public boolean onItemLongClick(WaTalkModel model, View view) {
                AppUiManager.getInstance().showRoomCard(model);
                return true;
            }
        });
        ChatManager.getInstance().setListener(this);
        ChatRoomManager store = ChatManager.getInstance().getTalkStore();
        if (store != null) {
            store.setListener(this);
        }
    }

    private void openRoom(WaTalkModel model) {
        if (model.mType != 3 && model.mType != 5) {
            return;
        }
        model.initHelper();
        ChatRoomView talkView = new ChatRoomView(getContext(), model);
        AppUiManager.getInstance().attachView(talkView, new BackPressHandler.CollectionSourceOption());
    }

    private void reload() {
        post(new Runnable() {
            @Override
            public void run() {
                ChatRoomManager store = ChatManager.getInstance().getTalkStore();
                if (store != null) {
                    getAdapter().replaceWith(store.getSortedRooms());
                }
            }
        });
    }

    @Override
    public void onModelAdded(WaTalkModel model) {
        reload();
    }

    @Override
    public void onModelRemoved(WaTalkModel model) {
        reload();
    }

    @Override
    public void onModelsLoaded(final ArrayList<WaTalkModel> models) {
        post(new Runnable() {
            @Override
            public void run() {
                getAdapter().replaceWith(models);
            }
        });
    }

    @Override
    protected WaBaseRecycleItem<WaTalkModel> getItemView(ViewGroup parent, int viewType) {
        return new RoomItemView(parent.getContext());
    }

    /** One row: avatar, name, last message, time and unread count. */
    static class RoomItemView extends WaBaseRecycleItem<WaTalkModel> implements RoomChangeListener {
        private final FluentImageView avatar;
        private final TextView name;
        private final TextView lastMessage;
        private final TextView time;
        private final UnreadBadgeView badge;

        RoomItemView(Context context) {
            super(context);
            setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(72)));
            LinearLayout row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER_VERTICAL);
            int padding = ViewUtils.dpToPx(16);
            row.setPadding(padding, 0, padding, 0);
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

            avatar = new FluentImageView(context);
            avatar.setRadius(24).centerCrop();
            int size = ViewUtils.dpToPx(48);
            row.addView(avatar, new LinearLayout.LayoutParams(size, size));

            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams textsParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
            textsParams.leftMargin = ViewUtils.dpToPx(12);
            row.addView(texts, textsParams);

            name = new TextView(context);
            name.setTextSize(16);
            name.setTextColor(0xff212121);
            name.setSingleLine();
            name.setEllipsize(TextUtils.TruncateAt.END);
            texts.addView(name);

            lastMessage = new TextView(context);
            lastMessage.setTextSize(13);
            lastMessage.setTextColor(0xff999999);
            lastMessage.setSingleLine();
            lastMessage.setEllipsize(TextUtils.TruncateAt.END);
            texts.addView(lastMessage);

            LinearLayout side = new LinearLayout(context);
            side.setOrientation(LinearLayout.VERTICAL);
            side.setGravity(Gravity.RIGHT);
            row.addView(side);

            time = new TextView(context);
            time.setTextSize(11);
            time.setTextColor(0xffb0b0b0);
            side.addView(time);

            badge = new UnreadBadgeView(context);
            side.addView(badge);
        }

        @Override
        protected void onModelChanged(WaTalkModel model) {
            model.initHelper();
            model.mModelHelper.setListener(this);
            bind();
        }

        @Override
        public void onChanged() {
            post(new Runnable() {
                @Override
                public void run() {
                    bind();
                }
            });
        }

        private void bind() {
            WaTalkModel model = mModel;
            if (model == null) {
                return;
            }
            name.setText(TextUtils.isEmpty(model.mRemarkName) ? model.mName : model.mRemarkName);
            lastMessage.setText(model.mLastMessage == null ? "" : model.mLastMessage);
            time.setText(model.mLastUpdateTime > 0 ? TimeFormatUtils.formatTime(model.mLastUpdateTime) : "");
            badge.setNum(model.mUnReadNum);
            if (!TextUtils.isEmpty(model.mAvatar)) {
                avatar.loadImage(model.mAvatar);
            }
            setBackgroundColor(model.mIsTop ? 0xfff5f5f5 : 0xffffffff);
        }
    }
}
