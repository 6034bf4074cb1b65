/*
 * Builds the vertical list of chat settings rows for one talk model, choosing group rows or
 * private rows from the constructor flag. Each row writes user changes straight into the shared
 * WaTalkModel and calls changeModel. Name edits and background changes also hand the model to the
 * listener set through setOnModelChangedListener. Remote edits go through RoomInfoApi and update
 * the model only when the callback value is non-null; a null value shows a warning toast instead.
 * setTalkModel lets the owner swap in a refreshed model and re-show the name and announcement.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.common.room.chat.ChatManager;
import cn.fenbedex.fensib.common.room.chat.WaTalkModel;

public class ChatSettingsView extends LinearLayout {

    /**
     * Receives the talk model after a name change, a background change or setTalkModel; the name
     * and background callbacks call it without a null check.
     */
    private ValueResultCallback<WaTalkModel> modelListener;

    /**
     * Copied from the model at construction; setTalkModel does not change it.
     */
    private String roomId;

    private WaTalkModel talkModel;

    /**
     * Assigned only in addGroupItems. setTalkModel writes to this view and to descView, so it
     * expects the group layout.
     */
    private TextSettingItemView nameView;

    private TextSettingItemView descView;

    /**
     * The isGroup flag picks which row set is added; ChatInfoView passes true.
     */
    public ChatSettingsView(final Context context, WaTalkModel talkModel, Boolean isGroup) {
        super(context);
        roomId = talkModel.mRoomId;
        this.talkModel = talkModel;

        setOrientation(VERTICAL);
        setBackgroundColor(Color.parseColor("#ededed"));

        // Rows appear on screen in the order they are added, so the order of the add calls below
        // is the display order.
        if(isGroup) {
            addGroupItems(context);
        } else {
            addPrivateItems(context);
        }

    }

    /**
     * Adds, top to bottom: group name, QR code, share, announcement, mute, pin, background, clear
     * history and the exit button. The name, QR, share, announcement and background rows first run
     * ClickGuard's fast-double-click and blocked checks.
     */
    private void addGroupItems(final Context context) {
        /**
         * 群聊名称
         */
        nameView = new TextSettingItemView(context);
        nameView.setName(talkModel.mName);
        addTopItem("群聊名称", nameView);
        nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ClickGuard.isFastDoubleClick()) return;
                if(ClickGuard.isBlocked(getContext())) return;

                // Users for whom isHost is false only see a full-screen tip; the edit card is
                // reserved for hosts.
                if(!talkModel.isHost()) {
                    ConfirmTipView tip = new ConfirmTipView(getContext(), "只有群主及管理员可以编辑群聊名称");
                    AppUiManager.getInstance().showFullScreen(tip);
                } else {
                    // The edit card is shown first and its submit callback attached afterwards;
                    // the submitted text is sent through RoomInfoApi.updateRoomName.
                    final GroupCardView groupNameCv = new GroupCardView(getContext());
                    groupNameCv.setChatGroupName(talkModel.mName);
                    AppUiManager.getInstance().showView(groupNameCv);
                    groupNameCv.setGroupSettingCallBackData(new GroupSettingCallBack() {
                        @Override
                        public void onSubmit(final String name) {
                            // The callback's name argument is the value stored; null means the
                            // update failed and leaves the model and the row unchanged.
                            RoomInfoApi.updateRoomName(talkModel.mRoomId, name, new ValueResultCallback<String>() {
                                @Override
                                public void onResult(String name) {
                                    if(name == null) {
                                        AppUiManager.getInstance().showWarningToast("修改失败，请稍后尝试");
                                        return;
                                    }
                                    talkModel.mName = name;
                                    nameView.setName(talkModel.mName);
                                    talkModel.changeModel();
                                    // Runs after the model, the row and changeModel, so the
                                    // listener sees the new name.
                                    modelListener.onResult(talkModel);
                                }
                            });
                        }
                    });
                }
            }
        });



        /**
         * 群二维码
         */
        AvatarSettingItemView avatarView = new AvatarSettingItemView(context, R.drawable.chat_two_dimensional_code);
        // A plain row never has setFirst or setEnd called, so it keeps the item view's own
        // defaults between the name row and the announcement row.
        addPlainItem("二维码", avatarView);
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ClickGuard.isFastDoubleClick()) return;
                if(ClickGuard.isBlocked(getContext())) return;
                // The QR card reads the talk model directly; no request is made here.
                GroupQrCodeCardView qrCardView = new GroupQrCodeCardView(getContext(), talkModel);
                AppUiManager.getInstance().showView(qrCardView);
            }
        });

        /**
         * 群分享
         */
        TextSettingItemView shareView = new TextSettingItemView(context);
        addPlainItem("分享群聊", shareView);
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ClickGuard.isFastDoubleClick()) return;
                if(ClickGuard.isBlocked(getContext())) return;

                SharePanelView sharePanelView = new SharePanelView(getContext(), talkModel);
                // The share panel opens as an overlay rather than as a new page view.
                AppUiManager.getInstance().showOverlayView(sharePanelView);
            }
        });



        /**
         * 群公告
         */
        descView = new TextSettingItemView(context);
        descView.setName(talkModel.mDesc);
        addBottomItem("群公告", descView);
        descView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ClickGuard.isFastDoubleClick()) return;
                if(ClickGuard.isBlocked(getContext())) return;
                // Uses the same host check as the name row, with the two branches in the opposite
                // order.
                if(talkModel.isHost()) {
                    final GroupAnnouncementView groupAnnouncementView = new GroupAnnouncementView(getContext());
                    groupAnnouncementView.setGroupAnnouncement(talkModel.mDesc);
                    AppUiManager.getInstance().showView(groupAnnouncementView);
                    groupAnnouncementView.setGroupSettingCallBackData(new GroupSettingCallBack() {
                        @Override
                        public void onSubmit(final String content) {
                            RoomInfoApi.updateRoomDesc(talkModel.mRoomId, content, new ValueResultCallback<String>() {
                                @Override
                                public void onResult(String desc) {
                                    if(desc == null) {
                                        AppUiManager.getInstance().showWarningToast("修改失败，请稍后尝试");
                                        return;
                                    }
                                    talkModel.mDesc = desc;
                                    descView.setName(talkModel.mDesc);
                                    // Unlike the name edit, an announcement change does not notify
                                    // modelListener.
                                    talkModel.changeModel();
                                }
                            });
                        }
                    });
                } else {
                    ConfirmTipView tip = new ConfirmTipView(getContext(), "只有群主及管理员可以编辑群公告");
                    AppUiManager.getInstance().showFullScreen(tip);
                }
            }
        });



        /**
         * 消息免打扰
         */
        SwitchSettingItemView silenceView = new SwitchSettingItemView(context);
        // Switches start from the model's current flags, and a toggle writes back at once with no
        // request from this view.
        silenceView.setChecked(talkModel.mIsSilence);
        silenceView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The mute switch only marks the model changed. The pin switch below also pushes
                // the talk to ChatManager.
                talkModel.mIsSilence = isChecked;
                talkModel.changeModel();
            }
        });
        addTopItem("消息免打扰", silenceView);




        /**
         * 置顶聊天
         */
        SwitchSettingItemView topView = new SwitchSettingItemView(context);
        topView.setChecked(talkModel.mIsTop);
        topView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                talkModel.mIsTop = isChecked;
                talkModel.changeModel();
                ChatManager.getInstance().updateTalk(talkModel);
            }
        });
        addBottomItem("置顶聊天", topView);



        /**
         * 设置聊天背景
         */
        TextSettingItemView backgroundView = new TextSettingItemView(context);
        // The background row forms a block of its own, first and end at once.
        addSingleItem("设置当前聊天背景", backgroundView);
        backgroundView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeBackground();
            }
        });


        /**
         * 清空聊天记录
         */
        TextSettingItemView clearView = new TextSettingItemView(context);
        clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result callback is empty, so this view shows no feedback when clearing
                // finishes.
                ChatManager.getInstance().clearRoomMessages(talkModel, new ValueResultCallback<String>() {
                    @Override
                    public void onResult(String s) {

                    }
                });
            }
        });
        addSingleItem("清空聊天记录", clearView);


        DeleteExitView exitView = new DeleteExitView(context);
        // The exit button is added directly, with no title and no first or end flags.
        exitView.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View v) {
                // The current page closes once leaveRoom calls back, whatever its result string.
                ChatManager.getInstance().leaveRoom(getContext(), talkModel, new ValueResultCallback<String>() {
                    @Override
                    public void onResult(String s) {
                        AppUiManager.getInstance().closeCurrentPage();
                    }
                });
            }
        });
        addView(exitView);
    }

    /**
     * Opens the background picker. On selection it first leaves the picker, then sends the chosen
     * image path to RoomInfoApi.updateRoomBackground.
     */
    private void changeBackground() {
        if(ClickGuard.isFastDoubleClick()) return;
        if(ClickGuard.isBlocked(getContext())) return;
        ChatBackgroundView backgroundView = new ChatBackgroundView(getContext());

        backgroundView.setImageSelectListener(new ChatBackgroundView.ImageSelectListener() {
            @Override
            public void onImageSelected(final String imagePath) {
                // Leaves the picker before the upload result is known, so a failure toast appears
                // on the page beneath it.
                AppUiManager.getInstance().handleBack();
                RoomInfoApi.updateRoomBackground(talkModel.mRoomId, imagePath, new ValueResultCallback<String>() {
                    @Override
                    public void onResult(String url) {
                        if(url == null) {
                            AppUiManager.getInstance().showWarningToast("修改失败，请稍后尝试");
                            return;
                        }
                        // Stores the local image path, not the url from the callback; the url only
                        // serves as the success signal when it is non-null.
                        talkModel.mBackground = imagePath;
                        talkModel.changeModel();
                        modelListener.onResult(talkModel);
                    }
                });

            }
        });

        AppUiManager.getInstance().showView(backgroundView);
    }

    /**
     * Private chats get only the pin, mute, background and clear rows. Here pin opens the block
     * and mute closes it, the reverse of the group layout.
     */
    private void addPrivateItems(Context context) {
        /**
         * 置顶聊天
         */
        SwitchSettingItemView topView = new SwitchSettingItemView(context);
        topView.setChecked(talkModel.mIsTop);
        topView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                talkModel.mIsTop = isChecked;
                talkModel.changeModel();
                ChatManager.getInstance().updateTalk(talkModel);
            }
        });
        addTopItem("置顶聊天", topView);



        /**
         * 消息免打扰
         */
        SwitchSettingItemView silenceView = new SwitchSettingItemView(context);
        silenceView.setChecked(talkModel.mIsSilence);
        silenceView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                talkModel.mIsSilence = isChecked;
                talkModel.changeModel();
            }
        });
        addBottomItem("消息免打扰", silenceView);



        /**
         * 设置聊天背景
         */
        TextSettingItemView backgroundView = new TextSettingItemView(context);
        backgroundView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ClickGuard.isFastDoubleClick()) return;
                if(ClickGuard.isBlocked(getContext())) return;
                changeBackground();
            }
        });
        addSingleItem("设置当前聊天背景", backgroundView);


        /**
         * 清空聊天记录
         */
        TextSettingItemView clearView = new TextSettingItemView(context);
        clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatManager.getInstance().clearRoomMessages(talkModel, new ValueResultCallback<String>() {
                    @Override
                    public void onResult(String s) {

                    }
                });
            }
        });
        addSingleItem("清空聊天记录", clearView);
    }

    public void setOnModelChangedListener(ValueResultCallback<WaTalkModel> roomModel) {
        modelListener = roomModel;
    }

    /**
     * ChatInfoView calls this after parsing the room details. The name and announcement rows
     * refresh from the new model, and the listener, if set, receives it.
     */
    public void setTalkModel(WaTalkModel talkModel) {
        this.talkModel = talkModel;
        nameView.setName(this.talkModel.mName);
        descView.setName(this.talkModel.mDesc);
        if(modelListener != null) {
            modelListener.onResult(talkModel);
        }
    }

    /**
     * A top row opens a block (first true, end false), a bottom row closes it, and a single row
     * does both; for example, mute then pin form one block with mute first and pin at the end.
     */
    private void addTopItem(String title, SettingItemView itemView) {
        itemView.setTitle(title);
        itemView.setFirst(true);
        itemView.setEnd(false);
        addView(itemView);
    }

    private void addBottomItem(String title, SettingItemView itemView){
        itemView.setTitle(title);
        itemView.setFirst(false);
        itemView.setEnd(true);
        addView(itemView);
    }

    private void addSingleItem(String title, SettingItemView itemView) {
        itemView.setTitle(title);
        itemView.setFirst(true);
        itemView.setEnd(true);
        addView(itemView);
    }

    private void addPlainItem(String title, SettingItemView itemView) {
        itemView.setTitle(title);
        addView(itemView);
    }

}
