/*
 * Collects labelled items into a popup menu that acts on one chat message held in a DataHolder,
 * and shows that menu through AppUiManager. Every item goes through addItem, which wraps its
 * listener so the menu is detached after the action runs. The forward item opens a target picker
 * and then a dialog, and sends a copy of the message, plus an optional note, to the chosen talk.
 * show does nothing when no item was added, so callers add items first and call show last.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.common.room.chat.WaTalkModel;
import cn.fenbedex.fensib.universe.chat.room.data.ChatMessageUtil;
import cn.fenbedex.fensib.universe.chat.room.data.DataHolder;
import cn.fenbedex.fensib.universe.chat.room.data.WaChatSqlModel;
import cn.fenbedex.fensib.universe.chat.room.forward.ForwardView;

import cn.fenbedex.fensib.common.base_model.MessageParser;
public class ChatMenuHelper {

    private PopupMenuLayer menu;

    private Context context;

    /**
     * The message the menu acts on; addForwardItem reads its sqlModel for the unique id, the
     * summary and the raw data.
     */
    private DataHolder chatModel;

    public ChatMenuHelper(Context context, DataHolder chatModel) {
        this.context = context;
        menu = new PopupMenuLayer(context);
        this.chatModel = chatModel;
    }

    public void addItem(String name, View.OnClickListener listener) {
        MenuItemView item = new MenuItemView(context, name);
        // Because of this wrapping, the menu layer is removed from AppUiManager after the listener
        // runs, and it is removed even when the listener is null.
        item.setOnClickListener(wrapClick(listener));
        menu.addMenuItem(item);
    }

    public void addForwardItem(final ValueResultCallback callback) {
        // A message whose unique id is 0 gets no forward item at all.
        if(chatModel.sqlModel.getUniqueId() == 0) {
            return;
        }
        addItem("发送给朋友", new ViewClickListener() {
            @Override
            public void onViewClick(View v) {
                final ForwardView forwardView = new ForwardView(context);
                forwardView.setSelectListener(new ForwardView.SelectListener() {
                    @Override
                    public void onItemSelected(final WaTalkModel mode) {
                        final InputDialogLayout dialog = new InputDialogLayout(context);

                        // The dialog previews the chosen target together with the message summary.
                        dialog.getDialogContent().bindTarget(mode, chatModel.sqlModel.mSummary);
                        dialog.setDialogInterface(new ShareTargetListener() {
                            @Override
                            public void onConfirm() {
                                ValueResultCallback pending = callback;
                            }

                            @Override
                            public void onSubmit(String message) {
                                WaChatSqlModel model = chatModel.sqlModel;
                                // Builds a new model from the parsed raw data of the held message,
                                // so a new model is sent rather than the stored one.
                                WaChatSqlModel msgModel = new WaChatSqlModel(MessageCodec.parseMessage(model.mData));
                                ChatMessageUtil.sendUserMessage(mode, msgModel, false);
                                // The typed text is sent as a second message only when it is
                                // non-empty, and always after the forwarded one.
                                if(!ClickGuard.isEmpty(message)) {
                                    WaChatSqlModel noteModel = new WaChatSqlModel(MessageCodec.parseMessage(message));
                                    ChatMessageUtil.sendUserMessage(mode, noteModel, false);
                                }
                                AppUiManager.getInstance().handleBack();
                            }
                        });
                        dialog.show();
                    }
                });
                AppUiManager.getInstance().showView(forwardView);
            }
        });
    }

    public void addActionItem(String title, final ActionData action) {
        // A null action counts as an empty route, so no item is added for it.
        String route = action != null ? action.getRoute() : "";
        if(ClickGuard.isEmpty(route)) return;

        addItem(title, wrapClick(new ViewClickListener() {
            @Override
            public void onViewClick(View v) {
                if(action != null) {
                    // Opens the action's route using the "pop" mode string.
                    ClickGuard.openRoute(context, "pop", action.getRoute());
                }
            }
        }));
    }

    public ViewClickListener wrapClick(final View.OnClickListener listener) {
        return new ViewClickListener() {
            @Override
            public void onViewClick(View v) {
                if(listener != null) {
                    listener.onClick(v);
                }
                AppUiManager.getInstance().detachView(menu);
            }
        };
    }

    public void show() {
        // With no items the menu is never shown.
        if(menu.getMenuCount() == 0) return;
        // A menu layer stays hidden until it is placed at the touch point.
        AppUiManager.getInstance().showCardAt(menu);
    }

}
