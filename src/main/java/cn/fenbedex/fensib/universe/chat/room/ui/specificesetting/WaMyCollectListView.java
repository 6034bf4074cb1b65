/*
 * Shows the user's collected chat entries as a vertical list with 12dp spacing and picks an
 * image-and-text or text-only row for each entry from its category. Outside a chat, a long press
 * opens a popup with one item that deletes the entry through an HTTP request. A successful delete
 * removes the row and, if the list is then empty, fires the callback set with setEmptyCallback.
 */
package cn.fenbedex.fensib.universe.chat.room.ui.specificesetting;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleView;
import cn.fenbedex.fensib.framework.yang.recycleview.SpaceItemDecoration;
import cn.fenbedex.fensib.universe.chat.room.data.ChatEntry;

import unnamed.ClickGuard;
import unnamed.HttpClient;
import unnamed.MenuItemView;
import unnamed.PopupMenuLayer;
import unnamed.ViewClickListener;
import unnamed.ViewUtils;

public class WaMyCollectListView extends WaRecycleView<ChatEntry> {

    private ValueResultCallback mEmptyCallback;
    private boolean         mIsInChat;

    public WaMyCollectListView(Context context, boolean isInChat) {
        super(context);

        mIsInChat = isInChat;

        setLayoutManager(new LinearLayoutManager(context));
        addItemDecoration(new SpaceItemDecoration(ViewUtils.dpToPx(12)));

        // Inside a chat no long-press listener is installed, so entries cannot be deleted from
        // this list there.
        if (!mIsInChat) {
            setOnItemLongClickListener(new OnItemLongClickListener<ChatEntry>() {

                @Override
                public boolean onItemLongClick(ChatEntry chatEntry, View view) {
                    PopupMenuLayer menu = new PopupMenuLayer(getContext());
                    MenuItemView item = new MenuItemView(getContext(), "删除");
                    item.setOnClickListener(new ViewClickListener() {
                        @Override
                        public void onViewClick(View v) {
                            deleteItem(chatEntry, menu);
                        }
                    });
                    menu.addMenuItem(item);

                    AppUiManager.getInstance().showCardAt(menu);
                    return true;
                }
            });
        }
    }

    private void deleteItem(final ChatEntry model, PopupMenuLayer card) {

        // The request sends the current uid, and the entry's updateTime as the id parameter.
        String url = "https://api.service.example/like_center/user/article/favorite/del?uid=" + AppConfig.getUid() + "&id=" + model.updateTime;
        HttpClient.request(url, new HttpClient.HttpCallback() {
            @Override
            public void done(Exception e, String s) {
                // A null error from the parsed response means success; any other value is shown as
                // a warning toast and the entry stays in the list.
                String error = ClickGuard.getError(ClickGuard.parseJson(s));
                if (error == null) {
                    mAdapter.remove(model);
                    // The empty callback receives null and fires only when this delete leaves the
                    // adapter with no entries.
                    if (mAdapter.isEmpty()) {
                        if (mEmptyCallback != null) {
                            mEmptyCallback.onResult(null);
                        }
                    }
                }
                else {
                    AppUiManager.getInstance().showWarningToast(error);
                }
            }
        });
        // The popup is detached as soon as the request is sent, without waiting for the response.
        AppUiManager.getInstance().detachView(card);
    }

    public void setEmptyCallback(ValueResultCallback emptyCallback) {
        mEmptyCallback = emptyCallback;
    }


    @Override
    protected WaBaseRecycleItem<ChatEntry> getItemView(ViewGroup parent, int viewType) {
        // Category 1 gets the picture-and-title row; every other category, unknown ones included,
        // gets the text-only row.
        switch (viewType) {
            case 1:
                return new WaCollectListImgText(getContext());

            default:
                return new WaCollectListText(getContext());
        }
    }

    @Override
    protected int getViewType(int position) {
        return mAdapter.get(position).category;
    }
}
