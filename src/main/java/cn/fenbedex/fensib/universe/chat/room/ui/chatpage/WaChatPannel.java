/*
 * Shows a four-column grid of chat tool tiles and turns each tap into a message or a screen for
 * the current room. The constructor fills the tiles from the room's talk model, then attaches one
 * click listener that switches on the tapped tile's title. Each case opens a picker, dialog or
 * pushed view, and its callback builds a model and hands it to the ChatInputListener set through
 * setInputInterface. The talk model's room id decides which tiles appear and which private or
 * group views open. Callbacks read the listener field when they fire, so it can be set after
 * construction.
 */
package cn.fenbedex.fensib.universe.chat.room.ui.chatpage;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.PermissionManager;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.WaShortVideoActivity;
import cn.fenbedex.fensib.chat.list.WaUserInfoModel;
import cn.fenbedex.fensib.chat.rtc.RtcCallManager;
import cn.fenbedex.fensib.common.room.chat.WaTalkModel;
import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleView;
import cn.fenbedex.fensib.home.user.MyCollectPage;
import cn.fenbedex.fensib.home.user.ugc.UgcFileHelper;
import cn.fenbedex.fensib.universe.chat.room.base_data.WaFileModel;
import cn.fenbedex.fensib.universe.chat.room.base_data.WaJumpModel;
import cn.fenbedex.fensib.universe.chat.room.base_data.WaSingleImageModel;
import cn.fenbedex.fensib.universe.chat.room.base_data.WaVideoModel;
import cn.fenbedex.fensib.universe.chat.room.data.ChatEntry;
import cn.fenbedex.fensib.universe.chat.room.ui.WaFileTypes;
import cn.fenbedex.fensib.universe.chatroom_info.member.WaTitleCountModel;
import cn.fenbedex.fensib.universe.contact.ContactItem;
import cn.fenbedex.fensib.universe.contact.OnContactClickListener;
import cn.fenbedex.fensib.universe.contact.WaContactPickerView;
import cn.fenbedex.fensib.universe.quantum_currency.view.GroupRedPacketView;
import cn.fenbedex.fensib.universe.quantum_currency.view.PacketSendView;
import cn.fenbedex.fensib.universe.red_package.view.RecordSelectListener;
import cn.fenbedex.fensib.universe.red_package.view.RedPacketSendView;
import cn.fenbedex.fensib.universe.red_package.view.RedPacketView;
import cn.fenbedex.fensib.widget.SheetDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.Analytics;
import unnamed.BackPressHandler;
import unnamed.ClickGuard;
import unnamed.LeaveMessageCallback;
import unnamed.LeaveMessageView;
import unnamed.MediaUploader;
import unnamed.MessageListener;
import unnamed.TransactionRecord;
import unnamed.UserManager;
import unnamed.VideoPickListener;

/**
 * 聊天工具面板
 */

public class WaChatPannel extends WaRecycleView<WaTitleCountModel> {

    /**
     * Set once in the constructor before initView runs. Its mRoomId is read for tile selection,
     * packet view choice, RTC calls and leave-message popups.
     */
    private WaTalkModel mTalkModel;

    /**
     * Receives everything the panel produces: drafts, videos, custom records, text, jump cards and
     * files. It stays null until setInputInterface is called. The image, video, collection, card
     * and file callbacks check it for null before use.
     */
    private ChatInputListener mInputInterface;


    public WaChatPannel(@NonNull Context context, WaTalkModel talkModel) {
        super(context);
        // Must be assigned before initView, which reads mRoomId to decide whether the video call
        // tile is added.
        mTalkModel = talkModel;

        setBackgroundColor(Color.parseColor("#f7f7f7"));

        // With four columns, a group room's seven tiles fill two rows (4 + 3). A "private_" room's
        // eight tiles fill exactly two full rows.
        setLayoutManager(new GridLayoutManager(context, 4));

        initView();

        // Dispatch compares the tile's title string with each case literal. A tile whose title
        // matches no case does nothing on tap.
        setOnItemClickListener(new OnItemClickListener<WaTitleCountModel>() {
            @Override
            public void onItemClick(WaTitleCountModel item, View v) {
                switch (item.title) {
                    case "相册":
                        // Asks for a single uncropped image under the "chat_image_pick" tag. The
                        // returned path goes to saveDraft, not to a send call, so the image lands
                        // in the input draft. A failure leaves the panel unchanged.
                        MediaUploader.getInstance().pickImage(getContext(), new MessageListener() {
                            @Override
                            public boolean allowMultiple() {
                                return false;
                            }

                            @Override
                            public boolean needCrop() {
                                return false;
                            }

                            @Override
                            public void onReceive(String path) {
                                if (mInputInterface != null) {
                                    mInputInterface.saveDraft(path);
                                }
                            }

                            @Override
                            public void onFail(String info) {

                            }
                        }, "chat_image_pick");
                        break;
                    case "拍摄":
                        // Sends the recorded video at once. The cover path is wrapped in a
                        // WaSingleImageModel inside the video model, together with path,
                        // orientation and duration.
                        WaShortVideoActivity.start(getContext(), new VideoPickListener() {
                            @Override
                            public void onVideoPicked(String path, String cover, boolean portrait, long duration) {
                                WaSingleImageModel model = new WaSingleImageModel();
                                model.mPath = cover;

                                WaVideoModel videoModel = new WaVideoModel();
                                videoModel.mSingleImageModel = model;
                                videoModel.mPath = path;
                                videoModel.mIsPortrait = portrait;
                                videoModel.mDuration = duration;
                                if (mInputInterface != null) {
                                    mInputInterface.sendVideo(videoModel);
                                }
                            }
                        });
                        break;
                    case "视频通话":
                        // Permissions are requested first. The call type is only chosen after they
                        // are granted.
                        enterRTCRoom();
                        break;
                    case "水晶红包": {
                        // Any room id starting with "private" opens the one-to-one send view,
                        // which gets the other user's id. Every other room opens the group view
                        // with only the room id.
                        if (mTalkModel.mRoomId.startsWith("private")) {
                            PacketSendView sendView = new PacketSendView(getContext(), mTalkModel.getOtherUserId(), mTalkModel.mRoomId);
                            sendView.setCoinCallBack(new RecordSelectListener() {
                                @Override
                                public void onRecordSelected(TransactionRecord data) {
                                    // The record chosen in this branch goes to updateCustom. The
                                    // other packet tile's branch uses sendCustom instead.
                                    mInputInterface.updateCustom(data);
                                }
                            });
                            AppUiManager.getInstance().pushView(sendView);
                        } else {
                            GroupRedPacketView groupRedPacketView = new GroupRedPacketView(getContext(), mTalkModel.mRoomId);
                            groupRedPacketView.setCoinPacketCallBack(new RecordSelectListener() {
                                @Override
                                public void onRecordSelected(TransactionRecord data) {
                                    mInputInterface.updateCustom(data);
                                }
                            });
                            AppUiManager.getInstance().pushView(groupRedPacketView);
                        }
                    }
                    break;
                    case "群集红包": {
                        // Same private or group split as the branch above, but the selected record
                        // is passed to sendCustom.
                        if (mTalkModel.mRoomId.startsWith("private")) {
                            RedPacketSendView sendView = new RedPacketSendView(getContext(), mTalkModel.getOtherUserId(), mTalkModel.mRoomId);
                            sendView.setRedPackageCallBack(new RecordSelectListener() {
                                @Override
                                public void onRecordSelected(TransactionRecord redPacketData) {
                                    mInputInterface.sendCustom(redPacketData);
                                }
                            });
                            AppUiManager.getInstance().pushView(sendView);
                        } else {
                            RedPacketView redPacketView = new RedPacketView(getContext(), mTalkModel.mRoomId);
                            redPacketView.setRedPackageCallBack(new RecordSelectListener() {
                                @Override
                                public void onRecordSelected(TransactionRecord redPacketData) {
                                    mInputInterface.sendCustom(redPacketData);
                                }
                            });
                            AppUiManager.getInstance().pushView(redPacketView);
                        }
                    }
                    break;
                    case "我的收藏":
                        // Rapid repeat taps and taps blocked by interceptClick return early. Then
                        // a logged-out user is sent to login and the collection page is not
                        // opened.
                        if (ClickGuard.isFastClick() == true) return;
                        if (ClickGuard.interceptClick(getContext()) == true) return;

                        if (UserManager.getInstance().isLogin() == false) {
                            UserManager.getInstance().gotoLogin();
                            return;
                        }
                        MyCollectPage myCollectPage = new MyCollectPage(getContext());
                        myCollectPage.setItemClickListener(new OnItemClickListener<ChatEntry>() {
                            @Override
                            public void onItemClick(ChatEntry entry, View v) {
                                // Picking a saved entry opens a popup tied to that entry and this
                                // room. The callback is attached just after showPopup.
                                LeaveMessageView leaveMessageView = new LeaveMessageView(getContext(), entry, mTalkModel);
                                AppUiManager.getInstance().showPopup(leaveMessageView);
                                leaveMessageView.setCallBackData(new LeaveMessageCallback() {
                                    @Override
                                    public void onSubmit(ChatEntry entry, String msg) {
                                        // Nothing is sent unless both the entry and the message
                                        // are non-null. The toast appears before the sends.
                                        if (entry != null && msg != null) {
                                            AppUiManager.getInstance().showDarkToast("已发送");
                                            if (mInputInterface != null) {
                                                // Text is sent only when non-empty. The jump card
                                                // below is sent either way, so an empty note still
                                                // shares the saved entry.
                                                if (ClickGuard.isEmpty(msg) != true) {
                                                    mInputInterface.sendText(msg);
                                                }

                                                // The entry's name becomes the card title and its
                                                // text the cover. Its icon becomes a "url" jump
                                                // value through string concatenation, so a null icon
                                                // becomes the text "null".
                                                WaJumpModel jumpModel = new WaJumpModel();
                                                jumpModel.mTitle = entry.name;
                                                jumpModel.mCoverImage = entry.text;
                                                jumpModel.mJumpType = "url";
                                                jumpModel.mJumpValue = entry.icon + "";
                                                jumpModel.mSource = "收藏";
                                                jumpModel.mSummary = "[收藏]" + jumpModel.mTitle;
                                                mInputInterface.sendJump(jumpModel);
                                            }
                                            // Runs after a submission that passed the null check,
                                            // stepping the UI back once the entry has been shared.
                                            AppUiManager.getInstance().handleBack();
                                        }
                                    }
                                });
                            }
                        });
                        // Shown with a back-press option rather than pushed plainly. Two analytics
                        // events are recorded on every successful open.
                        AppUiManager.getInstance().showViewWithListener(myCollectPage, new BackPressHandler.CollectionSourceOption());

                        Analytics.getInstance().onEvent(getContext(), "user_mycollect_goto");
                        Analytics.getInstance().onEvent(getContext(), "mine_My_collected_click");
                        break;
                    case "名片":
                        WaContactPickerView view = new WaContactPickerView(context);
                        view.setUserClickListener(new OnContactClickListener() {
                            @Override
                            public void onClick(ContactItem item) {
                                // The user id goes into both mDesc and mJumpValue with type "uid".
                                // For a nickname "Amy" the summary reads "你推荐了Amy".
                                WaJumpModel model = new WaJumpModel();
                                WaUserInfoModel info = item.userInfo;
                                model.mTitle = info.getNickName();
                                model.mCoverImage = info.getAvatar();
                                model.mDesc = info.getUserId() + "";
                                model.mSource = "个人名片";
                                model.mJumpType = "uid";
                                model.mJumpValue = info.getUserId() + "";
                                model.mSummary = "你推荐了" + info.getNickName();

                                if (mInputInterface != null) {
                                    mInputInterface.sendJump(model);
                                }

                                // Steps back after the card is handed off. This also happens when
                                // no listener is set.
                                AppUiManager.getInstance().handleBack();
                            }
                        });
                        AppUiManager.getInstance().pushView(view);

                        break;
                    case "文件":
                        // Both storage permissions must already be held. Otherwise they are
                        // requested and this tap picks nothing, so the user taps again after
                        // granting.
                        if (PermissionManager.hasPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                                && PermissionManager.hasPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            UgcFileHelper.pickFile(new ValueResultCallback<String>() {
                                @Override
                                public void onResult(String path) {
                                    // A null path from the picker is skipped with no message sent.
                                    if (path != null) {
                                        File file = new File(path);
                                        WaFileModel waFileModel = new WaFileModel();
                                        waFileModel.mPath = path;
                                        // File.length returns 0 when the path does not exist or
                                        // cannot be read, so such a file is sent with size 0.
                                        waFileModel.mFileSize = file.length();
                                        waFileModel.mPublisher = AppConfig.getUid();
                                        waFileModel.mUploadTime = System.currentTimeMillis();
                                        // Keeps the text after the last separator:
                                        // "/sdcard/docs/report.pdf" gives "report.pdf". With no
                                        // separator, lastIndexOf returns -1, so the whole path is
                                        // kept.
                                        waFileModel.mFileName = path.substring(path.lastIndexOf(
                                                File.separator) + 1);
                                        // The extension is the text after the last dot:
                                        // "backup.tar.gz" passes "gz" to getTypeName. A name
                                        // ending in a dot passes an empty string. A name with no
                                        // dot is typed "unknown".
                                        if (waFileModel.mFileName.contains(".")) {
                                            waFileModel.mType = WaFileTypes.
                                                    getTypeName(waFileModel.mFileName.
                                                            substring(waFileModel.mFileName.lastIndexOf
                                                                    (".") + 1));
                                        } else {
                                            waFileModel.mType = "unknown";
                                        }

                                        if (mInputInterface != null) {
                                            mInputInterface.sendFile(waFileModel);
                                        }
                                    }
                                }
                            });
                        } else {
                            // The cast requires the panel's context to be an Activity, else a
                            // ClassCastException is thrown. The result arrives through that
                            // Activity's permission callback, not here.
                            ActivityCompat.requestPermissions((Activity) getContext(),
                                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE}, 12);
                        }
                        break;
                }
            }
        });
    }

    /**
     * The order of additions is the grid order, left to right and then down.
     */
    private void initView() {
        ArrayList<WaTitleCountModel> models = new ArrayList<>();
        models.add(new WaTitleCountModel("相册", R.drawable.wt_chat_image));
        models.add(new WaTitleCountModel("拍摄", R.drawable.wt_chat_video));
        // Unlike the packet branches, which test "private", this test needs the "private_" prefix
        // with the underscore.
        if (mTalkModel.mRoomId.startsWith("private_")) {
            models.add(new WaTitleCountModel("视频通话", R.drawable.ic_chat_video));
        }

        // The two packet titles join a string resource with "红包". The click switch matches literal
        // titles, so a tap reaches a packet case only when the composed text equals that case's
        // literal.
        models.add(new WaTitleCountModel(getResources().getString(R.string.gr_packet) + "红包", R.drawable.ic_qita_qunliao));

        models.add(new WaTitleCountModel(getResources().getString(R.string.crystal) + "红包", R.drawable.ic_qita_gongxiang));

        models.add(new WaTitleCountModel("我的收藏", R.drawable.ic_chat_more_collection));
        models.add(new WaTitleCountModel("名片", R.drawable.wt_chat_card));

        models.add(new WaTitleCountModel("文件", R.drawable.ic_chat_file));

        // mAdapter comes from WaRecycleView. Adding the models here fills the grid before the
        // click listener is attached.
        mAdapter.addAll(models);
    }

    /**
     * 进入 RTC 房间
     */
    private void enterRTCRoom() {
        // Camera, microphone and storage permissions are all requested. The call-type sheet
        // appears only in onGranted.
        PermissionManager.getInstance().requestPermissions(new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        }, new PermissionManager.PermissionCallback() {
            @Override
            public void onGranted() {
                List<String> choices = new ArrayList<>();
                choices.add("视频通话");
                choices.add("语音通话");
                new SheetDialog.SheetBuilder()
                        .setItems(choices)
                        .setTouchDismiss(true)
                        .setItemClickListener(new SheetDialog.ItemClickListener() {
                            @Override
                            public void onItemClick(String title, int position, int tag) {
                                // Position 0 ("视频通话") starts a "VIDEO" call and position 1
                                // ("语音通话") an "AUDIO" call in this room. The overlay is closed
                                // afterwards.
                                RtcCallManager.getInstance().startActiveCall(getContext() , getRoomId() , position == 0 ? "VIDEO" : "AUDIO");
                                AppUiManager.getInstance().closeOverlay();
                            }
                        })
                        .build(getContext())
                        .show();
            }
        });
    }

    private String getRoomId(){
        return mTalkModel.mRoomId;
    }

    @Override
    protected WaBaseRecycleItem<WaTitleCountModel> getItemView(ViewGroup parent, int viewType) {
        // Every cell uses WaChatModelItem, whatever the viewType.
        return new WaChatModelItem(getContext());
    }

    /**
     * It can be called at any time after construction. Callbacks read the field when they fire, so
     * a listener set before any result arrives still receives it.
     */
    public void setInputInterface(ChatInputListener mInputInterface) {
        this.mInputInterface = mInputInterface;
    }
}
