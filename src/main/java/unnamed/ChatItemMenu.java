/*
 * Builds a two-item popup menu for one chat entry: the first item toggles whether the chat is
 * pinned and pushes the change through ChatManager, and the second clears history for certain chat
 * types. bind must be called before either item is tapped, because it stores the talk model that
 * both click handlers read. It also sets the first item's label from the current pinned flag
 * before showing the menu at the given point.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.common.room.chat.ChatManager;
import cn.fenbedex.fensib.common.room.chat.WaTalkModel;

public class ChatItemMenu extends PopupMenuLayer {

    private MenuItemView topItem;
    private WaTalkModel talkModel;

    public ChatItemMenu(@NonNull Context context) {
        super(context);

        topItem = new MenuItemView(context, "置顶聊天");
        topItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each handler detaches the menu first, so the popup closes even when the action
                // below returns early.
                AppUiManager.getInstance().detachView(ChatItemMenu.this);
                // Flips the flag on the shared model object before changeModel and updateTalk see
                // it; a pinned chat becomes unpinned and the reverse.
                talkModel.mIsTop = !talkModel.mIsTop;
                talkModel.changeModel();
                ChatManager.getInstance().updateTalk(talkModel);
            }
        });

        addMenuItem(topItem);

        MenuItemView deleteItem = new MenuItemView(context, "删除该聊天");
        deleteItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUiManager.getInstance().detachView(ChatItemMenu.this);

                if (talkModel == null) {
                    return;
                }

                // Only talk types 3 and 5 clear history, both with empty callbacks; any other type
                // just closes the menu.
                if (talkModel.mType == 3) {
                    ChatManager.getInstance().clearHistory(talkModel, new ValueResultCallback<String>() {
                        @Override
                        public void onResult(String s) {
                        }
                    });
                } else if (talkModel.mType == 5) {
                    ChatManager.getInstance().clearHistory(talkModel, new ValueResultCallback<String>() {
                        @Override
                        public void onResult(String s) {
                        }
                    });
                }
            }
        });

        addMenuItem(deleteItem);
    }

    public void bind(WaTalkModel talkModel, float x, float y) {
        this.talkModel = talkModel;

        // The label names the action a tap will take: a pinned chat offers unpinning, an unpinned
        // one offers pinning.
        if (talkModel.mIsTop) {
            topItem.setText("取消置顶");
        } else {
            topItem.setText("置顶聊天");
        }

        showAt(x, y);
    }

}
