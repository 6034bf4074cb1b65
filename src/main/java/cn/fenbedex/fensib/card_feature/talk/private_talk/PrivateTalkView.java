/*
 * A full-screen chat screen for one talk room, laid out by hand inside a FrameLayout. Most of its
 * behavior branches on talkModel.mType: type 3 is a one-to-one room, with friend status, a score
 * in the header and a per-user menu, and type 5 is a group room, with joined and full states and a
 * group menu. Messages reach the list through the RoomCollection callbacks setItems, insertItem
 * and removeItem, which the talk model's provider calls; older history is paged from the server
 * through loadHistory and requestHistoryPage, or through queryHistory when that fails. Outgoing
 * text, images and audio go through ChatManager.sendChatMessage and are also added to the
 * provider; group sends wait on checkJoined first. Attaching registers listeners and calls
 * refreshData, and detaching unregisters them, recycles bitmaps and sets isDetached, which delayed
 * work checks before it touches views.
 */
package cn.fenbedex.fensib.card_feature.talk.private_talk;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ActionCallback;
import cn.fenbedex.corelib.core.ExceptionCallback;
import cn.fenbedex.corelib.core.Logger;
import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.corelib.core.PairResultCallback;
import cn.fenbedex.corelib.core.utils.DateUtils;
import cn.fenbedex.corelib.core.utils.StringHelper;
import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.AppDirs;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.corelib.core.utils.HashUtils;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.WaPictureSelectActivity;
import cn.fenbedex.fensib.card_feature.talk.common_response.WaCommonResponsePickView;
import cn.fenbedex.fensib.chat.ChatEventListener;
import cn.fenbedex.fensib.chat.ChatTimeDividers;
import cn.fenbedex.fensib.chat.bar.ChatInputBar;
import cn.fenbedex.fensib.chat.bar.VoiceOverlayView;
import cn.fenbedex.fensib.chat.group.GroupInfoEditView;
import cn.fenbedex.fensib.chat.group.GroupRoomInfo;
import cn.fenbedex.fensib.chat.list.ChatImageView;
import cn.fenbedex.fensib.chat.list.ChatListItem;
import cn.fenbedex.fensib.chat.list.ChatListItemBase;
import cn.fenbedex.fensib.chat.list.UnreadBadgeView;
import cn.fenbedex.fensib.chat.list.WaLabChatListView;
import cn.fenbedex.fensib.chat.list.WaUserInfoModel;
import cn.fenbedex.fensib.common.ChatItem;
import cn.fenbedex.fensib.common.WaLabChatModel;
import cn.fenbedex.fensib.common.base_model.FeedEntry;
import cn.fenbedex.fensib.common.base_model.FireworksItem;
import cn.fenbedex.fensib.common.base_model.ImageResult;
import cn.fenbedex.fensib.common.base_model.WaChatStateModel;
import cn.fenbedex.fensib.common.room.chat.ChatManager;
import cn.fenbedex.fensib.common.room.chat.RoomCollection;
import cn.fenbedex.fensib.common.room.chat.TalkMessageProvider;
import cn.fenbedex.fensib.common.room.chat.ChatRoomManager;
import cn.fenbedex.fensib.common.room.chat.WaTalkModel;
import cn.fenbedex.fensib.framework.media.AudioMedia;
import cn.fenbedex.fensib.framework.yang.json.JsonReflector;
import cn.fenbedex.fensib.framework.yang.recycleview.WaPullRecycleView;
import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleAdapter;
import cn.fenbedex.fensib.home.user.fansgroup.FansGroupManager;
import cn.fenbedex.fensib.home.user.profile.ProfileApi;
import cn.fenbedex.fensib.lab.chat.AudioView;
import cn.fenbedex.fensib.widget.ActionSheetView;
import cn.fenbedex.fensib.widget.SheetDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BackPressHandler;
import unnamed.Callbacks;
import unnamed.ClickGuard;
import unnamed.CompressCallback;
import unnamed.DiskCacheStrategy;
import unnamed.Event;
import unnamed.MainThreadEventBus;
import unnamed.EventListener;
import unnamed.EventTracker;
import unnamed.HttpClient;
import unnamed.IconButton;
import unnamed.ImageCompressor;
import unnamed.ImageLoadListener;
import unnamed.ImageLoadUtil;
import unnamed.ImageRequestOptions;
import unnamed.ImageRouter;
import unnamed.ImageTarget;
import unnamed.InputDialog;
import unnamed.LabMessageParser;
import unnamed.LoadError;
import unnamed.Analytics;
import unnamed.MediaUploader;
import unnamed.MessageListener;
import unnamed.SpManager;
import unnamed.StringUtils;
import unnamed.TitleBarView;
import unnamed.UserManager;
import unnamed.ViewClickListener;
import unnamed.ViewUtils;

/**
 * Implements RoomCollection so the talk model's provider can push rows into this view, and
 * EventListener so picture-picker results arrive through MainThreadEventBus. It also implements
 * the UserManager callback interfaces, which are added on attach and removed on detach. Every
 * child view is created in the constructor and positioned by this class's own onMeasure and
 * onLayout, so a new child must be handled in both.
 */
public class PrivateTalkView extends FrameLayout implements RoomCollection, EventListener, Callbacks.EmptyListener, Callbacks.BooleanCallback {
    /**
     * scrollStep is the pixel distance scrollAnimator scrolls per frame, 6dp converted in the
     * constructor.
     */
    private int scrollStep, horizontalMargin, smallMargin, tinyMargin;
    /**
     * 80dp in pixels; onSizeChanged treats a height drop larger than this as the soft keyboard
     * opening.
     */
    private final int keyboardThreshold;
    private WaLabChatListView chatListView;
    private ImageView backgroundImage;
    private HeaderBar titleBar;
    private NotFriendBar notFriendBar;
    /**
     * Shown only for a group room the user has not joined whose mSize has reached the capacity
     * (see refreshData); joinPrompt is shown in the other not-joined case.
     */
    private EmptyRoomHint fullRoomBanner;
    private InviteJoinView joinPrompt;
    /**
     * Badge near the bottom right of the list; updateNewMessageHint sets its number, and tapping
     * it jumps to the newest message.
     */
    private UnreadBadgeView newMessageHint;
    /**
     * Taken from chatListView in the constructor; the cast assumes the list view uses a
     * LinearLayoutManager.
     */
    private final LinearLayoutManager layoutManager;
    private ChatInputBar chatBar;
    private ChatRoomProvider chatProvider;
    private ChatCallback callback;
    private AudioView audioView;
    private View chatBgMask;
    /**
     * Shared configuration handed to every list row. Its key holds the remark name, and its
     * onEvent receives row actions such as resends and re-uploads.
     */
    private ChatListItemBase listConfig;
    private WaPullRecycleView pullRecycleView;
    private WaRecycleAdapter<ChatListItem, ?> adapter;

    /**
     * Drives the smooth nudge toward the bottom after scrollToLatest; any touch-down cancels it
     * through dispatchTouchEvent.
     */
    private ValueAnimator scrollAnimator;
    /**
     * Creation time of the oldest message loaded so far. 0 means not yet seeded: loadHistory and
     * queryHistory then take it from the provider's first item, or from the current time when the
     * provider is empty, and lower it as pages arrive.
     */
    private long oldestMessageTime = 0;
    /**
     * Lets the first onScrolled call count as being at the bottom even when the last row is not
     * fully visible. It is consumed only when a last visible view exists.
     */
    private boolean firstScroll = true;

    /**
     * Set by onSizeChanged. While true, the bottom check in onScrolled ignores whether the list
     * can still scroll down.
     */
    private boolean keyboardShown = false;

    /** Read by the message provider as "the talk is on screen": true while attached. */
    @Override
    public boolean isEmpty() {
        return !isDetached;
    }

    /**
     * Called through RoomCollection. It casts data to WaLabChatModel, so any other type throws
     * ClassCastException, and hands it to updateMessage, which redraws the row that holds that
     * same model instance.
     */
    public void insertItem(Object data) {
        updateMessage((WaLabChatModel) data);
    }

    /**
     * Called through RoomCollection. It casts data to WaLabChatModel and passes it to addMessage,
     * which appends a new row and auto-scrolls when the list is at the bottom.
     */
    public void removeItem(Object data) {
        addMessage((WaLabChatModel) data);
    }

    /**
     * A 44dp strip placed just under the title bar, with a hint on the left and an add-friend
     * button on the right. It starts hidden and becomes visible only when the friend-status fetch
     * in the constructor returns 0 for a type 3 room.
     */
    class NotFriendBar extends ViewGroup {
        private TextView addFriendButton;
        private TextView hintText;

        public NotFriendBar(Context context) {
            super(context);

            // Translucent black, with an alpha of 0x33 (about 20 percent), so the chat background
            // shows through.
            this.setBackgroundColor(0x33000000);

            hintText = new TextView(this.getContext());
            hintText.setTextColor(Color.WHITE);
            hintText.setTextSize(14);
            hintText.setGravity(Gravity.CENTER_VERTICAL);
            hintText.setText("TA还不是你的好友哦～");
            this.addView(hintText);

            addFriendButton = new TextView(getContext());
            addFriendButton.setText("加好友");
            addFriendButton.setTextSize(12);
            addFriendButton.setGravity(Gravity.CENTER);
            addFriendButton.setTextColor(Color.WHITE);
            addFriendButton.setOnClickListener(new OnClickListener(){
                @Override
                public void onClick(View v) {
                    // Without a ready account the tap opens the account page, and no request is
                    // sent.
                    if (!UserManager.getInstance().isAccountReady()){
                        UserManager.getInstance().openAccountPage();
                        return;
                    }

                    // A null error string means the request went through; the bar then hides
                    // itself and stays hidden for this view's life. Any other string is shown as
                    // the toast text.
                    ProfileApi.sendFriendRequest(otherUserId, new ValueResultCallback<String>() {
                        @Override
                        public void onResult(String error) {
                            if (error == null){
                                AppUiManager.getInstance().showSuccessToast("请求发送成功");
                                NotFriendBar.this.setVisibility(GONE);
                            }else {
                                AppUiManager.getInstance().showStatusToast(error);
                            }
                        }
                    });
                }
            });
            this.addView(addFriendButton);

            GradientDrawable background = new GradientDrawable();
            background.setCornerRadius(ViewUtils.dpToPxRounded(12));
            background.setColors(new int[]{0xFF18A5FF, 0xFF117BFD});
            background.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);

            addFriendButton.setBackground(background);
        }

        /**
         * The height is fixed at 44dp whatever the parent asks. The hint text takes the full width
         * and the button is fixed at 64 by 24dp, so the two overlap at the right edge, where the
         * button draws on top because it was added last.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = ViewUtils.dpToPxRounded(44);
            ViewUtils.measureExactly(hintText, width, height);
            ViewUtils.measureExactly(addFriendButton, ViewUtils.dpToPxRounded(64), ViewUtils.dpToPxRounded(24));
            setMeasuredDimension(width, height);
        }

        /**
         * The hint is inset 16dp from the left, and the button sits 16dp from the right edge,
         * centered vertically; with a 44dp bar and a 24dp button its top is 10dp.
         */
        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            ViewUtils.layoutAt(hintText, ViewUtils.dpToPxRounded(16), 0);
            ViewUtils.layoutAt(addFriendButton,
                    getMeasuredWidth() - addFriendButton.getMeasuredWidth() - ViewUtils.dpToPxRounded(16),
                    (getMeasuredHeight() - addFriendButton.getMeasuredHeight()) / 2);
        }
    }

    /**
     * A vertical card with a large title over a smaller subtitle, on a rounded translucent black
     * background. It is used as the full-room banner and inside InviteJoinView.
     */
    class EmptyRoomHint extends LinearLayout {
        private TextView subtitleText;

        private TextView titleText;

        public EmptyRoomHint(@NonNull Context context, String title, String subtitle) {
            super(context);
            this.setOrientation(LinearLayout.VERTICAL);
            this.setGravity(Gravity.CENTER_HORIZONTAL);

            titleText = new TextView(this.getContext());
            titleText.setTextColor(Color.WHITE);
            titleText.setTextSize(18);
            titleText.setText(title);

            LayoutParams tParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            tParams.gravity = Gravity.CENTER_HORIZONTAL;
            this.addView(titleText, tParams);

            subtitleText = new TextView(this.getContext());
            subtitleText.setTextColor(Color.WHITE);
            subtitleText.setTextSize(12);
            subtitleText.setText(subtitle);

            LayoutParams sParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            sParams.gravity = Gravity.CENTER_HORIZONTAL;
            sParams.topMargin = ViewUtils.dpToPxRounded(6);
            this.addView(subtitleText, sParams);

            this.setPadding(0, ViewUtils.dpToPxRounded(8), 0, ViewUtils.dpToPxRounded(8));

            GradientDrawable background = new GradientDrawable();
            // Alpha 0x59, about 35 percent black.
            background.setColor(0x59000000);
            background.setCornerRadius(ViewUtils.dpToPxRounded(8));

            this.setBackground(background);
        }
    }

    /**
     * The invite shown in a group room the user has not joined and that still has space: a
     * 188dp-wide hint card with a join button 32dp below it.
     */
    class InviteJoinView extends LinearLayout {
        TextView joinButton;

        EmptyRoomHint inviteHint;

        public InviteJoinView(Context context) {
            super(context);
            this.setOrientation(VERTICAL);
            this.setGravity(Gravity.CENTER_HORIZONTAL);

            inviteHint = new EmptyRoomHint(getContext(), "和大家打个招呼吧", "加入此聊天室和大家一起聊天");
            this.addView(inviteHint, new ViewGroup.LayoutParams(ViewUtils.dpToPxRounded(188), ViewGroup.LayoutParams.WRAP_CONTENT));

            joinButton = new TextView(this.getContext());
            joinButton.setBackgroundResource(R.drawable.bg_private_talk_join_button);
            joinButton.setTextSize(16);
            joinButton.setTextColor(Color.WHITE);
            joinButton.setText("加入");
            joinButton.setGravity(Gravity.CENTER);

            LayoutParams bp = new LayoutParams(ViewUtils.dpToPxRounded(96), ViewUtils.dpToPxRounded(38));
            bp.topMargin = ViewUtils.dpToPxRounded(32);
            bp.gravity = Gravity.CENTER_HORIZONTAL;
            this.addView(joinButton, bp);

            joinButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The join request starts before the analytics event is tracked; the view does
                    // not wait for either.
                    joinRoom();
                    Analytics.getInstance().track(getContext(), "mine_join_click");
                }
            });

        }

        /**
         * Sends the join request for the current user and room. On success the model is patched in
         * place rather than fetched again: the user is added to mMembers, mJoined is set, mSize
         * goes up by one and refreshData re-evaluates the screen. A network error or a null
         * response is dropped without any message.
         */
        private void joinRoom(){
            HttpClient.get("https://api.chat.example/arena/room/expert/join?uid=" + AppConfig.getUserId() + "&room=" + talkModel.mRoomId, new HttpClient.HttpCallback() {
                @Override
                public void done(Exception e, String response) {
                    if (e != null || response == null) {
                        return;
                    }

                    try {
                        JSONObject data = new JSONObject(response);
                        // optInt returns 0 when err_no is absent, so a response without that field
                        // is handled as a success.
                        if (data.optInt("err_no") == 0) {
                            talkModel.mJoined = true;
                            // mMembers is a JSON array of user ids. The own id is appended only
                            // when it is missing, so a repeated join does not add it twice, and
                            // changeModel runs only when the array changed.
                            JSONArray members = new JSONArray(talkModel.mMembers);
                            boolean hasElement = false;
                            for (int i = 0; i < members.length(); i++) {
                                int uid = members.getInt(i);
                                if (uid == AppConfig.getUserId()) {
                                    hasElement = true;
                                }
                            }

                            if (!hasElement) {
                                members.put(AppConfig.getUserId());
                                talkModel.mMembers = members.toString();
                                talkModel.changeModel();
                            }

                            // mSize is incremented even when the own id was already in mMembers.
                            // refreshData then sees mJoined as true, shows the list and the input
                            // bar, and loads messages.
                            talkModel.mSize = talkModel.mSize + 1;
                            refreshData();

                            // When the model carries a GroupRoomInfo, it gets the same update:
                            // joined, one more member, and an entry built from the own id and
                            // avatar. notifyChanged then lets its observers redraw.
                            if (talkModel.mExtraModel != null && talkModel.mExtraModel instanceof GroupRoomInfo) {
                                GroupRoomInfo extraModel = (GroupRoomInfo) talkModel.mExtraModel;
                                extraModel.setJoined(true);
                                extraModel.setMemberCount(extraModel.getMemberCount() + 1);

                                WaUserInfoModel userInfo = new WaUserInfoModel();
                                userInfo.setAvatar(UserManager.getInstance().getAvatarPath());
                                userInfo.setUserId(UserManager.getInstance().getUserId());

                                extraModel.getMembers().add(userInfo);

                                extraModel.notifyChanged();
                            }
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            });
        }
    }

    //header bar
    class HeaderBar extends TitleBarView {
        /**
         * roomType decides which controls this header builds. For type 5 it creates only
         * groupButton, so unreadText and editIcon stay null; any other type creates unreadText and
         * editIcon and no groupButton. avatarView is created for every type.
         */
        private int roomType;

        private ImageView editIcon;
        private TextView groupButton;
        private IconButton avatarView;
        private TextView unreadText;

        private int iconSize;

        private ActionCallback clickListener;

        public HeaderBar(Context context, int type) {
            super(context);
            roomType = type;

            // 48dp square, used for both sides of the avatar button.
            iconSize = ViewUtils.dpToPx(48);
            avatarView = new IconButton(context);
            avatarView.setImageResource(R.drawable.ic_private_talk_avatar_default);
            addItemView(avatarView, iconSize, iconSize);

            if (type == 5) {
                groupButton = new TextView(context);
                groupButton.setTextSize(14);
                groupButton.setGravity(Gravity.CENTER);
                groupButton.setSingleLine();
                groupButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // isFastClick drops repeated taps, so one burst of taps runs the listener
                        // once.
                        if (ClickGuard.isFastClick()) return;
                        if (clickListener != null) {
                            // clickListener is set through setClickListener; the outer constructor
                            // installs one that opens the group named in mExtraData.
                            clickListener.run();
                        }
                        Analytics.getInstance().track(HeaderBar.this.getContext(), "mine_enter_the_group_click");
                    }
                });

                groupButton.setBackgroundResource(R.drawable.bg_private_talk_group_button);
                groupButton.setTextColor(ViewUtils.getColorCompat(R.color.wa_accent_orange));
                groupButton.setText("进圈");

                addItemView(groupButton, ViewUtils.dpToPx(60), ViewUtils.dpToPx(28));
            } else {
                unreadText = new TextView(getContext());
                unreadText.setTextSize(14);
                unreadText.setTextColor(Color.WHITE);
                unreadText.setGravity(Gravity.CENTER_VERTICAL);

                // Both the score text and the edit icon open the score popup and pass the current
                // text, which loadScore sets to the privity score.
                unreadText.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPopup(unreadText.getText().toString());
                    }
                });

                addItemView(unreadText, 0, ViewUtils.dpToPx(30));

                editIcon = new ImageView(getContext());
                editIcon.setImageResource(R.drawable.ic_private_talk_edit);

                editIcon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPopup(unreadText.getText().toString());
                    }
                });

                addItemView(editIcon, ViewUtils.dpToPxRounded(56), ViewUtils.dpToPxRounded(30));
            }

        }

        /**
         * Does nothing for type 5, where unreadText was never created; otherwise it shows the
         * number as text, for example 87 becomes "87".
         */
        public void setUnreadCount(int unread) {
            if (roomType == 5) return;

            unreadText.setText("" + unread);
        }

        /**
         * Used for groupButton taps; only type 5 headers have that button.
         */
        public void setClickListener(ActionCallback clickListener) {
            this.clickListener = clickListener;
        }

        /**
         * hideEditIcon and showEditIcon toggle avatarView, the button that setActionListener binds
         * to the room menu. refreshJoinState hides it while the user has not joined.
         */
        public void hideEditIcon(){
            if(avatarView != null){
                avatarView.setVisibility(GONE);
            }
        }

        public void showEditIcon(){
            if(avatarView != null){
                avatarView.setVisibility(VISIBLE);
            }
        }

        /**
         * Replaces avatarView's click handler each time it is called; refreshData calls it on
         * every refresh. onSingleClick comes from ViewClickListener, and a null listener makes
         * taps do nothing.
         */
        public void setActionListener(final ActionCallback listener){
            avatarView.setOnClickListener(new ViewClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if(listener != null){
                        listener.run();
                    }
                }
            });
        }
    }

    /**
     * A blank footer 16dp high that takes the full given width, so the last message does not sit
     * flush against the input bar.
     */
    class FooterView extends FrameLayout {
        private int footerHeight;

        public FooterView(@NonNull Context context) {
            super(context);

            footerHeight = ViewUtils.dpToPx(16);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int w = MeasureSpec.getSize(widthMeasureSpec);
            setMeasuredDimension(w, footerHeight);
        }
    }

    /**
     * Height of chatBgMask and of the background strip that setTheme copies and fades.
     */
    private final int themeHeight = ViewUtils.dpToPxRounded(15);
    /**
     * Message keys already placed in the list. filterDuplicates skips any model whose key is
     * present, and setItems clears the list before a full reload.
     */
    private List<String> messageKeys;

    //message processor
    private ChatTimeDividers messageMerger;
    /**
     * A single "new_line" row kept at the top of the list. showMessages and convertMessages reset
     * its data to the formatted time of the first item they add, and add it only when the adapter
     * does not already hold it, so it appears once.
     */
    private ChatListItem timeHeaderItem;
    private ChatListItem lastItem;
    /**
     * Set true by the delayed initial scroll in the constructor, 300ms after construction.
     */
    private boolean initialScrollDone;

    /**
     * Stays null until loadScore gets a successful response. The instance is created in the
     * network callback, and its fields are filled later on the UI thread, so until then they read
     * 0.
     */
    public ScoreInfo scoreInfo = null;
    /**
     * Set in onDetachedFromWindow and cleared in onAttachedToWindow. isEmpty reports it and
     * delayed work checks it, for example the 400ms theme task in loadBackground.
     */
    private boolean isDetached = false;
    private boolean pendingFlag = true;

    public WaTalkModel talkModel;

    private boolean unusedFlag = true;
    /**
     * Token of the newest loadHistory call. A response whose token differs was overtaken by a
     * later call and is dropped.
     */
    private long latestRequestTime = 0;

    public WaTalkModel getTalkModel() {
        return talkModel;
    }

    /**
     * 0 until findOtherUser finds a member; while it is 0 the title tap does nothing.
     */
    private int otherUserId = 0;

    /**
     * Builds every child in the order it is added, which is also the drawing order: background,
     * room banners, list, title bar, mask strip, audio view, input bar, badge and the not-friend
     * bar on top. It registers with the talk model, schedules the initial scroll, starts the
     * friend-status fetch for type 3 and loads the background. Messages are not loaded here;
     * refreshData does that once the view is attached.
     */
    public PrivateTalkView(@NonNull final Context context, final WaTalkModel model) {
        super(context);

        int unreadNum = model.mUnReadNum;

        talkModel = model;

        // Needs talkModel assigned above, because it parses talkModel.mMembers to find
        // otherUserId.
        findOtherUser();

        messageKeys = new ArrayList<>();
        messageKeys.add("");

        this.setBackgroundColor(0xFFE5E5E5);

        messageMerger = new ChatTimeDividers();
        FeedEntry lineEntry = new FeedEntry();
        lineEntry.type = "new_line";
        // The time header row starts with an empty "new_line" entry; its text is set whenever
        // messages are shown.
        timeHeaderItem = new ChatListItem(lineEntry);

        scrollStep = ViewUtils.dpToPx(6);
        horizontalMargin = ViewUtils.dpToPx(32);
        smallMargin = ViewUtils.dpToPx(16);
        tinyMargin = ViewUtils.dpToPx(4);
        keyboardThreshold = ViewUtils.dpToPx(80);

        // selectedItems must exist before listConfig and the scroll listener can touch it.
        selectedItems = new ArrayList<>();
        backgroundImage = new ImageView(getContext());
        backgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        this.addView(backgroundImage);

        fullRoomBanner = new EmptyRoomHint(getContext(), "聊天室人数已满", "上限200人，无法加入该聊天室");
        this.addView(fullRoomBanner);

        joinPrompt = new InviteJoinView(getContext());
        this.addView(joinPrompt);

        // Handles actions raised by list rows. Event 6 removes the row from the pending list
        // behind the new-message badge. Event 15 sends the row's model data again as a chat
        // message with the retry flag set. Event 14 uploads the row's image again from its local
        // source, also as a retry. Events 15 and 14 ignore data that is not a WaLabChatModel.
        listConfig = new ChatListItemBase() {
            @Override
            public void onEvent(int type, Object data) {
                switch (type) {
                    case 6:
                        selectedItems.remove(data);
                        break;
                    case 7:
                        if (data == lastItem && initialScrollDone) {

                        }
                        break;
                    case 15: {
                        if (!(data instanceof WaLabChatModel)) {
                            break;
                        }
                        WaLabChatModel chatModel = (WaLabChatModel) data;
                        JSONObject payload = new JSONObject();
                        try {
                            payload.put("data", chatModel.mData);
                            ChatManager.sendChatMessage(talkModel.mRoomId, talkModel.getOtherUserId(), payload.toString(), chatModel, true);
                        } catch (JSONException ignored) {
                        }
                    }
                    break;
                    case 14: {
                        if (!(data instanceof WaLabChatModel)) {
                            break;
                        }
                        WaLabChatModel chatModel = (WaLabChatModel) data;
                        ImageResult imageResult = new ImageResult(chatModel.mData);
                        uploadImage(imageResult.getNativeSrc(), chatModel, true);
                    }
                    break;
                    default:
                        break;
                }
            }
        };

        listConfig.locked = true;
        // The remark name travels with the row configuration; setRemark updates it, then refreshes
        // every row.
        listConfig.key = model.mRemarkName;

        // Rooms whose id starts with "private_" get sticky rows; all other rooms do not.
        if (model.mRoomId.startsWith("private_")) {
            listConfig.sticky = true;
        } else {
            listConfig.sticky = false;
        }

        chatListView = new WaLabChatListView(context, listConfig);

        pullRecycleView = new WaPullRecycleView(context, chatListView);

        // Pull-to-refresh loads an older page with isRefresh false: a non-empty page is prepended
        // through appendMessages, and an empty one shows the no-more-messages toast.
        pullRecycleView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadMore(false);
            }
        });

        FooterView footer = new FooterView(context);
        chatListView.setFooterView(footer);

        layoutManager = (LinearLayoutManager) chatListView.getLayoutManager();

        chatListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            // Recomputes isAtBottom on every scroll. It is true when the last visible row's bottom
            // is at or above the list's bottom and the list cannot scroll further down, or the
            // keyboard is up. The first call with a visible row forces true once. Without a
            // visible last row it stays false. The badge is then reset, or updated from
            // selectedItems.
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int lastPosition = layoutManager.findLastVisibleItemPosition();
                View lastView = layoutManager.findViewByPosition(lastPosition);
                isAtBottom = false;

                if (lastView != null) {
                    //判断最后一个view是否完全显示出来
                    if (lastView.getBottom() - recyclerView.getBottom() <= 0
                            && (!recyclerView.canScrollVertically(1) || keyboardShown)) {
                        isAtBottom = true;
                    } else if (firstScroll) {
                        isAtBottom = true;
                        firstScroll = false;
                    }
                }
                // With nothing pending, the badge number is forced to 0 on every scroll.
                if (selectedItems.isEmpty()) {
                    newMessageHint.setNum(0);
                    return;
                }
                updateNewMessageHint();
            }
        });

        // Avatar keys look like "userbot_<uid>": substring(8) drops the 8-character prefix, so
        // "userbot_42" opens the page of user 42. Other keys are ignored, and a non-numeric tail
        // throws NumberFormatException.
        chatListView.setOnAvatarClickListener(new ValueResultCallback<String>() {
            @Override
            public void onResult(String key) {
                if (StringHelper.isEmpty(key)) {
                    return;
                }
                if (key.startsWith("userbot_")) {
                    int uid = Integer.parseInt(key.substring(8));
                    ProfileApi.openFansGroup(context, uid);
                }
            }
        });

        adapter = chatListView.getAdapter();

        this.addView(pullRecycleView);

        // A type 3 title shows the remark name when one is set, or else the room name. Every other
        // type shows the name followed by the member count in full-width brackets.
        titleBar = new HeaderBar(context, model.mType);
        if (model.mType == 3) {
            if (StringUtils.isEmpty(model.mRemarkName)) {
                titleBar.setTitle(model.mName);
            } else {
                titleBar.setTitle(model.mRemarkName);
            }
            // The tap is ignored until findOtherUser has found a member id.
            titleBar.getTitleView().setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(otherUserId != 0)
                    ProfileApi.openFansGroup(context, otherUserId);
                }
            });
        } else {
            titleBar.setTitle(model.mName + "（" + model.mSize + "）");
        }

        // Runs when groupButton is tapped, so in practice only for type 5. It reads the "group"
        // key from mExtraData and asks FansGroupManager to enter that group. An empty mExtraData
        // does nothing, and parse errors are caught and logged.
        titleBar.setClickListener(new ActionCallback() {
            @Override
            public void execute() {
                if (model.mType == 3) {
                    return;
                }

                try {
                    if (model.mType == 5) {
                        if (StringUtils.isEmpty(model.mExtraData)) {
                            return;
                        }
                        JSONObject data = new JSONObject(model.mExtraData);

                        String group = data.optString("group");
                        if (group == null) {
                            return;
                        }

                        FansGroupManager.getInstance().enterGroupByKey(getContext(), group);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log("dev_k:" + e.getLocalizedMessage());
                }

            }
        });

        this.addView(titleBar);

        // The 15dp strip under the title bar; setTheme later gives it a faded copy of the
        // background, and onSizeChanged hides it while the keyboard is up.
        chatBgMask = new View(getContext());
        this.addView(chatBgMask);

        audioView = new AudioView(getContext());
        audioView.setVisibility(GONE);
        this.addView(audioView);

        // This view serves as the voice overlay container and as the sender source; typed text
        // goes to the static sendText with this view's talk model.
        chatBar = new ChatInputBar(context, 3);
        chatBar.setVoiceContainer(this);
        chatBar.setFrom(this);
        chatBar.setChatBarInterface(new ChatEventListener() {
            @Override
            public void onSend(ChatItem chatItem) {
                sendText(chatItem.content, talkModel);
            }

            @Override
            public boolean interceptSend() {
                return false;
            }
        });
        chatBar.setOnTextChangedListener(new ChatInputBar.OnInputTextChangedListener() {
            @Override
            public void onInputTextChanged(CharSequence text) {
            }
        });

        // Opens the picture picker through startActivityForResult, which requires the context to
        // be an Activity. Picked images come back as an Event through onEvent.
        chatBar.setOnChatBarOperationListener(new ChatInputBar.OnChatBarOperationListener() {
            @Override
            public void onUpImageClick() {
                Intent intent = new Intent(getContext(), WaPictureSelectActivity.class);
                intent.putExtra("type", WaPictureSelectActivity.TYPE_LAB_IMAGE);
                ((Activity) getContext()).startActivityForResult(intent, WaPictureSelectActivity.TYPE_LAB_IMAGE);
            }
        });

        // The path goes through sendImage, which sends it as the image source without uploading it
        // first.
        chatBar.setOnSendImageListener(new ResultCallback<String>() {
            @Override
            public void onResult(Exception e, String path) {
                Logger.log("dev_k: in private room, send image:" + path);
                sendImage(path);
            }

        });

        // The audio item's url is logged before sending; a null data object would throw here.
        chatBar.setOnSendAudioListener(new ResultCallback<FireworksItem>() {
            @Override
            public void onResult(Exception e, FireworksItem data) {
                Logger.log("dev_l: in private room, send audio:" + data.url);
                sendAudio(data);
            }
        });
        chatBar.setAutoHideInput(false);
        chatBar.setHasUpImage(true);
        chatBar.setVoiceButtonVisible(true);
        chatBar.setHint("聊点什么呢？");
        this.addView(chatBar);

        newMessageHint = new UnreadBadgeView(context);
        // Tapping the badge drops every pending item and scrolls to the newest message with the
        // animated nudge.
        newMessageHint.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedItems.clear();
                scrollToLatest();
            }
        });

        newMessageHint.setVisibility(GONE);
        newMessageHint.setNum(0);
        this.addView(newMessageHint);

        // Registered here and again in onAttachedToWindow; onDetachedFromWindow removes it.
        this.talkModel.setTalkMessageModelChangedListener(this);

        // The provider is cast to ChatRoomProvider and shared with the list view, so both read the
        // same message source.
        chatProvider = (ChatRoomProvider) this.talkModel.getProvider();
        chatListView.chatRoomProvider = chatProvider;
        // Waits 300ms so the list has been laid out, then jumps to position adapter.size(), the
        // end of the list, and marks the initial scroll as done.
        AppUiManager.getInstance().postTaskDelayed(new ActionCallback() {
            @Override
            public void execute() {
                chatListView.scrollToPosition(adapter.size());
                initialScrollDone = true;
            }
        }, 300);

        callback = new ChatCallback();

        // Animates toward 500 over two seconds. Each frame scrolls scrollStep pixels, so the list
        // keeps sliding while new rows are laid out. On the final frame, whose value is exactly
        // 500, it jumps straight to the end if the list is still not at the bottom.
        scrollAnimator = ValueAnimator.ofInt(500);
        scrollAnimator.setDuration(2000);
        scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int curValue = (int) animation.getAnimatedValue();

                // Frames whose value is still no larger than scrollStep do not scroll; with
                // scrollStep at 18px, values 0 to 18 move nothing.
                if (curValue > scrollStep) {
                    chatListView.scrollBy(0, scrollStep);
                }

                if (curValue == 500 && !isAtBottom) {
                    chatListView.scrollToPosition(adapter.size());//保证滑到底部
                }
            }
        });

        notFriendBar = new NotFriendBar(getContext());
        notFriendBar.setVisibility(GONE);
        this.addView(notFriendBar);

        // Only one-to-one rooms fetch friend status. The value is kept for showMoreMenu, a null
        // result is ignored, and a status of 0 shows the not-friend bar.
        if (model.mType == 3) {
            UserManager.getInstance().fetchFriendStatus(otherUserId, new ResultCallback<Integer>() {
                @Override
                public void onResult(Exception e, Integer friendStatus) {
                    if (friendStatus == null) {
                        return;
                    }
                    PrivateTalkView.this.friendStatus = friendStatus;
                    if (friendStatus == 0) {
                        notFriendBar.setVisibility(VISIBLE);
                    }
                }
            });
        }

        loadBackground();
    }

    /**
     * Loads mBackground into backgroundImage, caching the source data on disk and without a fade.
     * Once the image is ready it waits 400ms, copies the drawable into a bitmap, lets setTheme cut
     * the title strip out of it, then recycles that full-size copy. The listener callbacks return
     * false.
     */
    private void loadBackground() {
        String url = talkModel.mBackground;
        ImageRouter.with(getContext())
                .load(url)
                .apply(new ImageRequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .dontAnimate())
                .listener(new ImageLoadListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable LoadError e, Object model, ImageTarget<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(final Drawable resource, Object model, ImageTarget<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                        PrivateTalkView.this.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The view may have been detached during the 400ms wait; its
                                // bitmaps are released on detach, so the theme is skipped.
                                if (isDetached) {
                                    return;
                                }
                                Bitmap drawableToBitmap = drawableToBitmap(resource);
                                setTheme(drawableToBitmap);

                                // setTheme has already drawn the strip it needs into its own
                                // bitmap before returning, so this temporary full-size bitmap is
                                // no longer used.
                                drawableToBitmap.recycle();
                            }
                        }, 400);
                        return false;
                    }
                }).into(backgroundImage);
    }

    /**
     * Finds the first member in mMembers that is not the current user and fetches the shared score
     * for the pair. The score is shown in the header, and the counts are stored in scoreInfo. If
     * the array does not parse, or every member is the current user, the request goes out with 0
     * as the second id.
     */
    private void loadScore(final WaTalkModel talkModel) {
        int uid = UserManager.getInstance().getUserId();

        int otherId = 0;

        try {
            JSONArray jsonArray = new JSONArray(talkModel.mMembers);
            for (int i = 0; i < jsonArray.length(); i++) {
                // Each element's text must parse as an integer; a non-numeric value throws
                // NumberFormatException, which the JSONException handler does not catch.
                int id = Integer.valueOf(jsonArray.opt(i).toString());
                if (id != uid) {
                    otherId = id;
                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        HttpClient.fetch("https://api.chat.example/arena/user/privity/score/get?first_uid=" + uid + "&second_uid=" + otherId, new HttpClient.HttpCallback() {
            @Override
            public void done(Exception e, String response) {
                if (e != null || response == null) {
                    return;
                }

                // Failed or unsuccessful responses leave the header and scoreInfo unchanged.
                if (!ClickGuard.isSuccess(response)) {
                    return;
                }

                JSONObject data = ClickGuard.getResult(response);

                final int score = data.optInt("privity_score");
                final int like = data.optInt("user_session_like");
                final int comment = data.optInt("user_session_comment");
                // The share count adds the forward and audit counts, so 3 forwards and 2 audits
                // give 5.
                final int share = data.optInt("user_session_forward") + data.optInt("user_session_audit");

                scoreInfo = new ScoreInfo();

                PrivateTalkView.this.post(new Runnable() {
                    @Override
                    public void run() {
                        // The score goes into the header's text slot, which the tap handlers read
                        // back for the popup.
                        titleBar.setUnreadCount(score);

                        scoreInfo.privityScore = score;
                        scoreInfo.likeCount = like;
                        scoreInfo.commentCount = comment;
                        scoreInfo.forwardCount = share;
                    }
                });
            }
        });
    }

    /**
     * Plain holder for the pair's counts; loadScore replaces it on every successful fetch.
     */
    public class ScoreInfo {
        public int privityScore;
        public int likeCount;
        public int commentCount;
        public int forwardCount;
    }

    //刷新成员部分
    private void updateMembers(List<WaUserInfoModel> users, boolean added) {
        // Applies joined (added true) or departed users to the room. It first updates the
        // GroupRoomInfo extra model, when there is one, and then rewrites talkModel's host and
        // member JSON. users must not be empty, because users.get(0) is read without a check. Only
        // JSON errors are caught.
        try {
            if (talkModel.mExtraModel != null && talkModel.mExtraModel instanceof GroupRoomInfo) {
                GroupRoomInfo extraModel = (GroupRoomInfo) talkModel.mExtraModel;
                if (added) {
                    for (WaUserInfoModel user : users) {
                        if (user.getUserId() == UserManager.getInstance().getUserId()) {
                            extraModel.setJoined(true);
                            break;
                        }
                    }
                    extraModel.getMembers().addAll(users);
                    extraModel.setMemberCount(extraModel.getMemberCount() + users.size());
                } else {
                    for (WaUserInfoModel user : users) {
                        if (user.getUserId() == UserManager.getInstance().getUserId()) {
                            extraModel.setJoined(false);
                        }
                        // When the leaving user is the host, the first entry of the member list is
                        // removed from it and becomes the host.
                        if (user.getUserId() == extraModel.getHost().getUserId())
                            extraModel.setHost((WaUserInfoModel) extraModel.getMembers().remove(0));
                        else {
                            WaUserInfoModel remove = null;
                            for (WaUserInfoModel u : extraModel.getMembers()) {
                                if (u.getUserId() == user.getUserId()) {
                                    remove = u;
                                    break;
                                }
                            }
                            if (remove != null)
                                extraModel.getMembers().remove(remove);
                        }
                    }
                    // The member count drops by the number of users passed in, whether or not each
                    // of them was found in the list.
                    extraModel.setMemberCount(extraModel.getMemberCount() - users.size());
                }
                extraModel.notifyChanged();
            }

            //删除自己后，直接关闭页面
            if (users.get(0).getUserId() == AppConfig.getUserId() && !added) {
                // Reached when the first user is the current user leaving: the model is stored and
                // this view is closed, and the host and member JSON below are not rewritten.
                ChatManager.getInstance().storeModel(talkModel);
                AppUiManager.getInstance().closeView(PrivateTalkView.class);
                return;
            }

            // idList holds the host first and then the members, so that after the edits index 0
            // can be taken back out as the host. For example, host "7" and members [3,5] with 3
            // leaving give [7,5], so the host stays "7" and the members become [5]; if 7 leaves
            // instead, the host becomes "3" and the members [5].
            JSONArray members = new JSONArray(talkModel.mMembers);
            List<Integer> idList = new ArrayList<>();
            // mHost must be a numeric string, or Integer.valueOf throws NumberFormatException,
            // which the JSONException handler does not catch.
            idList.add(Integer.valueOf(talkModel.mHost));
            for (int i = 0; i < members.length(); i++) {
                idList.add(members.getInt(i));
            }

            JSONArray avatars = new JSONArray(talkModel.mAvatar);
            List<String> avatarList = new ArrayList<>();
            for (int i = 0; i < avatars.length(); i++) {
                avatarList.add(avatars.getString(i));
            }

            for (int i = 0; i < users.size(); i++) {
                WaUserInfoModel user = users.get(i);

                if (added) {
                    // Ids already in the list are not added again, so a repeated join event leaves
                    // the member list unchanged.
                    if (!idList.contains(user.getUserId())) {
                        idList.add(user.getUserId());
                    }
                    if (avatarList.size() < 4 && !avatarList.contains(user.getAvatar())) {
                        avatarList.add(user.getAvatar());
                    }
                } else {
                    if (user.getUserId() == AppConfig.getUserId()) {
                        talkModel.mJoined = false;
                    }

                    // The id is boxed first so that List.remove(Object) removes that id value;
                    // with a plain int it would remove the element at that index.
                    idList.remove(Integer.valueOf(user.getUserId()));
                    avatarList.remove(user.getAvatar());
                }
            }
            talkModel.mHost = "" + idList.remove(0);

            JSONArray memberJson = new JSONArray();
            for (int i = 0; i < idList.size(); i++) {
                memberJson.put(idList.get(i));
            }
            talkModel.mMembers = memberJson.toString();
            talkModel.changeModel();

            // refreshJoinState touches the title bar, so it is posted as a task rather than run
            // directly from this callback.
            AppUiManager.getInstance().postTask(new ActionCallback() {
                @Override
                public void execute() {
                    refreshJoinState();
                }
            });
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Sets mJoined to true when the current user is the host or appears in mMembers; it never sets
     * it back to false. It then hides the avatar menu button while the user has not joined and
     * shows it otherwise. An mHost that does not parse is treated as 0.
     */
    private void refreshJoinState() {
        try {
            int hostId = 0;
            try {
                hostId = Integer.valueOf(talkModel.mHost);
            } catch (Exception e) {

            }
            if (hostId == AppConfig.getUserId()) {
                talkModel.mJoined = true;
            }

            JSONArray members = new JSONArray(talkModel.mMembers);
            for (int i = 0; i < members.length(); i++) {
                if (members.getInt(i) == AppConfig.getUserId()) {
                    talkModel.mJoined = true;
                    break;
                }
            }

            if (!talkModel.mJoined) {
                titleBar.hideEditIcon();
            } else {
                titleBar.showEditIcon();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public WaRecycleAdapter<ChatListItem, ?> getAdapter() {
        return adapter;
    }

    private void sendAudio(final FireworksItem item) {
        // A group room the user has not joined asks the server first. checkJoined writes the fresh
        // join state into the model before calling back, so the recursive call passes this check
        // and does not loop; if the user has not joined, the callback never runs.
        if (talkModel.mType == 5 && !talkModel.mJoined) {
            //检验是否有权限发消息
            checkJoined(talkModel, new ValueResultCallback() {
                @Override
                public void onResult(Object data) {
                    sendAudio(item);
                }
            });
            return;
        }

        // Builds a right-aligned audio message from the current user, sends it, adds it to the
        // provider so it shows at once, and jumps to the end.
        WaLabChatModel model = new WaLabChatModel();

        model.mType = "audio";
        WaChatStateModel stateModel = new WaChatStateModel();
        stateModel.setGravityRight(true);
        stateModel.setFrom("" + AppConfig.getUserId());
        model.setStateModel(stateModel);
        model.mRoom = talkModel.mRoomId;
        model.mFrom = "userbot_" + AppConfig.getUserId();
        model.mSummary = "[语音]";
        model.mData = item.toString();

        JSONObject payload = new JSONObject();
        try {
            payload.put("data", model.mData);

            ChatManager.sendChatMessage(talkModel.mRoomId, talkModel.getOtherUserId(), payload.toString(), model, false);
            chatProvider.addMessage(model);
            chatListView.scrollToPosition(adapter.size());
        } catch (JSONException e) {
        }

    }

    /**
     * Sends the given path or URL as the image source directly, with no upload step;
     * checkPrizeNotice passes a remote URL here. Like sendAudio, it waits on checkJoined in a
     * group room the user has not joined.
     */
    private void sendImage(final String localPath) {
        if (talkModel.mType == 5 && !talkModel.mJoined) {
            //检验是否有权限发消息
            checkJoined(talkModel, new ValueResultCallback() {
                @Override
                public void onResult(Object data) {
                    sendImage(localPath);
                }
            });
            return;
        }

        WaLabChatModel model = new WaLabChatModel();

        model.mType = "image";
        WaChatStateModel stateModel = new WaChatStateModel();
        stateModel.setGravityRight(true);
        stateModel.setFrom("" + UserManager.getInstance().getUserId());
        model.setStateModel(stateModel);
        model.mRoom = talkModel.mRoomId;
        model.mFrom = "userbot_" + UserManager.getInstance().getUserId();
        model.mSummary = "[图片]";

        // The model is new, so the ImageResult starts from its default data; only the source is
        // set before it is serialized back into mData.
        ImageResult imageResult = new ImageResult(model.mData);
        imageResult.setSrc(localPath);
        model.mData = imageResult.toString();

        this.sendMessage(model, false);

        chatProvider.addMessage(model);

        chatListView.scrollToPosition(adapter.size());
    }

    private SheetDialog menuDialog;

    /**
     * Builds a text message in the incoming format, attributed to the same fixed uid that
     * checkPrizeNotice matches, with hashed content, and emits it on the EventTracker "message"
     * channel. JSON errors are only logged.
     */
    private void sendPrizeMessage() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", 101357);
            jsonObject.put("room", talkModel.mRoomId);
            JSONObject data = new JSONObject();
            data.put("data", HashUtils.hash("兑换奖品"));
            data.put("from", "userbot_" + 101357);
            jsonObject.put("content", data);
            jsonObject.put("type", "text");
            jsonObject.put("time", System.currentTimeMillis());
            Logger.log("yyy", jsonObject.toString());
            EventTracker.getInstance().emit("message", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks UserManager to load the blocked state for the other user; the state this view keeps
     * arrives through onResult(boolean), the BooleanCallback registered on attach.
     */
    private void subscribeUser() {
        UserManager.getInstance().loadBlockedUsers(talkModel.getOtherUserId());
    }

    /**
     * Chooses the block or unblock menu label and is the value passed to setUserBlocked.
     */
    private boolean blocked = false;

    /**
     * -1 until the friend-status fetch returns. showMoreMenu offers add-friend for -1, 3 and 4 and
     * remove-friend for 1; requestFriend sets it to 0 after a sent request, which hides both
     * entries.
     */
    private int friendStatus = -1;

    /** Whether the other user is blocked, as the block list reports it. */
    @Override
    public void onResult(boolean blocked) {
        this.blocked = blocked;
    }

    /**
     * Wraps the compat permission check against the view's context.
     */
    private boolean hasPermission(@NonNull String permission) {
        return ActivityCompat.checkSelfPermission(getContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Builds the one-to-one room menu. The quick-reply entry appears only when saved replies
     * exist, and the friend entries depend on friendStatus. The click handler matches items by
     * their label text, so a label changed in the list must be changed in the matching branch too.
     * After any item it tracks the cancel event and dismisses the dialog.
     */
    private void showMoreMenu() {
        // The upload key is generated before the menu opens, whether or not the background option
        // is chosen.
        final String coverKey = MediaUploader.getInstance().generateKey();

        Analytics.getInstance().track(getContext(), "msg_more");
        List<String> items = new ArrayList<>();
        if (SpManager.getCommonResponseSp().hasData()) {
            items.add("选择常用语");
        }
        items.add("修改聊天室背景");
        items.add("设置备注名");
        items.add("TA的主页");
        if (blocked) {
            items.add("取消拉黑");
        } else {
            items.add("拉黑");
        }
        items.add("删除聊天记录");
        if (friendStatus == -1 || friendStatus == 3 || friendStatus == 4) {
            items.add("加好友");
        } else if (friendStatus == 1) {
            items.add("删除好友");
        }
        final int userId = talkModel.getOtherUserId();
        menuDialog = new SheetDialog.SheetBuilder()
                .setItems(items).setTouchDismiss(true)
                .setItemClickListener(new SheetDialog.ItemClickListener() {
                    @Override
                    public void onItemClick(String item, int position, int itemId) {
                        if ("选择常用语".equals(item)) {
                            WaCommonResponsePickView dialog = new WaCommonResponsePickView(listConfig, talkModel, getContext());
                            AppUiManager.getInstance().showView(dialog);
                        } else if ("修改聊天室背景".equals(item)) {
                            // Only the camera permission is checked, but camera and storage are
                            // requested together with request code 8. When either is missing, this
                            // tap only asks for permission, and the item has to be chosen again.
                            if (!hasPermission(Manifest.permission.CAMERA)) {
                                ActivityCompat.requestPermissions((Activity) getContext(),
                                        new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        8);
                            } else {
                                // pickMedia uploads the chosen file and reports its URL; the URL
                                // is then posted as the room background. A failed pick or upload
                                // does nothing.
                                MediaUploader.getInstance().pickMedia(getContext(), new MessageListener() {
                                    @Override
                                    public boolean shouldUpload() {
                                        return true;
                                    }

                                    @Override
                                    public void onUploaded(final String url) {
                                        JSONObject payload = new JSONObject();
                                        try {
                                            payload.put("uid", AppConfig.getUserId());
                                            payload.put("room", talkModel.mRoomId);
                                            payload.put("background", url);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        HttpClient.post("https://api.chat.example/arena/room/private/background/put", payload.toString(), new HttpClient.HttpCallback() {
                                            @Override
                                            public void done(Exception e, String response) {
                                                if (e != null || response == null) {
                                                    return;
                                                }

                                                try {
                                                    JSONObject data = new JSONObject(response);

                                                    // A nonzero error code ends the update silently.
                                                    // After that, an empty error message in the result
                                                    // means success: the model takes the new URL, is
                                                    // saved through changeModel, and the background is
                                                    // reloaded.
                                                    if (ClickGuard.getErrorCode(data) != 0) {
                                                        return;
                                                    }

                                                    String errMsg = ClickGuard.getErrorMessage(ClickGuard.getResult(response));

                                                    if (StringUtils.isEmpty(errMsg)) {
                                                        talkModel.mBackground = url;
                                                        talkModel.changeModel();

                                                        loadBackground();
                                                    } else {
                                                        AppUiManager.getInstance().showWarningToast(errMsg);
                                                    }
                                                } catch (JSONException e1) {
                                                    e1.printStackTrace();
                                                }
                                            }
                                        });
                                    }

                                    @Override
                                    public void onFail(String errorMsg) {

                                    }
                                }, coverKey, false);
                            }

                        } else if ("设置备注名".equals(item)) {
                            final String title = talkModel.mName;

                            // The dialog opens prefilled with the current remark name, or with the
                            // room name when there is none.
                            String remark = ClickGuard.isEmpty(talkModel.mRemarkName) ? title : talkModel.mRemarkName;

                            final InputDialog inputDialog = AppUiManager.getInstance().showConfirmDialogWithTitle(getContext(), remark, "设置备注", null);

                            inputDialog.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);

                            inputDialog.getActionButton().setOnClickListener(new ViewClickListener() {
                                @Override
                                public void onSingleClick(View v) {
                                    String remark = inputDialog.getText();

                                    // Confirming an empty remark cancels with a status toast, and
                                    // the existing remark is kept.
                                    if (ClickGuard.isEmpty(remark)) {
                                        AppUiManager.getInstance().showStatusToast("放弃设置备注");
                                        inputDialog.dismiss();
                                        return;
                                    }

                                    setRemark(remark);

                                    inputDialog.dismiss();
                                }
                            });

                        } else if ("TA的主页".equals(item)) {
                            // Opens the page of the first member who is not the current user; the
                            // break stops after one.
                            try {
                                JSONArray memberArray = new JSONArray(talkModel.mMembers);

                                for (int i = 0; i < memberArray.length(); i++) {
                                    int uid = memberArray.getInt(i);

                                    if (uid == UserManager.getInstance().getUserId()) {
                                        continue;
                                    }

                                    ProfileApi.openFansGroup(getContext(), uid);
                                    break;
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else if ("取消拉黑".equals(item) || "拉黑".equals(item)) {
                            // Only the blocking direction is tracked. setUserBlocked receives the
                            // current state, the same value that chose the menu label.
                            if (blocked == false) {
                                Analytics.getInstance().track(getContext(), "msg_more_maskbtn");
                            }
                            UserManager.getInstance().setUserBlocked(blocked, userId);
                        } else if ("删除聊天记录".equals(item)) {
                            // Goes back once the room is destroyed, whatever error string comes
                            // back.
                            ChatManager.getInstance().destroyPrivateRoom(talkModel, new ValueResultCallback<String>() {
                                @Override
                                public void onResult(String error) {
                                    AppUiManager.getInstance().handleBack();
                                }
                            });
                        } else if ("删除好友".equals(item)) {

                        } else if ("加好友".equals(item)) {
                            requestFriend();
                        }

                        // menuDialog holds the dialog being built, so it is set by the time a
                        // click arrives.
                        if (menuDialog != null) {
                            Analytics.getInstance().track(getContext(), "msg_more_cancel");
                            menuDialog.dismiss();
                        }
                    }
                }).build(getContext());
        menuDialog.show();
        menuDialog.getContentView().addCancelListener(new ActionSheetView.CancelListener() {
            @Override
            public void onCancel() {
                if (menuDialog != null) {
                    menuDialog.dismiss();
                }
            }
        });
    }

    /**
     * Scans mMembers and keeps the last element that does not equal the current user's id; the
     * loop has no break. JSON errors leave otherUserId as it was. showPopup calls this again
     * before every popup.
     */
    public void findOtherUser() {
        try {
            JSONArray members = new JSONArray(talkModel.mMembers);

            for (int i = 0; i < members.length(); i++) {
                if (!members.get(i).equals(UserManager.getInstance().getUserId())) {
                    otherUserId = Integer.parseInt(members.get(i).toString());
                }
            }
        } catch (JSONException e) {
        }
    }

    /**
     * An empty or null result means the request was sent; friendStatus then becomes 0, so the next
     * menu shows neither add-friend nor remove-friend.
     */
    private void requestFriend() {
        ProfileApi.sendFriendRequest(otherUserId, new ValueResultCallback<String>() {
            @Override
            public void onResult(String data) {
                if (TextUtils.isEmpty(data)) {
                    friendStatus = 0;
                    AppUiManager.getInstance().showSuccessToast("请求发送成功");
                } else {
                    AppUiManager.getInstance().showStatusToast(data);
                }
            }
        });
    }

    /**
     * On success, the model, the row config key and the title all take the new remark; changeModel
     * saves the model and notifyDataSetChanged makes rows reread listConfig.key. On failure only a
     * warning toast is shown.
     */
    private void setRemark(final String remark) {

        UserManager.getInstance().setRoomRemark(talkModel, remark, new ExceptionCallback() {
            @Override
            public void onComplete(Exception e) {
                if (e != null) {
                    AppUiManager.getInstance().showWarningToast("设置备注名失败");
                    return;
                }
                talkModel.mRemarkName = remark;
                listConfig.key = remark;
                titleBar.setTitle(remark);

                talkModel.changeModel();

                adapter.notifyDataSetChanged();

                AppUiManager.getInstance().showSuccessToast("设置备注名成功");
            }
        });
    }

    /**
     * Builds the group menu. Quick replies appear when saved, the edit-info entry only when the
     * current user's id, as a string, equals mHost, and the member and leave entries always. Like
     * showMoreMenu, items are matched by label text, and the dialog is dismissed after any item.
     */
    private void showGroupMenu() {
        Analytics.getInstance().track(getContext(), "msg_more");
        List<String> items = new ArrayList<>();
        if (SpManager.getCommonResponseSp().hasData()) {
            items.add("选择常用语");
        }
        if (String.valueOf(AppConfig.getUserId()).equals(talkModel.mHost)) {
            items.add("修改聊天室信息");
        }
        items.add("管理成员");
        items.add("退出聊天室");

        menuDialog = new SheetDialog.SheetBuilder()
                .setItems(items).setSelectedItem("退出聊天室").setTouchDismiss(true)
                .setItemClickListener(new SheetDialog.ItemClickListener() {
                    @Override
                    public void onItemClick(String item, int position, int itemId) {
                        if ("选择常用语".equals(item)) {
                            WaCommonResponsePickView dialog = new WaCommonResponsePickView(listConfig, talkModel, getContext());
                            AppUiManager.getInstance().showView(dialog);

                        }
                        if ("修改聊天室信息".equals(item)) {
                            // When the editor reports a change, the name and background are copied
                            // into the model, saved, shown in the title and the background is
                            // reloaded.
                            GroupInfoEditView pView = new GroupInfoEditView(getContext(), talkModel.mRoomId, new PairResultCallback<GroupRoomInfo, Boolean>() {
                                @Override
                                public void onResult(GroupRoomInfo model, Boolean data) {
                                    if (data) {
                                        talkModel.mName = model.getName();
                                        talkModel.mBackground = model.getBackground();
                                        talkModel.changeModel();
                                        if (talkModel.mType == 3) {
                                            if (StringUtils.isEmpty(talkModel.mRemarkName)) {
                                                titleBar.setTitle(talkModel.mName);
                                            } else {
                                                titleBar.setTitle(talkModel.mRemarkName);
                                            }
                                        } else {
                                            titleBar.setTitle(talkModel.mName + "（" + talkModel.mSize + "）");
                                        }
                                        loadBackground();
                                    }
                                }
                            });
                            AppUiManager.getInstance().showView(pView);
                        } else if ("退出聊天室".equals(item)) {
                            // Sends the leave request. A nonzero err_no shows the server's message
                            // when it has one; on success the current user is removed through
                            // updateMembers, which also closes this view, and a back action is
                            // posted after the toast.
                            HttpClient.get("https://api.chat.example/arena/room/expert/leave?uid=" + AppConfig.getUserId() + "&room=" + talkModel.mRoomId, new HttpClient.HttpCallback() {
                                @Override
                                public void done(Exception e, String response) {
                                    if (e != null || response == null) {
                                        return;
                                    }

                                    try {
                                        JSONObject data = new JSONObject(response);

                                        int err = data.optInt("err_no");

                                        if (err != 0) {
                                            String errMsg = data.optString("err_msg");
                                            if (!StringUtils.isEmpty(errMsg)) {
                                                AppUiManager.getInstance().showWarningToast(errMsg);
                                            }
                                            return;
                                        }

                                        List<WaUserInfoModel> exitMembers = new ArrayList<>();

                                        WaUserInfoModel model = new WaUserInfoModel();
                                        model.setUserId(UserManager.getInstance().getUserId());
                                        model.setAvatar(UserManager.getInstance().getAvatarPath());

                                        exitMembers.add(model);

                                        updateMembers(exitMembers, false);

                                        AppUiManager.getInstance().showSuccessToast("退出成功");

                                        AppUiManager.getInstance().postTask(new ActionCallback() {
                                            @Override
                                            public void execute() {
                                                AppUiManager.getInstance().handleBack();
                                            }
                                        });
                                    } catch (JSONException e1) {
                                        e1.printStackTrace();
                                    }
                                }
                            });
                        }

                        if (menuDialog != null) {
                            Analytics.getInstance().track(getContext(), "msg_more_cancel");
                            menuDialog.dismiss();
                        }
                    }
                }).build(getContext());
        menuDialog.show();
        menuDialog.getContentView().addCancelListener(new ActionSheetView.CancelListener() {
            @Override
            public void onCancel() {
                if (menuDialog != null) {
                    menuDialog.dismiss();
                }
            }
        });
    }

    /**
     * Rows counted by the new-message badge. Row event 6 removes one, and the badge tap and
     * updateNewMessageHint at the bottom clear them.
     */
    private ArrayList<ChatListItem> selectedItems;

    /**
     * True when the newest row is in view. addMessage scrolls to new rows only while it holds;
     * onScrolled recomputes it and onSizeChanged sets it.
     */
    private boolean isAtBottom;

    /**
     * The back-press handler created in the constructor, for the screen host to use.
     */
    public ChatCallback getChatViewCallback() {
        return callback;
    }

    /**
     * Handles picker and camera results from the event bus. Each path is checked in turn: remote
     * URLs are sent as they are, and local files are sniffed for GIF data before compression.
     * Other event types are ignored.
     */
    @Override
    public void onEvent(Object o) {
        if (!(o instanceof Event)) {
            return;
        }

        Event event = (Event) o;
        if (event.type == WaPictureSelectActivity.TYPE_LAB_IMAGE || event.type == WaPictureSelectActivity.TYPE_TAKE_PHOTO) {

            // A single picked item arrives in event.item, so it is wrapped into a list and the
            // loop handles both shapes.
            if (event.items == null && event.item != null) {
                event.items = new ArrayList<>();
                event.items.add(event.item);
            }

            // event.items is assumed to hold strings.
            for (final String path : (ArrayList<String>) event.items) {
                // A remote path cannot be read or compressed here, so it is sent directly.
                if (path.startsWith("http")) {
                    sendLocalImage(path);
                    continue;
                }

                File file = new File(path);
                boolean isGif = false;
                // When the file is missing, isGif stays false and the path is still handed to the
                // compressor.
                if (file.exists()) {
                    try {
                        InputStream stream = new FileInputStream(file);
                        isGif = ImageLoadUtil.isGifStream(stream);

                        try {
                            stream.close();

                        } catch (FileNotFoundException e) {
                        }
                    } catch (FileNotFoundException e) {
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // GIFs are sent from the original file without compression. Other images are first
                // compressed into AppDirs' data path.
                if (isGif) {
                    sendLocalImage(path);
                    continue;
                }

                // Compressed copies are written to the app data directory and sent once ready; a
                // compression error sends nothing.
                ImageCompressor.with(getContext()).load(path).setTargetDir(AppDirs.getDataPath()).setCallback(new CompressCallback() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File file, int index, int count) {
                        sendLocalImage(file.getAbsolutePath());
                    }

                    @Override
                    public void onError(Throwable error) {

                    }
                }).launch();
            }
        }
    }

    /**
     * Adds a placeholder row for a local image and uploads it. The row has type
     * "request_upload_image", a local source and the waiting state, and it goes to the provider at
     * once so upload progress shows. uploadImage sends the real message when the upload finishes.
     * A group room the user has not joined goes through checkJoined first.
     */
    private void sendLocalImage(final String imagePath) {
        if (talkModel.mType == 5 && !talkModel.mJoined) {
            //检验是否有权限发消息
            checkJoined(talkModel, new ValueResultCallback() {
                @Override
                public void onResult(Object data) {
                    sendLocalImage(imagePath);
                }
            });
            return;
        }

        // Sending clears the badge count.
        newMessageHint.setNum(0);

        final WaLabChatModel model = new WaLabChatModel();
        model.mType = "request_upload_image";

        WaChatStateModel stateModel = new WaChatStateModel();
        model.setStateModel(stateModel);


        model.mRoom = talkModel.mRoomId;
        model.mSummary = "[图片]";

        model.mFrom = "userbot_" + UserManager.getInstance().getUserId();

        ImageResult imageResult = new ImageResult(model.mData);
        imageResult.setNativeSrc(imagePath);
        model.mData = imageResult.toString();

        model.getStateUpdater().onMessageWaitForSending();

        uploadImage(imagePath, model, false);

        chatProvider.addMessage(model);
    }

    /**
     * Returns the input list itself when it is null or empty, and a new list otherwise; each kept
     * key is also recorded in messageKeys.
     */
    public ArrayList<WaLabChatModel> filterDuplicates(ArrayList<WaLabChatModel> items) {
        if (items == null || items.isEmpty()) {
            return items;
        }

        // Keys are recorded as items pass, so repeats inside one batch are dropped too and only
        // the first occurrence stays. Null elements are skipped. messageKeys persists across calls
        // until setItems clears it.
        ArrayList<WaLabChatModel> filteredItems = new ArrayList<>();
        for (WaLabChatModel item : items) {
            if (item == null || messageKeys.contains(item.mMessageKey)) {
                continue;
            }
            filteredItems.add(item);
            messageKeys.add(item.mMessageKey);
        }
        return filteredItems;
    }

    /**
     * Reports progress on the model's state: 0 at the start, the uploader's values while it runs,
     * 100 after success, -1 on failure. On success the uploaded result becomes the image source
     * and the message is sent. Row event 14 calls this again with isRetry true.
     */
    public void uploadImage(String imagePath, final WaLabChatModel model, final boolean isRetry) {
        model.getStateUpdater().onUploadProgress(0);
        MediaUploader.getInstance().uploadImageWithProgress(imagePath,
                new MediaUploader.UploadCallback() {
                    @Override
                    public void onProgress(double progress, String id) {
                        model.getStateUpdater().onUploadProgress((int) progress);
                    }

                    @Override
                    public void onSuccess(String imageResultStr) {
                        // Rebuilt from the model's current data, so the local source set earlier
                        // stays beside the new remote source.
                        ImageResult resulted = new ImageResult(model.mData);
                        resulted.setSrc(imageResultStr);
                        model.mData = resulted.toString();
                        model.update();

                        model.getStateUpdater().onUploadProgress(100);

                        sendMessage(model, isRetry);
                    }

                    @Override
                    public void onFailure() {

                        model.getStateUpdater().onUploadProgress(-1);
                    }
                });
    }

    /**
     * Wraps mData under "data" and sends it to the room and the other user; JSON errors are only
     * logged.
     */
    private void sendMessage(WaLabChatModel model, boolean isRetry) {
        try {
            JSONObject payload = new JSONObject();
            payload.put("data", model.mData);
            ChatManager.sendChatMessage(talkModel.mRoomId, talkModel.getOtherUserId(),
                    payload.toString(), model, isRetry);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Full reload from the provider, run as a posted task: the dividers, the duplicate keys and
     * the adapter are all reset before the items are appended, then a prize notice is checked. A
     * null or empty list is ignored, so the current rows stay.
     */
    @Override
    public void setItems(final ArrayList items) {
        if (items == null || items.isEmpty()) {
            return;
        }

        AppUiManager.getInstance().postTask(new ActionCallback() {
            @Override
            public void execute() {
                messageMerger.resetTimes();
                messageKeys.clear();
                adapter.clear();
                appendMessages(items, false);

                checkPrizeNotice();
            }
        });
    }

    /**
     * Runs once per notice: when ChatManager's extra data names the fixed prize uid, it is cleared
     * first, its url is sent as an image, and the prize text follows 3 seconds later.
     */
    private void checkPrizeNotice() {
        JSONObject data = ChatManager.getInstance().getExtraData();
        if (data != null) {
            int id = data.optInt("uid");
            String url = data.optString("url");
            if (id == 101357) {
                ChatManager.getInstance().setExtraData((JSONObject) null);

                sendImage(url);

                AppUiManager.getInstance().postTaskDelayed(new ActionCallback() {
                    @Override
                    public void execute() {
                        sendPrizeMessage();
                    }
                }, 3000);
            }
        }
    }

    /**
     * Appends one row as a posted task, without duplicate filtering or time dividers, and scrolls
     * to it only while the list is at the bottom.
     */
    public void addMessage(final WaLabChatModel model) {
        if (model == null) {
            return;
        }

        AppUiManager.getInstance().postTask(new ActionCallback() {
            @Override
            public void execute() {
                adapter.add(new ChatListItem(model));
                if (isAtBottom) {
                    scrollToLatest();
                }
            }
        });
    }

    /**
     * Finds the row holding this exact model instance (==, not equals) by a linear scan and
     * redraws only that row; if no row holds it, nothing happens.
     */
    public void updateMessage(final WaLabChatModel model) {
        if (model == null) {
            return;
        }

        AppUiManager.getInstance().postTask(new ActionCallback() {
            @Override
            public void execute() {
                int index = -1;
                for (int i = 0; i < adapter.size(); i++) {
                    ChatListItem data = (ChatListItem) adapter.get(i);
                    // Every adapter item, the time header included, is a ChatListItem, so the cast
                    // holds.
                    if (data.getModel() == model) {
                        index = i;
                        break;
                    }
                }
                if (index >= 0) {
                    adapter.notifyItemChanged(index);
                }
            }
        });
    }

    /**
     * Loads the next older page from the server. A null page, from a failed request or a parse
     * error, falls back to queryHistory. An empty page stops the spinner and shows the no-more
     * toast, or, when refreshing, checks for a prize notice. A non-empty refresh goes to the
     * provider's addItems; a pull-down page is prepended through appendMessages.
     */
    private void loadMore(final boolean isRefresh) {
        loadHistory(new ValueResultCallback<ArrayList<WaLabChatModel>>() {
            @Override
            public void onResult(ArrayList<WaLabChatModel> items) {
                if (items == null) {
                    queryHistory(isRefresh);
                } else {
                    pullRecycleView.setRefreshing(false);
                    if (items.isEmpty()) {
                        if (!isRefresh) {
                            AppUiManager.getInstance().showStatusToast("已经没有更多消息了");
                        }

                        if (isRefresh) {
                            checkPrizeNotice();
                        }
                        return;
                    }

                    if (isRefresh) {
                        TalkMessageProvider provider = talkModel.getProvider();
                        if (provider != null) {
                            provider.addItems(items);
                        }
                    } else {
                        appendMessages(items, isRefresh);
                    }
                }
            }
        }, System.currentTimeMillis());
    }


    /**
     * Sorts by time, drops messages whose keys were already shown, tags each row with talkModel,
     * adds newer-direction time dividers and prepends the result through showMessages, which
     * receives force as its isRefresh flag.
     */
    @NonNull
    private void appendMessages(ArrayList<WaLabChatModel> items, boolean force) {
        ArrayList<ChatListItem> dataItems = new ArrayList<>();

        LabMessageParser.sortByTime(items);

        ArrayList<WaLabChatModel> filteredItems = filterDuplicates(items);

        for (int i = 0; i < filteredItems.size(); i++) {
            WaLabChatModel model = filteredItems.get(i);
            ChatListItem item = new ChatListItem(model);
            item.extraHolder = talkModel;
            dataItems.add(item);
        }
        // Dividers for the newer direction are added by messageMerger. setItems clears its
        // state with resetTimes.
        dataItems = messageMerger.insertNewerDividers(dataItems);

        showMessages(dataItems, force);
    }

    /**
     * Puts rows at the top, just under the time header, whose text becomes the date of the first
     * new row. It then scrolls to the row after the inserted block. For 10 new rows over 20 old
     * ones the adapter holds 31 items, so min(11, 31) = 11, the first old row, and the view stays
     * where the user was reading.
     */
    private void showMessages(ArrayList<ChatListItem> items, boolean isRefresh) {
        if (items.isEmpty()) {
            return;
        }

        timeHeaderItem.setData(DateUtils.format(items.get(0).getTime()));
        if (adapter.indexOf(timeHeaderItem) == -1) {
            adapter.add(0, timeHeaderItem);
        }

        adapter.addAll(1, items);
        int position = adapter.size();
        position = Math.min(items.size() + 1, position);
        chatListView.scrollToPosition(position);

        if (isRefresh) {
            checkPrizeNotice();
        }

    }

    /**
     * Fallback history read from the local store for messages older than oldestMessageTime.
     * Results are handled on the UI thread. Each model's stored state JSON is parsed into a
     * WaChatStateModel, or a fresh one is used, and oldestMessageTime moves down to the oldest
     * result. A null result, or an empty one when not refreshing, shows the no-more toast.
     */
    private void queryHistory(final boolean isRefresh) {
        if (oldestMessageTime == 0) {
            WaLabChatModel firstMessage = (WaLabChatModel) chatProvider.getFirstItem();
            if (firstMessage == null) {
                oldestMessageTime = System.currentTimeMillis();
            } else {
                oldestMessageTime = firstMessage.mCreateTime;
            }
        }

        WaLabChatModel.queryHistory(talkModel.mRoomId, oldestMessageTime, new ValueResultCallback<List>() {
            @Override
            public void onResult(final List messageData) {
                PrivateTalkView.this.post(new Runnable() {
                    @Override
                    public void run() {
                        pullRecycleView.setRefreshing(false);
                        // With isRefresh a non-null page is shown even when empty, so a refresh
                        // with a result never shows the no-more toast.
                        if (messageData != null && (!messageData.isEmpty() || isRefresh)) {
                            LabMessageParser.sortByTime(messageData);

                            ArrayList<ChatListItem> listItems = new ArrayList<>();

                            for (int i = 0; i < messageData.size(); i++) {
                                WaLabChatModel model = (WaLabChatModel) messageData.get(i);

                                if (ClickGuard.isNotEmpty(model.mState)) {
                                    WaChatStateModel stateModel = JsonReflector.fromJsonString(WaChatStateModel.class, model.mState);
                                    model.setStateModel(stateModel);
                                } else {
                                    model.setStateModel(new WaChatStateModel());
                                }

                                ChatListItem item = new ChatListItem(model);
                                item.extraHolder = talkModel;
                                listItems.add(item);

                                // Keeps the cursor at the oldest message seen, so the next query
                                // starts below this page.
                                oldestMessageTime = Math.min(oldestMessageTime, model.mCreateTime);
                            }

                            listItems = messageMerger.insertNewerDividers(listItems);

                            showMessages(listItems, isRefresh);
                            return;
                        }
                        AppUiManager.getInstance().showStatusToast("已经没有更多消息了");
                    }
                });
            }
        });
    }

    /**
     * Fetches the page just below oldestMessageTime and reports null on failure, an empty list
     * when there is no history, or the parsed models. Each history entry may yield several models
     * through parseMessages. A created_at value that is missing reads as 0, which resets
     * oldestMessageTime to 0, so the next call seeds it again.
     */
    public void loadHistory(final ValueResultCallback<ArrayList<WaLabChatModel>> callback, final long token) {
        latestRequestTime = token;
        if (oldestMessageTime == 0) {
            WaLabChatModel firstMessage = (WaLabChatModel) chatProvider.getFirstItem();
            if (firstMessage == null) {
                oldestMessageTime = System.currentTimeMillis();
            } else {
                oldestMessageTime = firstMessage.mCreateTime;
            }
        }
        requestHistoryPage(oldestMessageTime - 1, new ValueResultCallback<JSONObject>() {
            @Override
            public void onResult(JSONObject data) {
                // A newer call has replaced latestRequestTime, so this response is stale and the
                // callback is not called.
                if (token != latestRequestTime) {
                    return;
                }

                if (data == null) {
                    callback.onResult(null);
                    return;
                }
                try {
                    JSONArray messageDataJson = data.optJSONArray("history_list");
                    if (messageDataJson == null || messageDataJson.length() == 0) {
                        callback.onResult(new ArrayList<WaLabChatModel>());
                        return;
                    }

                    ArrayList<WaLabChatModel> messageData = new ArrayList<>();
                    for (int i = 0; i < messageDataJson.length(); i++) {
                        JSONObject current = messageDataJson.getJSONObject(i);
                        oldestMessageTime = Math.min(oldestMessageTime, current.optLong("created_at"));
                        messageData.addAll(LabMessageParser.parseMessages(current));
                    }

                    callback.onResult(messageData);
                } catch (JSONException ignored) {
                    callback.onResult(null);
                }
            }
        });
    }

    /**
     * Posts room, user, start time and a limit of 10 to the group endpoint for type 5 or the
     * regular history endpoint otherwise. The callback gets the "result" object, or null on a
     * network error, a nonzero err_no or a parse error. err_no defaults to -1, so a reply without
     * it counts as a failure.
     */
    private void requestHistoryPage(long timestamp, final ValueResultCallback<JSONObject> callback) {
        JSONObject payload = new JSONObject();
        try {
            payload.put("room", talkModel.mRoomId);
            payload.put("uid", UserManager.getInstance().getUserId());
            payload.put("start_created_at", timestamp);
            payload.put("limit", 10);

            String url;
            if (talkModel.mType == 5) {
                url = "https://api.chat.example/arena/room/expert/message/list/by/created_at";
            } else {
                url = "https://api.chat.example/arena/room/history/list/by/created_at";
            }
            HttpClient.post(url, payload.toString(), new HttpClient.HttpCallback() {
                @Override
                public void done(Exception error, String response) {
                    if (error != null || response == null) {
                        callback.onResult(null);
                        return;
                    }

                    try {
                        JSONObject dataPack = new JSONObject(response);
                        int errNo = dataPack.optInt("err_no", -1);
                        if (errNo != 0) {
                            callback.onResult(null);
                            return;
                        }
                        JSONObject data = dataPack.getJSONObject("result");
                        callback.onResult(data);

                    } catch (JSONException ignored) {
                        callback.onResult(null);
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the list from the provider's messages: they are copied, sorted, filtered by key,
     * tagged and given older-direction dividers. The time header is appended when absent, first in
     * an empty adapter, before the rows. The returned list holds the rows added, so an empty
     * result means nothing new was shown.
     */
    private ArrayList<ChatListItem> convertMessages(ArrayList<WaLabChatModel> messages) {
        ArrayList<ChatListItem> items = new ArrayList<>();
        if (messages == null || messages.isEmpty()) {
            return items;
        }

        ArrayList<WaLabChatModel> withState = new ArrayList<>(messages);

        LabMessageParser.sortByTime(withState);

        ArrayList<WaLabChatModel> filteredItems = filterDuplicates(withState);

        for (WaLabChatModel model : filteredItems) {
            ChatListItem item = new ChatListItem(model);
            item.extraHolder = talkModel;
            items.add(item);
        }

        if (items.isEmpty()) {
            return items;
        }

        items = messageMerger.insertOlderDividers(items);
        timeHeaderItem.setData(DateUtils.format(items.get(0).getTime()));

        if (adapter.indexOf(timeHeaderItem) == -1) {
            adapter.add(timeHeaderItem);
        }

        adapter.addAll(items);

        return items;
    }

    // Shows how many items lie below the first pending one, or resets when the list is at the bottom
    private void updateNewMessageHint() {
        // At the bottom the pending items no longer count, so they are cleared along with the
        // badge.
        if (selectedItems != null && selectedItems.size() >= 1) {
            if (isAtBottom) {
                selectedItems.clear();
                newMessageHint.setNum(0);
                return;
            }
            ChatListItem firstItem = selectedItems.get(0);
            int index = adapter.indexOf(firstItem);
            // The badge shows how many items lie at or after the first pending row; with 50 items
            // and that row at index 45 it shows 5.
            newMessageHint.setNum(adapter.size() - index);
        }
    }

    /**
     * Every touch-down stops the auto-scroll animation and goes to the input bar before normal
     * dispatch; the return value comes from the normal dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            stopScrollAnimation();
            chatBar.handleTouchEvent(event);
        }
        return super.dispatchTouchEvent(event);
    }

    private void stopScrollAnimation() {
        scrollAnimator.cancel();
    }

    /**
     * The order matters: isDetached is set first so delayed tasks stop, then the image request is
     * cleared, unless the activity is already destroyed. The view background and the mask strip
     * are recycled only when they are BitmapDrawables; the view background is a plain color from
     * the constructor. Then listeners, the event bus and user callbacks are removed, image rows
     * are cleared, audio stops and row observers are released.
     */
    @Override
    protected void onDetachedFromWindow() {
        isDetached = true;
        if (!ClickGuard.isActivityDestroyed(getContext())) {
            ImageRouter.with(getContext()).clear(backgroundImage);
        }
        Drawable background = getBackground();
        setBackground(null);
        if (background != null && background instanceof BitmapDrawable) {
            ((BitmapDrawable) background).getBitmap().recycle();
        }
        Drawable maskBackground = chatBgMask.getBackground();
        chatBgMask.setBackground(null);
        if (maskBackground != null && maskBackground instanceof BitmapDrawable) {
            ((BitmapDrawable) maskBackground).getBitmap().recycle();
        }
        super.onDetachedFromWindow();
        // onAttachedToWindow registers the model listener again, so a view detached and then
        // attached again keeps receiving messages.
        talkModel.removeTalkMessageChangedListener();
        MainThreadEventBus.getInstance().unregister(this);
        releaseViews(this);
        UserManager.getInstance().removeListener((Callbacks.EmptyListener) this);
        UserManager.getInstance().removeListener((Callbacks.BooleanCallback) this);
        AudioMedia.getInstance().stop();
        releaseItems();
    }

    /**
     * Drops observers on each row's data model and the state listener on each chat model, so these
     * models stop calling back into this view's rows.
     */
    private void releaseItems() {
        if (adapter != null && !adapter.isEmpty()) {
            for (Object o : adapter) {
                if (o instanceof ChatListItem) {
                    ChatListItem item = (ChatListItem) o;
                    Object model = item.getModel();
                    Object content = item.getDataModel();
                    if (content instanceof Observable) {
                        ((Observable) content).deleteObservers();
                    }
                    if (model instanceof WaLabChatModel) {
                        ((WaLabChatModel) model).getStateUpdater().setListener(null);
                    }
                }
            }
        }
    }

    /**
     * Walks the view tree depth-first and clears the image of every ChatImageView it finds; it
     * does not descend into those views.
     */
    private void releaseViews(View view) {
        if (view instanceof ChatImageView) {
            ((ChatImageView) view).clearImage();
            return;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                releaseViews(group.getChildAt(i));
            }
        }
    }

    /**
     * Reverses the detach steps, then refreshes by room type. Type 3 calls refreshData at once
     * from local data, then fetches the room from the server, merges it into the model and reloads
     * the background. Type 5 hides the banners and the input bar, waits 300ms, fetches group info,
     * copies it into the model and retitles; refreshData runs even when that fetch fails.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        isDetached = false;
        AudioMedia.getInstance().stop();
        UserManager.getInstance().addListener((Callbacks.EmptyListener) this);
        UserManager.getInstance().addListener((Callbacks.BooleanCallback) this);
        MainThreadEventBus.getInstance().register(this);
        talkModel.setTalkMessageModelChangedListener(this);
        if (talkModel.mType == 3) {
            refreshData();
            HttpClient.get("https://api.chat.example/arena/room/private/get?version=02&room=" + talkModel.mRoomId + "&uid="
                    + AppConfig.getUserId(), new HttpClient.HttpCallback() {
                @Override
                public void done(Exception e, String response) {
                    if (e != null || response == null) {
                        return;
                    }
                    try {
                        JSONObject data = new JSONObject(response);
                        // getInt throws when err_no is missing; the catch below ignores that, like
                        // any other failure, and leaves the model unchanged.
                        if (data.getInt("err_no") != 0 || data.isNull("result")) {
                            return;
                        }
                        ChatRoomManager.parseRoom(data.getJSONObject("result"), talkModel);
                        talkModel.changeModel();
                        loadBackground();
                    } catch (Exception ignored) {
                    }
                }
            });
        } else if (talkModel.mType == 5) {
            // Hidden until the group info arrives, so a stale joined or full state is not shown
            // first.
            fullRoomBanner.setVisibility(GONE);
            joinPrompt.setVisibility(GONE);
            chatBar.setVisibility(GONE);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    ChatManager.fetchGroupInfo(talkModel.mRoomId, new ResultCallback<GroupRoomInfo>() {
                        @Override
                        public void onResult(Exception e, GroupRoomInfo groupInfo) {
                            if (e == null && groupInfo != null) {
                                talkModel.mJoined = groupInfo.isJoined();
                                talkModel.mBackground = groupInfo.getBackground();
                                talkModel.mName = groupInfo.getName();
                                talkModel.mHost = "" + groupInfo.getHost().getUserId();
                                talkModel.mSize = groupInfo.getMemberCount();
                                // The server's capacity is merged into mExtraData only when
                                // mExtraData is already non-empty; refreshData reads it from there
                                // and falls back to 200.
                                if (StringUtils.isNotEmpty(talkModel.mExtraData)) {
                                    try {
                                        JSONObject extra = new JSONObject(talkModel.mExtraData);
                                        extra.put("capacity", groupInfo.getCapacity());
                                        talkModel.mExtraData = extra.toString();
                                    } catch (JSONException e1) {
                                        e1.printStackTrace();
                                    }
                                }
                                // The member JSON is rebuilt from the group's member list.
                                JSONArray members = new JSONArray();
                                for (WaUserInfoModel user : groupInfo.getMembers()) {
                                    members.put(user.getUserId());
                                }
                                talkModel.mMembers = members.toString();
                                talkModel.changeModel();
                                if (talkModel.mType == 3) {
                                    if (StringUtils.isEmpty(talkModel.mRemarkName)) {
                                        titleBar.setTitle(talkModel.mName);
                                    } else {
                                        titleBar.setTitle(talkModel.mRemarkName);
                                    }
                                } else {
                                    titleBar.setTitle(talkModel.mName + "（" + talkModel.mSize + "）");
                                }
                                loadBackground();
                            }
                            // Runs after success or failure, so the screen state always follows
                            // whatever the model holds.
                            refreshData();
                        }
                    });
                }
            }, 300);
        }
    }

    /**
     * Takes the full given size. The list gets what is left after the input bar and the title bar:
     * 1920 total with a 150 bar and a 200 title leaves 1570. Children measured with a 0 spec are
     * measured UNSPECIFIED and pick their own size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        ViewUtils.measureExactly(backgroundImage, width, height);
        // The full-room banner gets an exact width of 198dp and chooses its own height.
        fullRoomBanner.measure(MeasureSpec.makeMeasureSpec(ViewUtils.dpToPxRounded(198), MeasureSpec.EXACTLY), 0);
        joinPrompt.measure(0, 0);
        titleBar.measure(widthMeasureSpec, 0);
        notFriendBar.measure(widthMeasureSpec, 0);
        ViewUtils.measureExactly(chatBgMask, width, themeHeight);
        chatBar.measure(widthMeasureSpec, heightMeasureSpec);
        newMessageHint.measure(0, 0);
        ViewUtils.measureExactly(pullRecycleView, width, height - chatBar.getMeasuredHeight() - titleBar.getMeasuredHeight());
        ViewUtils.measureExactly(audioView, width, 0);
    }

    /**
     * A shrink of more than keyboardThreshold counts as the keyboard opening. For example, 2000 to
     * 1200 is a drop of 800, which puts the bar's header offset at h + 400 minus the bar height
     * and hides the mask strip. Growth or a small change counts as closed. The first call has oldh
     * 0, so it counts as closed. Afterwards the voice overlay is resized over the whole view, the
     * bar is reset and the list jumps to the end.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int heightDiff = oldh - h;
        // A large shrink means the soft keyboard is shown
        if (heightDiff > keyboardThreshold) {
            keyboardShown = true;
            chatBar.setHeaderOffset(h + heightDiff / 2 - chatBar.getMeasuredHeight());
            chatBgMask.setVisibility(GONE);
        } else {
            keyboardShown = false;
            chatBar.setHeaderOffset(h - chatBar.getMeasuredHeight());
            chatBgMask.setVisibility(VISIBLE);
        }
        // Only the first VoiceOverlayView child is resized and laid out; it is not handled in
        // onLayout.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof VoiceOverlayView) {
                ViewUtils.measureExactly(child, getMeasuredWidth(), getMeasuredHeight());
                ViewUtils.layoutAt(child, 0, 0);
                child.postInvalidate();
                break;
            }
        }
        chatBar.resetBarState();
        chatListView.scrollToPosition(adapter.size());
        // The list was just scrolled to the end, so it counts as at the bottom without waiting for
        // a scroll event.
        isAtBottom = true;
    }

    /**
     * The title bar is at the top; the not-friend bar, the mask strip, the audio view and the list
     * all start at the title's bottom, so the two strips overlap the top of the list. The input
     * bar follows the list's bottom, the badge sits 32dp from the right edge just above it, and
     * both banners are centered.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        ViewUtils.layoutAt(backgroundImage, 0, 0);
        ViewUtils.layoutAt(titleBar, 0, 0);
        ViewUtils.layoutAt(notFriendBar, 0, titleBar.getBottom());
        ViewUtils.layoutAt(chatBgMask, 0, titleBar.getMeasuredHeight());
        ViewUtils.layoutCenter(fullRoomBanner);
        ViewUtils.layoutCenter(joinPrompt);
        int titleHeight = titleBar.getMeasuredHeight();
        ViewUtils.layoutAt(audioView, 0, titleHeight);
        ViewUtils.layoutAt(pullRecycleView, 0, titleHeight);
        ViewUtils.layoutAt(chatBar, 0, pullRecycleView.getBottom());
        ViewUtils.layoutAt(newMessageHint, getMeasuredWidth() - newMessageHint.getMeasuredWidth() - ViewUtils.dpToPx(32),
                pullRecycleView.getBottom() - newMessageHint.getMeasuredHeight());
    }

    // Copies the strip of the background under the title bar and fades it out towards the top
    public void setTheme(Bitmap bitmap) {
        // ARGB_4444 keeps an alpha channel for the fade. The strip is copied from the part of the
        // bitmap that starts at status bar plus title bar height, measured in the bitmap's own
        // pixels, and is themeHeight tall.
        Bitmap.Config config = Bitmap.Config.ARGB_4444;
        final Bitmap themeBitmap = Bitmap.createBitmap(bitmap.getWidth(), themeHeight, config);
        new Canvas(themeBitmap)
                .drawBitmap(bitmap, new Rect(0, ViewUtils.getStatusBarHeight() + ViewUtils.getTitleBarHeight(), bitmap.getWidth(),
                        ViewUtils.getStatusBarHeight() + ViewUtils.getTitleBarHeight() + themeBitmap.getHeight()),
                new Rect(0, 0, themeBitmap.getWidth(), themeBitmap.getHeight()), null);
        // Runs the per-pixel loop off the UI thread. Alpha is rowFromBottom / height * 255: the
        // bottom row is fully transparent, and the top row of a strip 45 rows high gets int(44 /
        // 45 * 255) = 249, so the strip is most opaque next to the title bar. The colors are kept.
        new Thread() {
            @Override
            public void run() {
                int width = themeBitmap.getWidth();
                int height = themeBitmap.getHeight();
                for (int y = height - 1; y >= 0; y--) {
                    for (int x = 0; x < width; x++) {
                        int pixel = themeBitmap.getPixel(x, y);
                        int red = Color.red(pixel);
                        int green = Color.green(pixel);
                        int blue = Color.blue(pixel);
                        double rowFromBottom = height - y - 1;
                        double total = height;
                        int argb = Color.argb((int) (rowFromBottom * 1.0 / total * 255.0), red, green, blue);
                        themeBitmap.setPixel(x, y, argb);
                    }
                }
                // The finished bitmap is set on the UI thread.
                PrivateTalkView.this.post(new Runnable() {
                    @Override
                    public void run() {
                        chatBgMask.setBackground(new BitmapDrawable(getResources(), themeBitmap));
                    }
                });
            }
        }.start();
    }

    /**
     * Jumps to the end, then restarts the animator, which keeps nudging down in case rows grow
     * after layout and jumps again at the end if the list is still not at the bottom.
     */
    private void scrollToLatest() {
        chatListView.scrollToPosition(adapter.size());
        scrollAnimator.start();
    }

    /**
     * Static, so other screens can send with only a talk model. It builds a right-aligned
     * "request" message whose data and summary are both the text, sends it, and adds it to the
     * model's provider, which forwards it to an attached view. A group room the user has not
     * joined goes through checkJoined first.
     */
    public static void sendText(final String content, final WaTalkModel model) {
        if (model.mType == 5 && !model.mJoined) {
            //检验是否有权限发消息
            checkJoined(model, new ValueResultCallback() {
                @Override
                public void onResult(Object data) {
                    sendText(content, model);
                }
            });
            return;
        }
        WaLabChatModel statusModel = new WaLabChatModel();
        statusModel.mType = "request";
        statusModel.mData = content;
        statusModel.mRoom = model.mRoomId;
        statusModel.mSummary = content;
        statusModel.mFrom = "userbot_" + UserManager.getInstance().getUserId();

        WaChatStateModel stateModel = new WaChatStateModel();
        stateModel.setGravityRight(true);
        stateModel.setFrom(statusModel.mFrom);
        statusModel.setStateModel(stateModel);
        try {
            JSONObject payload = new JSONObject();
            payload.put("data", content);

            ChatManager.sendChatMessage(model.mRoomId, model.getOtherUserId(), payload.toString(), statusModel, false);
            model.getProvider().addMessage(statusModel);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a card message. The title, subtitle, url, jump key and jump type are packed into a
     * JSON object whose text is both the model data and the payload's "data" value. The summary is
     * a fixed card label, and the join check is the same as in sendText.
     */
    public static void sendImageText(final String title, final String subTitle, final String url, final String jumpKey, final String jumpType, final WaTalkModel model) {
        if (model.mType == 5 && !model.mJoined) {
            //检验是否有权限发消息
            checkJoined(model, new ValueResultCallback() {
                @Override
                public void onResult(Object data) {
                    sendImageText(title, subTitle, url, jumpKey, jumpType, model);
                }
            });
            return;
        }

        WaLabChatModel statusModel = new WaLabChatModel();
        statusModel.mType = "image_text";
        statusModel.mRoom = model.mRoomId;
        statusModel.mSummary = "[图文]";
        statusModel.mFrom = "userbot_" + UserManager.getInstance().getUserId();

        JSONObject data = new JSONObject();
        try {
            data.put("title", title);
            data.put("sub_title", subTitle);
            data.put("url", url);
            data.put("jump_key", jumpKey);
            data.put("jump_type", jumpType);
            data.put("type", "image_text");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        statusModel.mData = data.toString();

        WaChatStateModel stateModel = new WaChatStateModel();
        stateModel.setGravityRight(true);
        stateModel.setFrom(statusModel.mFrom);
        statusModel.setStateModel(stateModel);

        try {
            JSONObject payload = new JSONObject();
            payload.put("data", data.toString());

            ChatManager.sendChatMessage(model.mRoomId, model.getOtherUserId(), payload.toString(), statusModel, false);
            model.getProvider().addMessage(statusModel);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Static form of sendAudio for any talk model: the same message fields and join check, but no
     * list scroll, since no view may be attached.
     */
    public static void sendAudioTo(final FireworksItem item, final WaTalkModel model) {
        if (model.mType == 5 && !model.mJoined) {
            //检验是否有权限发消息
            checkJoined(model, new ValueResultCallback() {
                @Override
                public void onResult(Object data) {
                    sendAudioTo(item, model);
                }
            });
            return;
        }
        WaLabChatModel statusModel = new WaLabChatModel();
        statusModel.mType = "audio";
        WaChatStateModel stateModel = new WaChatStateModel();
        stateModel.setGravityRight(true);
        stateModel.setFrom("" + UserManager.getInstance().getUserId());
        statusModel.setStateModel(stateModel);
        statusModel.mRoom = model.mRoomId;
        statusModel.mFrom = "userbot_" + UserManager.getInstance().getUserId();
        statusModel.mSummary = "[语音]";
        statusModel.mData = item.toString();

        JSONObject payload = new JSONObject();
        try {
            payload.put("data", item.toString());

            ChatManager.sendChatMessage(model.mRoomId, model.getOtherUserId(), payload.toString(), statusModel, false);
            model.getProvider().addMessage(statusModel);
        } catch (JSONException e) {
        }
    }

    /**
     * Static form of sendImage: the path becomes the image source and is sent without upload,
     * using the same join check.
     */
    public static void sendImageTo(final String imagePath, final WaTalkModel model) {
        if (model.mType == 5 && !model.mJoined) {
            //检验是否有权限发消息
            checkJoined(model, new ValueResultCallback() {
                @Override
                public void onResult(Object data) {
                    sendImageTo(imagePath, model);
                }
            });
            return;
        }
        WaLabChatModel statusModel = new WaLabChatModel();
        statusModel.mType = "image";
        WaChatStateModel stateModel = new WaChatStateModel();
        stateModel.setGravityRight(true);
        stateModel.setFrom("" + UserManager.getInstance().getUserId());
        statusModel.setStateModel(stateModel);
        statusModel.mRoom = model.mRoomId;
        statusModel.mFrom = "userbot_" + UserManager.getInstance().getUserId();
        statusModel.mSummary = "[图片]";
        ImageResult imageResult  = new ImageResult(statusModel.mData);
        imageResult.setSrc(imagePath);
        statusModel.mData = imageResult.toString();
        JSONObject payload = new JSONObject();
        try {
            payload.put("data", imageResult.toString());
            ChatManager.sendChatMessage(model.mRoomId, model.getOtherUserId(),payload.toString(), statusModel, false);
            model.getProvider().addMessage(statusModel);
        } catch (JSONException e) {
        }
    }

    /**
     * Refreshes the join state from the server. On a fetch error or a null result nothing happens
     * and the callback is dropped. When the user has not joined, a warning toast is shown and the
     * callback is not called. Otherwise mJoined is true and the callback runs with null, which is
     * what ends the callers' recursion.
     */
    private static void checkJoined(final WaTalkModel model, final ValueResultCallback callback) {
        ChatManager.fetchGroupInfo(model.mRoomId, new ResultCallback<GroupRoomInfo>() {
            @Override
            public void onResult(Exception e, GroupRoomInfo response) {
                if (e != null || response == null) {
                    return;
                }
                model.mJoined = response.isJoined();
                if (!model.mJoined) {
                    AppUiManager.getInstance().showWarningToast("请先加入该聊天室~");
                    return;
                }
                callback.onResult(null);
            }
        });
    }

    /**
     * Fills the list from the provider's stored messages. When that adds rows, it only checks for
     * a prize notice; otherwise it shows the spinner and loads server history as a refresh.
     */
    private void refreshRoomState() {
        List<ChatListItem> history = convertMessages(chatProvider.getSortedItems());
        if (history != null && !history.isEmpty()) {
            checkPrizeNotice();
            return;
        }

        pullRecycleView.setRefreshing(true);
        loadMore(true);
    }

    /**
     * Resets the banners, binds the menu button for the room type, then loads what that type
     * needs. Type 3 loads the block state, the score and the messages. Type 5 checks membership; a
     * user who has not joined sees either the full banner or the invite instead of the list and
     * input bar. With a capacity of 50 and mSize of 50, the room counts as full.
     */
    public void refreshData() {
        joinPrompt.setVisibility(GONE);

        fullRoomBanner.setVisibility(GONE);

        titleBar.setActionListener(new ActionCallback() {
            @Override
            public void execute() {
                if (talkModel.mType == 3) {
                    showMoreMenu();
                } else if (talkModel.mType == 5) {
                    showGroupMenu();
                }
            }
        });
        if (talkModel.mType == 3) {
            subscribeUser();
            loadScore(talkModel);
            refreshRoomState();
        } else if (talkModel.mType == 5) {
            refreshJoinState();
            if (!talkModel.mJoined) {
                pullRecycleView.setVisibility(GONE);
                chatBar.setVisibility(GONE);

                // 200 is the capacity used when mExtraData is empty, fails to parse or has no
                // capacity key.
                int maxCount = 200;
                if (StringUtils.isNotEmpty(talkModel.mExtraData)) {
                    try {
                        JSONObject extraJson = new JSONObject(talkModel.mExtraData);
                        maxCount = extraJson.optInt("capacity", 200);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (talkModel.mSize >= maxCount) {
                    fullRoomBanner.setVisibility(VISIBLE);
                    joinPrompt.setVisibility(GONE);
                } else {
                    fullRoomBanner.setVisibility(GONE);
                    joinPrompt.setVisibility(VISIBLE);
                }
            } else {
                pullRecycleView.setVisibility(VISIBLE);
                chatBar.setVisibility(VISIBLE);
                refreshRoomState();
            }
        }
    }

    /**
     * Refreshes otherUserId, drops fast repeat taps and finishing activities, hides the keyboard
     * and shows the score popup with the given text. A click inside the popup scrolls the chat to
     * the newest message.
     */
    public void showPopup(String content) {
        findOtherUser();
        if (ClickGuard.isFastClick()) {
            return;
        }
        if (ClickGuard.isActivityFinishing(getContext())) {
            return;
        }

        ClickGuard.hideSoftInput(chatBar);

        ScorePopupView pPopView = new ScorePopupView(getContext(), otherUserId, talkModel, content);
        pPopView.clickCallback = new ActionCallback() {
            @Override
            public void execute() {
                scrollToLatest();
            }
        };
        AppUiManager.getInstance().showGestureView(pPopView);
    }

    /**
     * Never consumes back presses, as onBackPressed returns false; on dismiss it hides the
     * keyboard before the parent's dismiss runs.
     */
    public class ChatCallback extends BackPressHandler.CollectionSourceOption {
        @Override
        public boolean onBackPressed(boolean isSystemBack, MotionEvent detectEvent, View targetView) {
            return false;
        }

        @Override
        public void onDismiss() {
            AppUiManager.getInstance().hideKeyboard();
            super.onDismiss();
        }
    }

    /**
     * Draws the drawable at its intrinsic size, using RGB_565 for opaque drawables and ARGB_8888
     * otherwise. A drawable without an intrinsic size reports -1, and createBitmap rejects that
     * with IllegalArgumentException.
     */
    public static android.graphics.Bitmap drawableToBitmap(Drawable drawable) {
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(width, height,
                drawable.getOpacity() != PixelFormat.OPAQUE ? android.graphics.Bitmap.Config.ARGB_8888
                        : android.graphics.Bitmap.Config.RGB_565);
        android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Returns true in every case.
     */
    public boolean isListening() {
        return true;
    }

}
