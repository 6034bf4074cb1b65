/*
 * Builds one chat room screen by hand: a title bar with a settings button, a group function strip,
 * a background image, the refreshable message list, an input bar, a panel area under the bar and a
 * full-screen overlay. Outgoing messages start in the input bar listener, are wrapped in a
 * WaChatSqlModel and handed to the room's provider, and are either sent at once or sent by the
 * callback from createUploadCallback once an upload or link fetch ends. The view registers itself
 * with the talk model, and setItems, appendMessage and onMessageRemoved turn message models into
 * DataHolder rows on the UI thread, sharing one TimeDividerFilter with the history loader.
 * onMeasure and onLayout place every child from the keyboard height of KeyboardHeightHelper and
 * the state index of InputStateMachine, so the constructor must create all children before the
 * first measure.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.corelib.core.UiActionCallback;
import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.common.room.chat.RoomCollection;
import cn.fenbedex.fensib.common.room.chat.WaTalkModel;
import cn.fenbedex.fensib.framework.yang.json.JsonReflector;
import cn.fenbedex.fensib.framework.yang.recycleview.SpaceItemDecoration;
import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleAdapter;
import cn.fenbedex.fensib.universe.chat.room.base_data.WaFileModel;
import cn.fenbedex.fensib.universe.chat.room.base_data.WaJumpModel;
import cn.fenbedex.fensib.universe.chat.room.base_data.WaLinkModel;
import cn.fenbedex.fensib.universe.chat.room.base_data.WaRedPacketModel;
import cn.fenbedex.fensib.universe.chat.room.base_data.WaSingleImageModel;
import cn.fenbedex.fensib.universe.chat.room.base_data.WaTokenPacketModel;
import cn.fenbedex.fensib.universe.chat.room.base_data.WaVideoModel;
import cn.fenbedex.fensib.universe.chat.room.base_data.WaVoiceModel;
import cn.fenbedex.fensib.universe.chat.room.data.ChatMessageUtil;
import cn.fenbedex.fensib.universe.chat.room.data.ChatRoomSyncer;
import cn.fenbedex.fensib.universe.chat.room.data.DataHolder;
import cn.fenbedex.fensib.universe.chat.room.data.FileDataLoader;
import cn.fenbedex.fensib.universe.chat.room.data.SingleImageDataLoader;
import cn.fenbedex.fensib.universe.chat.room.data.VideoMessageData;
import cn.fenbedex.fensib.universe.chat.room.data.WaChatSqlModel;
import cn.fenbedex.fensib.universe.chat.room.group_function.GroupFunctionView;
import cn.fenbedex.fensib.universe.chat.room.ui.ChatListBridge;
import cn.fenbedex.fensib.universe.chat.room.ui.ChatListRefreshLayout;
import cn.fenbedex.fensib.universe.chat.room.ui.WaChatListView;
import cn.fenbedex.fensib.universe.chat.room.ui.chatpage.ChatInputBar;
import cn.fenbedex.fensib.universe.chat.room.ui.chatpage.ChatInputListener;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatRoomView extends FrameLayout implements RoomCollection{
    /**
     * Calls onRoomOpened on the model helper before building any child. Children end up in this
     * drawing order: background image, refresh layout, floating icon, title bar, group strip,
     * input bar, panel container, overlay. The first rows come synchronously from the provider's
     * sorted items, and the history loader is created only after those rows are in the adapter.
     */
    public ChatRoomView(@NonNull Context context, WaTalkModel room) {
        super(context);
        setBackgroundColor(0xffffffff);

        this.talkModel = room;
        this.talkModel.mModelHelper.onRoomOpened();

        keyboardWatcher = new KeyboardHeightHelper(context);
        panelState = new InputStateMachine();
        // The same TimeDividerFilter instance is passed to MessageHistoryLoader below, so older
        // pages and live messages are grouped against one divider state.
        messageMerger = new TimeDividerFilter();


        titleBar = new TitleBarView(context);
        titleBar.setTitle(room.mName);
        settingButton = new IconButton(context);
        settingButton.setImageResource(R.mipmap.ic_action_description);
        settingButton.setIconSize(24);
        settingButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // When ClickGuard.isFastClick reports true the tap is dropped, so a quick double
                // tap does not push two info views.
                if (ClickGuard.isFastClick()) {
                    return;
                }

                // Only mType 3 and 5 open an info view; for any other type the button does
                // nothing. Both branches route setting changes to updateTalk, which refreshes the
                // title and background.
                if (talkModel.mType == 3) {
                    PrivateChatInfoView chatInfoView = new PrivateChatInfoView(getContext(), talkModel);
                    chatInfoView.getSettingView().setOnModelChangedListener(new ValueResultCallback<WaTalkModel>() {
                        @Override
                        public void onResult(WaTalkModel waTalkModel) {
                            updateTalk(waTalkModel);
                        }
                    });
                    AppUiManager.getInstance().showView(chatInfoView);
                } else if (talkModel.mType == 5) {
                    // room is the same object stored in talkModel, so both branches pass the
                    // current model.
                    ChatInfoView chatInfoView = new ChatInfoView(getContext(), room);
                    chatInfoView.getSettingView().setOnModelChangedListener(new ValueResultCallback<WaTalkModel>() {
                        @Override
                        public void onResult(WaTalkModel waTalkModel) {
                            updateTalk(waTalkModel);
                        }
                    });
                    AppUiManager.getInstance().showView(chatInfoView);
                }
            }
        });

        titleBar.addRightView(settingButton, ViewUtils.dpToPx(48), ViewUtils.dpToPx(48));

        addView(titleBar);

        groupFunctionView = new GroupFunctionView(context, room);
        // Rooms whose id starts with "private" hide the strip, and onMeasure then leaves its
        // height out of the space above the list.
        if (talkModel.mRoomId.startsWith("private")){
            groupFunctionView.setVisibility(GONE);
        } else {
            groupFunctionView.setVisibility(VISIBLE);
        }
        addView(groupFunctionView);


        backgroundImage = new ImageView(context);
        backgroundImage.setBackgroundColor(0xfff2f2f2);
        backgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // With an empty background value nothing is loaded and the flat grey set above shows.
        if (!ClickGuard.isEmpty(talkModel.mBackground)) {
            ImageLoadUtil.loadImageDefault(backgroundImage, this.talkModel.mBackground);
        }
        // Index 0 puts the image beneath every other child, so the list draws over it.
        addView(backgroundImage, 0);



        // The list calls back here when a failed message is tapped for a resend; the action id
        // picks the message kind and every path passes isRetry as true.
        chatList = new WaChatListView(context, room, new ChatListBridge() {
            @Override
            public void onItemAction(int id, final Object data) {
                switch (id) {
                    case 0:
                        // Action 0 covers stored messages. A link or voice message whose
                        // computeDataValidity returns -1 goes back through its fetch or upload;
                        // any other message is re-sent from its stored mData.
                        if(data instanceof WaChatSqlModel) {
                            WaChatSqlModel sqlModel = (WaChatSqlModel) data;
                            if(sqlModel.mDataModel instanceof WaLinkModel){
                                if(sqlModel.getStateUpdater().computeDataValidity() == -1) {
                                    extractLink((WaLinkModel) sqlModel.mDataModel, sqlModel, true);
                                    return;
                                }
                            }

                            if(sqlModel.mDataModel instanceof WaVoiceModel) {
                                if (sqlModel.getStateUpdater().computeDataValidity() == -1) {
                                    uploadVoice((WaVoiceModel) sqlModel.mDataModel, sqlModel, true);
                                    return;
                                }
                            }

                            // The body is a JSON object whose only key is data, the same shape
                            // saveMessage builds after an upload.
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("data", sqlModel.mData);
                                ChatMessageUtil.sendRoomMessage(talkModel.mRoomId, talkModel.getOtherUserId(), jsonObject.toString(), sqlModel, true);
                            } catch (JSONException e) {}
                        }
                        break;
                    // Actions 1 to 3 restart the image, file or video upload for the loader's
                    // sqlModel; other ids, and data of a different class, are ignored.
                    case 1:
                        if(data instanceof SingleImageDataLoader) {
                            SingleImageDataLoader poster = (SingleImageDataLoader) data;
                            // The image is uploaded again from the local path kept in the loader's
                            // data.
                            uploadImage(poster.data.mPath, poster.sqlModel, true);
                        }
                        break;
                    case 2:
                        if(data instanceof FileDataLoader) {
                            FileDataLoader filePoster = (FileDataLoader) data;
                            uploadFile(filePoster.data, filePoster.sqlModel, true);
                        }
                        break;
                    case 3:
                        if(data instanceof VideoMessageData) {
                            VideoMessageData poster = (VideoMessageData) data;
                            uploadVideo(poster.data, poster.sqlModel, true);
                        }
                        break;
                }
            }
        });

        chatList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            }
        });

        chatAdapter = chatList.getAdapter();
        chatList.addItemDecoration(new SpaceItemDecoration(ViewUtils.dpToPx(4)));
        chatList.addItemDecoration(new SpaceItemDecoration(ViewUtils.dpToPx(4), 2));
        chatList.setOverScrollMode(OVER_SCROLL_NEVER);


        // ChatListRefreshLayout wraps the list; a pull asks the history loader for older messages.
        swipeRefresh = new ChatListRefreshLayout(context, chatList);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // syncController is assigned at the end of the constructor; this listener reads
                // the field only when a pull happens.
                syncController.loadMessages(false);
            }
        });
        // Index 1 keeps the list above the background image and below the children added later.
        addView(swipeRefresh, 1);


        floatingIcon = new ImageView(getContext());
        setBackgroundColor(0xFFFFFF00);
        addView(floatingIcon, 2);

        inputPanel = new ChatInputBar(context, this);
        // Translates input bar requests into InputStateMachine moves and keyboard calls; onLayout
        // later reads the resulting state index to place the bar.
        inputPanel.setPanelInterface(new InputState() {
            @Override
            public void onReset() {
                panelState.reset();
            }

            @Override
            public void onHide() {
                // With the keyboard up, hiding it changes the view size, which reaches
                // onSizeChanged; with no keyboard, requestLayout is called here so onLayout moves
                // the bar down at once.
                panelState.hide();

                if (keyboardWatcher.isKeyboardShown()) {
                    ClickGuard.hideKeyboard(inputPanel.getEditText());
                } else {
                    panelState.hide();
                    requestLayout();
                }
            }

            @Override
            public void onShow(View panel) {
                // The state is set first so updateScroll and the index checks below see the new
                // panel.
                panelState.show(panel);
                updateScroll();

                // State 1 brings up the keyboard; state 2 hides it and relayouts so the panel
                // container shows under the bar; any other index only hides the keyboard.
                if (panelState.getStateIndex() == 1) {
                    ClickGuard.showKeyboard(inputPanel.getEditText());
                } else if (panelState.getStateIndex() == 2) {
                    ClickGuard.hideKeyboard(inputPanel.getEditText());
                    requestLayout();
                } else {
                    ClickGuard.hideKeyboard(inputPanel.getEditText());
                }

                // A panel already in the container is left as it is; otherwise the old panel is
                // removed so the container holds at most one child.
                if (panelContainer.indexOfChild(panel) != -1) return;

                panelContainer.removeAllViews();
                panelContainer.addView(panel);
            }
        });
        inputPanel.setChatInputInterface(new ChatInputListener() {
            @Override
            public void sendText(String body) {
                // Text matching Constants.URL_PATTERN is sent as a link message whose details are
                // fetched first; anything else is sent as plain text.
                if (ClickGuard.matches(body, Constants.URL_PATTERN)) {
                    ChatRoomView.this.sendLink(body);
                } else {
                    ChatRoomView.this.sendText(body, talkModel);
                }
            }

            @Override
            public void saveDraft(String path) {
                // The path handed in here is sent as an image message through sendImageByPath.
                ChatRoomView.this.sendImageByPath(path);
            }

            @Override
            public void sendSingleImage(WaSingleImageModel imageModel) {
                // uploadImage reads the path, so copying mUrl into mPath makes that value the
                // upload source.
                imageModel.mPath = imageModel.mUrl;
                ChatRoomView.this.sendImage(imageModel);
            }

            @Override
            public void sendJump(WaJumpModel mJumpModel) {
                ChatRoomView.this.sendJump(mJumpModel, room);
            }

            @Override
            public void sendVoice(final WaVoiceModel mVoiceModel) {
                // The voice message is posted to the UI task queue with a 500 ms delay rather than
                // sent at once.
                AppUiManager.getInstance().postTaskDelayed(new UiActionCallback() {
                    @Override
                    public void execute() {
                        ChatRoomView.this.sendVoice(mVoiceModel);
                    }
                }, 500);
            }

            @Override
            public void sendFile(WaFileModel mFileModel) {
                ChatRoomView.this.sendFile(mFileModel);
            }

            @Override
            public void sendVideo(WaVideoModel mVideoModel) {
                ChatRoomView.this.sendVideo(mVideoModel);
            }

            @Override
            public void sendCustom(TransactionRecord record) {
                // sendCustom builds a red packet message, while updateCustom below builds a token
                // packet from the same record fields.
                sendRedPacket(record, talkModel);
            }

            @Override
            public void updateCustom(TransactionRecord record) {
                sendTokenPacket(record, talkModel);
            }

            @Override
            public String getInputText() {
                // Returns the talk model's mLastMessage as the bar's text.
                return talkModel.mLastMessage;
            }
        });

        addView(inputPanel);

        // Holds the one active input panel; onMeasure gives it the keyboard height, so a panel
        // takes the space the keyboard would.
        panelContainer = new FrameLayout(context);
        addView(panelContainer);

        // Covers the whole view and stays hidden until showPanel; being added last, it draws above
        // every other child.
        overlayContainer = new FrameLayout(context);
        overlayContainer.setVisibility(GONE);
        addView(overlayContainer);

        // This call replaces the colors set earlier in the constructor, so the root shows this
        // light grey wherever no child covers it.
        setBackgroundColor(0xffebebeb);

        // Registers this view as the model's RoomCollection; the provider is cast to
        // ChatRoomSyncer, and the send methods add new messages to it.
        talkModel.setTalkMessageModelChangedListener(this);
        chatProvider = (ChatRoomSyncer)talkModel.getProvider();

        ArrayList<WaChatSqlModel> items = chatProvider.getSortedItems();

        ArrayList<DataHolder> messages = new ArrayList<>();
        // A null or empty list leaves no rows; models for which createDataModel returns null are
        // skipped.
        if (items != null && !items.isEmpty()){
            for (WaChatSqlModel model : items) {
                DataHolder dataModel = ChatMessageUtil.createDataModel(model);
                if (dataModel != null) messages.add(dataModel);
            }
        }
        chatAdapter.addAll(messageMerger.groupByTime(messages, false));
        // Forced, so the jump to the last row is posted 200 ms later whatever the keyboard state.
        scrollToBottomIfAtEnd(true);

        syncController= new MessageHistoryLoader(swipeRefresh, room, messageMerger);
        syncController.setListener(new MessageHistoryLoader.MessageListener() {
            @Override
            public void onMessages(ArrayList<DataHolder> messages) {
                // An older page goes in at the top. The scroll target is the smaller of the page's
                // last index and the adapter size minus 2; for example 20 older rows over 50
                // existing give min(19, 68) = 19, the newest loaded row, just above the previous
                // top.
                chatAdapter.addAll(0, messages);
                int last = messages.size() - 1;
                int lastBubble = chatAdapter.size() - 2;
                int id = Math.min(last, lastBubble);
                chatList.scrollToPosition(id);
            }
        });


    }

    /**
     * Reads title and background from the passed model; an empty background keeps the image
     * already shown.
     */
    private void updateTalk(WaTalkModel talkModel) {
        titleBar.setTitle(talkModel.mName);
        if (!ClickGuard.isEmpty(talkModel.mBackground)) {
            ImageLoadUtil.loadImageDefault(backgroundImage, talkModel.mBackground);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A touch inside the list area while a panel or the keyboard is open (states 2 or 1)
        // closes both first; the event is still dispatched, so the list also receives it.
        if (ViewUtils.isTouchInside(ev, swipeRefresh)) {
            if (panelState.getStateIndex() == 2 || panelState.getStateIndex() == 1) {
                panelState.hide();

                ClickGuard.hideKeyboard(inputPanel.getEditText());
                requestLayout();
            }
        }
        return super.dispatchTouchEvent(ev);
    }


    /**
     * Reports keyboard height and visibility; onSizeChanged feeds it new sizes before any caller
     * reads it.
     */
    private KeyboardHeightHelper keyboardWatcher;

    private IconButton settingButton;
    private TitleBarView titleBar;
    private GroupFunctionView groupFunctionView;
    private WaChatListView chatList;
    private ChatListRefreshLayout swipeRefresh;
    private ImageView backgroundImage;

    private ChatInputBar inputPanel;
    private FrameLayout panelContainer;

    private FrameLayout overlayContainer;
    /**
     * Its state index drives keyboard calls, scrolling and where onLayout puts the input bar.
     */
    private InputStateMachine panelState;
    private final ImageView floatingIcon;
    private TimeDividerFilter messageMerger;

    private MessageHistoryLoader syncController;

    /**
     * Only grows: each measure keeps the larger of the stored value and the space between the top
     * bars and the input bar, so the list keeps its full height after the keyboard shrinks the
     * view.
     */
    private int maxListHeight;
    /**
     * Tallest height measured so far; onLayout places the bar from it when the keyboard is up, so
     * the bar sits above the keyboard even when the current height is smaller.
     */
    private int lastHeight;
    public WaTalkModel talkModel;
    private WaRecycleAdapter chatAdapter;
    private ChatRoomSyncer chatProvider;

    /**
     * Empty text sends nothing. Text needs no upload, so the message is sent first and then added
     * to the room's provider; a JSONException skips both.
     */
    public void sendText(final String body, WaTalkModel room) {
        if (ClickGuard.isEmpty(body)) {
            return;
        }

        WaChatSqlModel sqlModel = new WaChatSqlModel();
        sqlModel.mType = "text";
        sqlModel.mData = body;
        sqlModel.mRoom = room.mRoomId;
        sqlModel.mSummary = body;
        sqlModel.mFrom = "userbot_" + UserManager.getInstance().getUserId();

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("data", body);
            ChatMessageUtil.sendRoomMessage(room.mRoomId, room.getOtherUserId(), jsonObject.toString(), sqlModel, false);
            room.getProvider().addMessage(sqlModel);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty path sends nothing; the model carries only the path until the upload fills its URL.
     */
    private void sendImageByPath(String path) {
        if (ClickGuard.isEmpty(path)) return;

        WaSingleImageModel imageModel = new WaSingleImageModel();
        imageModel.mPath = path;
        sendImage(imageModel);
    }

    /**
     * mDataModel must hold the image model, because uploadImage casts it back to set the URL.
     * mData is written now and rewritten once the upload returns; the upload starts before the
     * message is added to the provider.
     */
    private void sendImage(WaSingleImageModel imageModel) {

        WaChatSqlModel sqlModel = new WaChatSqlModel();
        sqlModel.mType = "image";
        sqlModel.mRoom = talkModel.mRoomId;
        sqlModel.mSummary = imageModel.mText;
        sqlModel.mFrom = "userbot_" + AppConfig.getUid();
        sqlModel.mData = imageModel.toString();
        sqlModel.getStateUpdater().onMessageWaitForSending();
        sqlModel.mDataModel = imageModel;

        uploadImage(imageModel.mPath, sqlModel, false);
        chatProvider.addMessage(sqlModel);
    }

    /**
     * Same order as sendImage: marked waiting, upload started, then added; uploadVideo rewrites
     * mData with the returned keys.
     */
    private void sendVideo(WaVideoModel imageModel) {

        WaChatSqlModel sqlModel = new WaChatSqlModel();
        sqlModel.mType = "video";
        sqlModel.mRoom = talkModel.mRoomId;
        sqlModel.mSummary = imageModel.mText;
        sqlModel.mFrom = "userbot_" + AppConfig.getUid();
        sqlModel.mData = imageModel.toString();
        sqlModel.getStateUpdater().onMessageWaitForSending();
        sqlModel.mDataModel = imageModel;

        uploadVideo(imageModel, sqlModel, false);
        chatProvider.addMessage(sqlModel);
    }

    /**
     * The link message is added first and marked waiting; extractLink then fetches its details and
     * sends it once the response arrives.
     */
    private void sendLink(String url) {

        WaLinkModel imageModel = new WaLinkModel();
        imageModel.mOriginalText = url;

        WaChatSqlModel sqlModel = new WaChatSqlModel();
        sqlModel.mType = "link";
        sqlModel.mRoom = talkModel.mRoomId;
        sqlModel.mSummary = url;
        sqlModel.mFrom = "userbot_" + AppConfig.getUid();
        sqlModel.mData = imageModel.toString();
        sqlModel.mDataModel = imageModel;
        sqlModel.getStateUpdater().onMessageWaitForSending();

        chatProvider.addMessage(sqlModel);
        extractLink(imageModel, sqlModel, false);
    }

    /**
     * Nothing is sent without a local recording path. The summary is a fixed text, and the message
     * is added before its upload starts.
     */
    private void sendVoice(final WaVoiceModel voiceModel) {
        if (ClickGuard.isEmpty(voiceModel.mNativePath)) {
            return;
        }

        WaChatSqlModel sqlModel = new WaChatSqlModel();
        sqlModel.mType = "voice";
        sqlModel.mRoom = talkModel.mRoomId;
        sqlModel.mSummary = "[语音]";
        sqlModel.mFrom = "userbot_" + AppConfig.getUid();
        sqlModel.mData = voiceModel.toString();
        sqlModel.mDataModel = voiceModel;
        sqlModel.getStateUpdater().onMessageWaitForSending();

        chatProvider.addMessage(sqlModel);

        uploadVoice(voiceModel, sqlModel, false);
    }

    /**
     * On success the URL is stored and mData rewritten before the shared callback sends it. A null
     * URL returns early, so the shared callback is not told and the message keeps its last
     * progress.
     */
    private void uploadVoice(final WaVoiceModel voiceModel, final WaChatSqlModel sqlModel, boolean isRetry) {

        final MediaUploader.UploadCallback uploadCallback = createUploadCallback(sqlModel, isRetry);

        MediaUploader.getInstance().uploadAudio(voiceModel.mNativePath, new MediaUploader.UploadCallback() {
            @Override
            public void onProgress(double progress, String url) {
                uploadCallback.onProgress(progress, url);
            }

            @Override
            public void onSuccess(String url) {
                if (url == null) {
                    return;
                }
                voiceModel.mUrl = url;
                sqlModel.mData = voiceModel.toString();
                uploadCallback.onSuccess(url);

            }

            @Override
            public void onFailure() {
                uploadCallback.onFailure();
            }
        });
    }

    /**
     * Progress is set to 0 by createUploadCallback and then to 50 here, since a link has no upload
     * progress. The post body is {"code": original text}; a JSONException marks both upload
     * failure and a send error.
     */
    private void extractLink(final WaLinkModel imageModel, final WaChatSqlModel sqlModel, final boolean isRetry) {

        final MediaUploader.UploadCallback callback = createUploadCallback(sqlModel, isRetry);
        callback.onProgress(50, null);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", imageModel.mOriginalText);

            HttpClient.post("https://chatbot.api.example/thirdapi/url/info/extract", jsonObject.toString(),
                    (exception, response) -> onLinkExtracted(callback, sqlModel, imageModel, exception, response));
        } catch (JSONException e) {
            callback.onFailure();
            sqlModel.getStateUpdater().onMessageSendErr("");
        }
    }

    /**
     * Success is decided only by whether ClickGuard.parseJson returns an object. A parsed response
     * is copied into the link model by JsonReflector, mData is rebuilt from it, and
     * onSuccess(null) sends the message.
     */
    private static void onLinkExtracted(MediaUploader.UploadCallback callback, WaChatSqlModel sqlModel,
                                        WaLinkModel linkModel, Exception e, String response) {
        JSONObject responseJson = ClickGuard.parseJson(response);

        if (responseJson == null) {
            callback.onFailure();
            sqlModel.getStateUpdater().onMessageSendErr("");
            return;
        }
        JsonReflector.fillFromJson(linkModel, responseJson);
        sqlModel.mData = linkModel.toString();
        callback.onSuccess(null);
    }

    /**
     * A jump needs no upload: it is sent first and then added to the provider; a JSONException
     * skips both.
     */
    private void sendJump(WaJumpModel jumpModel, WaTalkModel room) {

        WaChatSqlModel sqlModel = new WaChatSqlModel();
        sqlModel.mType = "jump";
        sqlModel.mRoom = talkModel.mRoomId;
        sqlModel.mSummary = jumpModel.mSummary;
        sqlModel.mFrom = "userbot_" + AppConfig.getUid();
        sqlModel.mDataModel = jumpModel;
        sqlModel.mData = jumpModel.toString();

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("data", jumpModel.toString());
            ChatMessageUtil.sendRoomMessage(room.mRoomId, room.getOtherUserId(), jsonObject.toString(), sqlModel, false);

            chatProvider.addMessage(sqlModel);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Added to the provider before the upload starts, so the row shows while the file uploads.
     */
    private void sendFile(WaFileModel mFileModel) {

        WaChatSqlModel sqlModel = new WaChatSqlModel();
        sqlModel.mType = "file";
        sqlModel.mRoom = talkModel.mRoomId;
        sqlModel.mSummary = mFileModel.mSummary;
        sqlModel.mFrom = "userbot_" + AppConfig.getUid();
        sqlModel.mData = mFileModel.toString();
        sqlModel.mDataModel = mFileModel;
        sqlModel.getStateUpdater().onMessageWaitForSending();
        chatProvider.addMessage(sqlModel);

        uploadFile(mFileModel, sqlModel, false);
    }

    /**
     * The uploaded URL goes into mFileUrl and mData is rebuilt before the shared callback sends
     * it, so the payload carries the remote location.
     */
    public void uploadFile(final WaFileModel fileModel, final WaChatSqlModel sqlModel, boolean isRetry) {

        final MediaUploader.UploadCallback uploadCallback = createUploadCallback(sqlModel, isRetry);
        MediaUploader.getInstance().uploadFile(fileModel.mPath, new MediaUploader.UploadCallback() {
            @Override
            public void onProgress(double progress, String url) {
                uploadCallback.onProgress(progress, url);
            }

            @Override
            public void onSuccess(String url) {
                fileModel.mFileUrl = url;
                sqlModel.mData = fileModel.toString();
                uploadCallback.onSuccess(url);
            }

            @Override
            public void onFailure() {
                uploadCallback.onFailure();
            }
        });
    }

    /**
     * On success the URL is set on the image model held in mDataModel; a different model class
     * there makes the cast throw. Resends pass the loader's sqlModel, so the same message row is
     * updated.
     */
    public void uploadImage(final String path, final WaChatSqlModel sqlModel, boolean isRetry) {

        final MediaUploader.UploadCallback uploadCallback = createUploadCallback(sqlModel, isRetry);
        MediaUploader.getInstance().uploadImageWithProgress(path, new MediaUploader.UploadCallback() {
            @Override
            public void onProgress(double progress, String url) {
                uploadCallback.onProgress( progress, url);
            }

            @Override
            public void onSuccess(String url) {
                WaSingleImageModel imageModel = (WaSingleImageModel) sqlModel.mDataModel;
                imageModel.mUrl = url;
                sqlModel.mData = imageModel.toString();
                uploadCallback.onSuccess(url);
            }

            @Override
            public void onFailure() {
                uploadCallback.onFailure();
            }
        });
    }

    /**
     * Uploads the video and its thumbnail together; success stores the video key as source and the
     * thumbnail key as the image URL, then sends.
     */
    public void uploadVideo(final WaVideoModel videoModel, final WaChatSqlModel sqlModel, boolean isRetry) {

        final MediaUploader.UploadCallback uploadCallback = createUploadCallback(sqlModel, isRetry);
        MediaUploader.getInstance().uploadVideo(videoModel.mPath, videoModel.mSingleImageModel.mPath, new QiniuUploadCallback() {
            @Override
            public void onSuccess(String mVideoKey, String mThumbKey) {
                videoModel.mSource = mVideoKey;
                videoModel.mSingleImageModel.mUrl = mThumbKey;
                sqlModel.mData = videoModel.toString();
                uploadCallback.onSuccess(mVideoKey);
            }

            @Override
            public void onProgress(double percent) {
                // Progress arrives as a fraction: 0.42 becomes 42.0, and 1.003 becomes 100.3,
                // capped to 100.
                double temp = percent * 100;
                uploadCallback.onProgress(Math.min(100, temp), videoModel.mPath);
            }

            @Override
            public void onFailure() {
                uploadCallback.onFailure();
            }
        });
    }


    /**
     * Sets progress to 0 as soon as it is created. Progress is cast to int, so 42.9 shows as 42;
     * success sets 100, calls update on the model, then sends through saveMessage; failure records
     * -1.
     */
    public MediaUploader.UploadCallback createUploadCallback(final WaChatSqlModel sqlModel, final boolean isRetry) {

        sqlModel.getStateUpdater().onUploadProgress(0);
        return new MediaUploader.UploadCallback() {
            @Override
            public void onProgress(double progress, String url) {
                sqlModel.getStateUpdater().onUploadProgress((int) progress);
            }

            @Override
            public void onSuccess(String url) {
                sqlModel.getStateUpdater().onUploadProgress(100);
                sqlModel.update();
                saveMessage(sqlModel, isRetry);
            }

            @Override
            public void onFailure() {
                sqlModel.getStateUpdater().onUploadProgress(-1);
            }
        };
    }

    /**
     * Wraps mData as {"data": ...} and passes isRetry on, so first sends and resends go through
     * the same call.
     */
    private void saveMessage(WaChatSqlModel sqlModel, boolean isRetry) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("data", sqlModel.mData);

            ChatMessageUtil.sendRoomMessage(talkModel.mRoomId, talkModel.getOtherUserId(), jsonObject.toString(), sqlModel, isRetry);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void sendRedPacket(TransactionRecord record, WaTalkModel mTalkModel) {

        // The send views fill the record as: title the amount text, id the greeting, status the
        // packet id, count the sender uid, type the receiver uid, date the packet type.
        WaRedPacketModel packetModel = new WaRedPacketModel();
        packetModel.mType = record.date;

        packetModel.mContent = record.id;
        // A title that is not a number makes Float.parseFloat throw before anything is sent.
        packetModel.mTotalMoney = Float.parseFloat(record.title);
        packetModel.mReceiveUid = record.type;
        packetModel.mSenderUid = record.count;
        packetModel.mPacketId = record.status;

        WaChatSqlModel chatSqlModel = new WaChatSqlModel();
        chatSqlModel.mType = "red_packet";
        chatSqlModel.mData = packetModel.toString();
        chatSqlModel.mRoom = mTalkModel.mRoomId;
        chatSqlModel.mSummary = packetModel.getSummary();
        chatSqlModel.mFrom = "userbot_" + AppConfig.getUid();

        try {
            JSONObject jsonObject = new JSONObject();
            // The server gets toPostBody, while mData stored above comes from toString.
            jsonObject.put("data", packetModel.toPostBody());

            ChatMessageUtil.sendRoomMessage(mTalkModel.mRoomId, mTalkModel.getOtherUserId(), jsonObject.toString(), chatSqlModel, false);
            mTalkModel.getProvider().addMessage(chatSqlModel);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void sendTokenPacket(TransactionRecord record, WaTalkModel mTalkModel) {

        WaTokenPacketModel packetModel = new WaTokenPacketModel();
        packetModel.mContent = record.id;
        // Integer.parseInt accepts "10" but throws on "10.5" or an empty title, before anything is
        // sent.
        packetModel.mTotalCoin = Integer.parseInt(record.title);
        packetModel.mReceiveUid = record.type;
        packetModel.mSenderUid = record.count;
        packetModel.mPacketId = record.status;
        packetModel.mType = record.date;

        WaChatSqlModel chatSqlModel = new WaChatSqlModel();
        chatSqlModel.mType = "token_packet";
        chatSqlModel.mData = packetModel.toString();
        chatSqlModel.mRoom = mTalkModel.mRoomId;
        chatSqlModel.mSummary = packetModel.getSummary();
        chatSqlModel.mFrom = "userbot_" + AppConfig.getUid();

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("data", packetModel.toPostBody());

            ChatMessageUtil.sendRoomMessage(mTalkModel.mRoomId, mTalkModel.getOtherUserId(), jsonObject.toString(), chatSqlModel, false);
            mTalkModel.getProvider().addMessage(chatSqlModel);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The view is detached from any former parent first, since a view can have one parent; several
     * views can pile up until hidePanel removes them all.
     */
    public void showPanel(View view) {
        overlayContainer.setVisibility(VISIBLE);
        ViewUtils.removeFromParent(view);
        overlayContainer.addView(view);
    }

    public void hidePanel() {
        overlayContainer.setVisibility(GONE);
        overlayContainer.removeAllViews();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clears the background image when the view leaves the window.
        ImageLoadUtil.clearImage(backgroundImage);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);

        // A height spec of 0 is UNSPECIFIED, so the title bar and strip take their own height.
        titleBar.measure(widthMeasureSpec, 0);
        groupFunctionView.measure(widthMeasureSpec, 0);

        ViewUtils.measureExactly(floatingIcon, ViewUtils.dpToPx(20), ViewUtils.dpToPx(20));
        ViewUtils.measureExactly(inputPanel, w, ViewUtils.dpToPx(50));

        int statusHeight = titleBar.getMeasuredHeight();

        if(groupFunctionView.getVisibility() == VISIBLE) {
            statusHeight += groupFunctionView.getMeasuredHeight();
        }


        // Example: h 1920, title 144, strip hidden, bar 150 gives 1626; when the keyboard shrinks
        // h to 1100 the space is 806, but 1626 is kept.
        maxListHeight= Math.max(this.maxListHeight, h - statusHeight - inputPanel.getMeasuredHeight());
        swipeRefresh.setMaxListHeight(this.maxListHeight);
        swipeRefresh.measure(
                MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(maxListHeight, MeasureSpec.EXACTLY));


        ViewUtils.measureExactly(backgroundImage, w, maxListHeight);

        // The panel container takes the keyboard height reported by the watcher.
        ViewUtils.measureExactly(panelContainer, w, keyboardWatcher.getKeyboardHeight());

        ViewUtils.measureExactly(overlayContainer, w, h);

        lastHeight = Math.max(h, lastHeight);

        setMeasuredDimension(w, h);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The watcher is updated first so isKeyboardShown below reflects the new size; a shown
        // keyboard resets the panel state, otherwise the state is hidden.
        keyboardWatcher.onSizeChanged(w,h,oldw,oldh);

        if (keyboardWatcher.isKeyboardShown()) {
            panelState.reset();
        } else {
            panelState.hide();
        }
        updateScroll();

    }

    private void updateScroll() {
        scrollToBottomIfAtEnd(false);
    }


    /**
     * Scrolls only when the keyboard is up, a panel is open (state 2), or force is set; the size
     * is read when the task runs 200 ms later, so rows added meanwhile are included.
     */
    private void scrollToBottomIfAtEnd(boolean force) {

        if (keyboardWatcher.isKeyboardShown() || panelState.getStateIndex() == 2 || force) {
            AppUiManager.getInstance().postTaskDelayed(new UiActionCallback() {
                @Override
                public void execute() {
                    chatList.scrollToPosition(chatAdapter.size() - 1);
                }
            }, 200);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        ViewUtils.layoutAt(titleBar, 0, 0);
        ViewUtils.layoutAt(groupFunctionView, 0, titleBar.getBottom());

        ViewUtils.layoutAt(floatingIcon, ViewUtils.dpToPx(5), ViewUtils.dpToPx(5));
        int id = panelState.getStateIndex();

        // Place the input bar above the keyboard or the open panel
        if (keyboardWatcher.isKeyboardShown()) {
            ViewUtils.layoutAt(inputPanel, 0, lastHeight - keyboardWatcher.getKeyboardHeight() - inputPanel.getMeasuredHeight());
        } else {
            // States -1 and 0 put the bar at the bottom, state 1 above the keyboard height, state
            // 2 above the panel container; with height 1920, bar 150 and panel 800, state 2 puts
            // its top at 970.
            switch (id) {
                case -1:
                case 0:
                    ViewUtils.layoutAt(inputPanel, 0, getMeasuredHeight() - inputPanel.getMeasuredHeight());
                    break;
                case 1:
                    ViewUtils.layoutAt(inputPanel, 0, lastHeight - keyboardWatcher.getKeyboardHeight() - inputPanel.getMeasuredHeight());
                    break;
                case 2:
                    ViewUtils.layoutAt(inputPanel, 0, getMeasuredHeight() - inputPanel.getMeasuredHeight() - panelContainer.getMeasuredHeight());
                    break;
            }
        }

        // Example: maxListHeight 1626 and keyboard 800 give 826 while the keyboard or a panel is
        // open.
        int cH= this.maxListHeight;
        if(panelState.getStateIndex() == 2 ||
                keyboardWatcher.isKeyboardShown() ||
                panelState.getStateIndex() == 1) {
            cH -= keyboardWatcher.getKeyboardHeight();
        }


        // The list keeps its measured height and is moved so its bottom meets the bar's top;
        // setLeftHeight gets cH, the part left once the keyboard height is taken off.
        ViewUtils.layoutAt(swipeRefresh, 0, inputPanel.getTop() - swipeRefresh.getMeasuredHeight());
        swipeRefresh.setLeftHeight(cH);
        ViewUtils.layoutAt(backgroundImage, 0, inputPanel.getTop() - backgroundImage.getMeasuredHeight());
        // The panel container hangs directly under the bar, in the space the keyboard would take.
        ViewUtils.layoutAt(panelContainer, 0, inputPanel.getBottom());

        ViewUtils.layoutAt(overlayContainer, 0, 0);

    }

    @Override
    public void insertItem(Object obj) {
        this.onMessageRemoved((WaChatSqlModel)obj);
    }

    @Override
    public void removeItem(Object obj) {
        this.appendMessage((WaChatSqlModel)obj);
    }

    /**
     * The adapter is cleared first, so a null or empty list leaves no rows; otherwise rows are
     * rebuilt, grouped and scrolled to the end without delay.
     */
    @Override
    public void setItems(ArrayList items) {
        ArrayList<DataHolder> datas = new ArrayList<>();
        chatAdapter.clear();
        if (items == null || items.isEmpty()) {
            return;
        }

        for (WaChatSqlModel model : (ArrayList<WaChatSqlModel>)items) {
            DataHolder dataModel = ChatMessageUtil.createDataModel(model);
            if (dataModel != null) datas.add(dataModel);
        }
        datas = messageMerger.groupByTime(datas, false);
        chatAdapter.addAll(datas);
        chatList.scrollToPosition(chatAdapter.size() - 1);
    }

    @Override
    public boolean isEmpty() {
        return isAttachedToWindow();
    }

    /**
     * The row is built on the calling thread while the adapter is changed in a posted task.
     * isBottom is sampled before the add, so the view follows a new message only when it was
     * already at the bottom.
     */
    public void appendMessage(final WaChatSqlModel sqlModel) {

        final DataHolder dataModel = ChatMessageUtil.createDataModel(sqlModel);
        AppUiManager.getInstance().postTask(new UiActionCallback() {
            @Override
            public void execute() {
                boolean isBottom = !chatList.canScrollVertically(1);

                // checkTimeDivider sees the row before it is added to the adapter.
                messageMerger.checkTimeDivider(dataModel);
                chatAdapter.add(dataModel);

                if (isBottom) {
                    scrollToBottomIfAtEnd(true);
                }

            }
        });

    }

    public void onMessageRemoved(WaChatSqlModel model) {

        // A changed message (a recall) is drawn again as a reload draws it; a type with no view,
        // such as "withdrew", loses its row.
        final DataHolder dataModel = ChatMessageUtil.createDataModel(model);
        AppUiManager.getInstance().postTask(new UiActionCallback() {
            @Override
            public void execute() {
                for (int i = 0; i < chatAdapter.size(); i++) {
                    // Rows are matched by identity with ==, so only the same model object is
                    // replaced; the first match ends the search, and a model with no row changes
                    // nothing.
                    if (((DataHolder) chatAdapter.get(i)).sqlModel == model) {
                        chatAdapter.remove(i);
                        if (dataModel != null) chatAdapter.add(i, dataModel);
                        return;
                    }
                }
            }
        });
    }
}
