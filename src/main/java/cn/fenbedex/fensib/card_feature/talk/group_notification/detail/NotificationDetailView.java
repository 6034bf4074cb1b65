/*
 * Shows one post and its comment thread, loaded by post id, under a group-themed title bar, with a
 * comment input bar (or a "send to" hint in its place) and a floating danmu button. Every
 * constructor runs initViews, which builds the child views and starts loadSession; the HTTP result
 * is parsed into a ChatItem and passed to setModel, which fills the card and themes the title bar.
 * Card events return through streamListBridge and dispatch on numeric event types. Comments go
 * from the input bar through sendComment's login and membership checks into a send method, which
 * adds a local entry at once and then posts it; currentComment holds the reply target for that
 * path.
 */
package cn.fenbedex.fensib.card_feature.talk.group_notification.detail;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.List;

import cn.fenbedex.corelib.core.ActionCallback;
import cn.fenbedex.corelib.core.ExceptionCallback;
import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.corelib.core.ui.UiUtils;
import cn.fenbedex.corelib.core.utils.ColorUtils;
import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.WaApplication;
import cn.fenbedex.fensib.chat.list.ChatListItem;
import cn.fenbedex.fensib.chat.list.LegoActionManager;
import cn.fenbedex.fensib.chat.list.WaUserInfoModel;
import cn.fenbedex.fensib.common.WaLabChatModel;
import cn.fenbedex.fensib.common.base_model.ChatSession;
import cn.fenbedex.fensib.common.base_model.FeedEntryHolder;
import cn.fenbedex.fensib.common.base_model.GroupInfoModel;
import cn.fenbedex.fensib.common.base_model.MessageParser;
import cn.fenbedex.fensib.common.room.chat.WaTalkModel;
import cn.fenbedex.fensib.danmu.DanmuHelper;
import cn.fenbedex.fensib.framework.media.AudioMedia;
import cn.fenbedex.fensib.framework.share.SocialShareHelper;
import cn.fenbedex.fensib.group.GroupCardModel;
import cn.fenbedex.fensib.group.ListBridge;
import cn.fenbedex.fensib.group.WaGroupStreamBasicCard;
import cn.fenbedex.fensib.group.WaGroupStreamCombinationCard;
import cn.fenbedex.fensib.home.user.fansgroup.FansGroup;
import cn.fenbedex.fensib.home.user.fansgroup.BorderedImageView;
import cn.fenbedex.fensib.home.user.fansgroup.CommentInputBar;
import cn.fenbedex.fensib.home.user.fansgroup.FansGroupManager;
import cn.fenbedex.fensib.home.user.ugc.WaEditUGCView;
import cn.fenbedex.fensib.widget.SelectPopup;
import cn.fenbedex.fensib.widget.TitleBar;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BaseDialog;
import unnamed.CachePolicy;
import unnamed.CircleCropTransformation;
import unnamed.IconButton;
import unnamed.ImageLoader;
import unnamed.ImageRequestOptions;
import unnamed.ImageUrlUtil;
import unnamed.KeyboardHeightHelper;
import unnamed.LayoutConfig;
import unnamed.ChatItem;
import unnamed.StateLayout;
import unnamed.StatusBarUtils;
import unnamed.HttpClient;
import unnamed.TextCommentView;
import unnamed.ThemeParser;
import unnamed.ViewUtils;
import unnamed.ClickGuard;
import unnamed.ViewClickListener;
import unnamed.Analytics;
import unnamed.UserManager;

public class NotificationDetailView extends FrameLayout {
    /**
     * Wraps scrollView and switches between loading, error and content states as loadSession
     * progresses; its retry listener reruns loadSession.
     */
    private StateLayout loadingLayout;
    private ScrollView scrollView;
    /**
     * Kept GONE until setModel gives it a model, so an empty card is not shown while loading.
     */
    private WaGroupStreamCombinationCard card;
    /**
     * Receives every size change from onSizeChanged so it can tell whether the soft keyboard is
     * open.
     */
    private KeyboardHeightHelper scrollHelper;
    /**
     * Created in initViews, so it exists only after a constructor has called initViews; the
     * delegating constructor and the setters below depend on that.
     */
    private ListBridge streamListBridge;
    /**
     * Built in setModel. It is also copied into currentComment.group so that refreshCurrentCard
     * can reach the card to redraw it.
     */
    private GroupCardModel groupModel;
    private boolean isMoment;
    private TextView groupTitleView;
    private TextView prefixView;
    private BorderedImageView avatarView;
    private ValueResultCallback topListener;
    private IconButton moreButton;
    private DetailTitleBar titleBar;
    /**
     * The post being shown. It stays null with the id-only constructor until loadSession's
     * response reaches setModel.
     */
    private ChatItem sessionModel;
    /**
     * Group info for the post. It becomes streamListBridge.currentModel during initViews and is
     * passed to the public-group check in sendComment.
     */
    private GroupInfoModel legoModel;
    /**
     * Post id sent as lego_id in the loadSession request.
     */
    private long legoId;
    private ImageView danmuButton;
    private CommentInputBar inputBar;
    /**
     * Comment being replied to. When it is null or was sent by the current user, the send methods
     * replace it with a fresh placeholder whose loader is the post itself.
     */
    private ChatSession currentComment;
    private ResultCallback<ChatSession> commentDoneCallback;
    private TextView shareHint;
    private boolean needAnonymous = false;
    /**
     * Bridge of the page underneath. Events 21 and 22 are forwarded to it, and it receives event
     * 28 after a delete.
     */
    private ListBridge lastPageListBridge;
    private ChatSession mirrorComment;
    /**
     * Read inside initViews, so only a value assigned before initViews runs takes effect. Only the
     * id-based constructor assigns it.
     */
    private boolean showDelete = true;

    /**
     * Assigns showDelete before initViews so the card's delete button is hidden when showDel is
     * false.
     */
    public NotificationDetailView(@NonNull Context context, long legoId, boolean showDel) {
        super(context);
        this.legoId = legoId;
        this.showDelete = showDel;

        initViews(context);
    }

    public NotificationDetailView(@NonNull Context context, ChatItem model, GroupInfoModel groupInfoModel) {
        super(context);
        sessionModel = model;
        // model must be non-null because its id and user are read here.
        legoId = sessionModel.id;
        legoModel = groupInfoModel;
        // When no group info is passed, the post's own user field is used as the group model. It
        // has to be in place before initViews copies it into streamListBridge.currentModel.
        if (legoModel == null) {
            legoModel = sessionModel.user;
        }
        initViews(context);
    }

    public NotificationDetailView(@NonNull Context context, ChatItem model) {
        this(context, model, (GroupInfoModel) null);
    }

    public NotificationDetailView(@NonNull Context context, ChatItem model, boolean all) {
        this(context, model, (GroupInfoModel) null);
        // Assigned after delegating, because streamListBridge exists only once initViews has run
        // in the delegated constructor.
        streamListBridge.enableLike = all;
    }

    /**
     * Replaces the input bar with a tappable "Send to: title" pill. A tap goes back, shares the
     * post, and in the share callback sends it to the given chat. The callback's exception
     * argument is not checked.
     */
    public void showSendTo(String title, WaTalkModel model) {
        inputBar.setVisibility(GONE);
        shareHint.setText("发送给：" + title);
        shareHint.setVisibility(VISIBLE);
        shareHint.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUiManager.getInstance().handleBack();
                SocialShareHelper.getInstance().shareFeedWithCallback(sessionModel, new ExceptionCallback() {
                    @Override
                    public void onDone(Exception e) {
                        AppUiManager.getInstance().hasFloating();
                        SocialShareHelper.getInstance().sendToChat(model);
                    }
                });
            }
        });
    }

    public void showInputBar() {
        inputBar.setVisibility(VISIBLE);
        shareHint.setVisibility(GONE);
    }

    public void showPictureFooter() {
        card.showPictureFooter();
    }

    public void setTitleText(String title) {
        titleBar.updateTitle(title);
    }

    /**
     * bindModel ignores later calls once the title bar holds a model, so only the first usable
     * model themes it. The background changes only when the model has a theme.
     */
    public void setGroupModel(GroupInfoModel model) {
        this.legoModel = model;
        titleBar.bindModel(legoModel);
        if (model == null || model.theme == null) {
            return;
        }
        setBackgroundColor(legoModel.theme.getPrimaryColor());
    }

    /**
     * Passing true also turns on time display in the card. Passing false leaves showTime as it
     * was.
     */
    public void setNeedAnonymous(boolean needAnonymous) {
        this.needAnonymous = needAnonymous;
        if (this.needAnonymous) {
            streamListBridge.showTime = true;
        }
    }

    public void setLastPageListBridge(ListBridge lastPageListBridge) {
        this.lastPageListBridge = lastPageListBridge;
    }

    /**
     * showHeader mirrors this flag. In event 15 it skips the membership check before the comment
     * options open.
     */
    public void setIsMoment(boolean isMoment) {
        this.isMoment = isMoment;
        if (streamListBridge != null) {
            streamListBridge.showHeader = isMoment;
        }
    }

    public void setTopListener(ValueResultCallback topListener) {
        this.topListener = topListener;
    }

    /**
     * Status bar color captured in initViews and restored in onDetachedFromWindow, after the title
     * bar has recolored the status bar.
     */
    int statusBarColor = -1;

    /**
     * Builds the children in order: title bar, loading layout holding the scroll view and card,
     * input bar, share hint, danmu button. It calls loadSession last so every view the response
     * handler touches already exists.
     */
    private void initViews(Context context) {
        statusBarColor = StatusBarUtils.currentColor;

        // Neutral background shown until a group theme is applied by setGroupModel or setModel.
        setBackgroundColor(0xfff1f3f5); //初始默认背景

        scrollHelper = new KeyboardHeightHelper(context);

        titleBar = new DetailTitleBar(getContext());
        addView(titleBar);

        loadingLayout = new StateLayout(context);
        scrollView = new ScrollView(context);

        card = new WaGroupStreamCombinationCard(context);
        card.disableBackground();

        if (!showDelete) {
            card.hideDelBtn();
        }

        card.setVisibility(GONE);
        scrollView.addView(card);
        scrollView.setBackgroundColor(0x08000000);

        loadingLayout.setContent(scrollView);
        LayoutConfig layoutConfig = new LayoutConfig();
        layoutConfig.whiteBackground = true;
        loadingLayout.setConfig(layoutConfig);
        addView(loadingLayout);
        loadingLayout.getLoadingView().setBackgroundColor(Color.TRANSPARENT);
        // The error state's retry button repeats the whole load.
        loadingLayout.setOnRetryListener(new ViewClickListener() {
            @Override
            public void onClicked(View view) {
                loadSession();
            }
        });

        streamListBridge = new ListBridge() {
            @Override
            public void onEvent(int type, Object data) {

                // Read when each event arrives, so it reflects the post that setModel most
                // recently assigned.
                final Long legoId = sessionModel.id;
                switch (type) {
                    // Event 15 opens the comment options for the tapped comment. A user who is not
                    // logged in gets a login prompt; one who fails the second login check gets the
                    // account page. Moment pages and public groups go straight to the options.
                    // Otherwise membership is checked asynchronously, and a failed check (null) or
                    // a non-member result opens the group page instead.
                    case 15:
                        if (!AppConfig.isLogin()) {
                            UserManager.getInstance().promptLogin();
                            return;
                        }

                        if (!UserManager.getInstance().isLoggedIn()) {
                            UserManager.getInstance().openAccountPage();
                            return;
                        }

                        if (showHeader) {
                            showCommentOptions((ChatSession) data);
                            return;
                        }

                        if (FansGroupManager.isPublicGroup(currentModel, sessionModel, null)) {
                            showCommentOptions((ChatSession) data);
                            return;
                        }

                        FansGroupManager.checkMemberStatus(sessionModel.header.getSubText(), AppConfig.getUid(), new ValueResultCallback<Boolean>() {
                            @Override
                            public void onResult(Boolean result) {
                                if (result == null) {
                                    FansGroupManager.getInstance().openGroupById(getContext(), sessionModel.header.getSubText());
                                    return;
                                }

                                if (!result.booleanValue()) {
                                    FansGroupManager.getInstance().openGroupById(getContext(), sessionModel.header.getSubText());
                                    return;
                                }

                                showCommentOptions((ChatSession) data);
                            }
                        });

                        break;

                    case 1:
                        FansGroupManager.getInstance().shareTopic(sessionModel);
                        break;

                    // Event 17 asks for confirmation, then deletes the post. When the delete call
                    // reports back, the page goes back whatever the result value is, and the page
                    // underneath gets event 28 with the post so it can drop it.
                    case 17:
                        BaseDialog dialog = AppUiManager.getInstance().createDialog();
                        if (dialog == null) {
                            return;
                        }

                        dialog.setMessage("确定要删除吗").setConfirmCallback(new ExceptionCallback() {
                            @Override
                            public void onDone(Exception e) {
                                final Long legoId = sessionModel.id;

                                FansGroupManager.getInstance().deleteLego(legoId, new ValueResultCallback() {
                                    @Override
                                    public void onResult(Object result) {
                                        AppUiManager.getInstance().handleBack();

                                        if (lastPageListBridge == null) {
                                            return;
                                        }

                                        lastPageListBridge.onEvent(28, sessionModel);
                                    }
                                });
                            }
                        }).show();

                        break;

                    case 2:
                        AppUiManager.getInstance().showStatusToast("share2");
                        break;

                    case 21:
                        if (lastPageListBridge != null) {
                            lastPageListBridge.onEvent(21, data);
                        }
                        break;

                    case 22:
                        if (lastPageListBridge != null) {
                            lastPageListBridge.onEvent(22, data);
                        }
                        break;

                    // Event 23 toggles the featured mark. The current state (selected time above
                    // 0) is sent along with the post id and the group id, taken from currentModel
                    // or else from the header's sub text. A non-null result flips the local state:
                    // an unfeatured post gets the current time, and a featured one gets 0. The
                    // header is then notified so the card redraws.
                    case 23:
                        FansGroup info = sessionModel.header.getFansGroup();
                        final boolean isSelected = info.getSelectedTime() > 0;

                        FansGroupManager.getInstance().setLegoSelected(isSelected, legoId, currentModel != null ? currentModel.groupId : sessionModel.header.getSubText(), new ValueResultCallback() {
                            @Override
                            public void onResult(Object result) {
                                if (result == null) {
                                    return;
                                }

                                String hint = "设置精华成功";
                                if (!isSelected) {
                                    sessionModel.header.getFansGroup().setSelectedTime(System.currentTimeMillis());
                                    sessionModel.header.notifyChanged();
                                } else {
                                    hint = "取消精华成功";
                                    sessionModel.header.getFansGroup().setSelectedTime(0);
                                    sessionModel.header.notifyChanged();
                                }

                                AppUiManager.getInstance().showStatusToast(hint);
                            }
                        });
                        break;

                    // Event 24 toggles the favorite flag the same way. The state read before the
                    // call decides both the local flip and which toast appears, and a null result
                    // changes nothing.
                    case 24:
                        boolean isFavorite = sessionModel.header.isFavorite();
                        LegoActionManager.getInstance().toggleFavorite(legoId, isFavorite, new ValueResultCallback() {
                            @Override
                            public void onResult(Object result) {
                                if (result == null) {
                                    return;
                                }

                                String hint = "收藏成功";
                                if (isFavorite) {
                                    sessionModel.header.setFavorite(false);
                                    hint = "取消收藏成功";
                                } else {
                                    sessionModel.header.setFavorite(true);
                                }

                                AppUiManager.getInstance().showStatusToast(hint);
                            }
                        });

                        break;

                    // Event 18 hides the card's pick/diss control and then leaves the page.
                    case 18:
                        card.hidePickOrDiss();
                        AppUiManager.getInstance().handleBack();
                        break;

                    // Event 27 opens an editor on this post with the current group model, attached
                    // through the UI manager with the editor's own callback.
                    case 27:
                        WaEditUGCView editUGCView = new WaEditUGCView(getContext(), currentModel, sessionModel, true);
                        AppUiManager.getInstance().attachView(editUGCView, editUGCView.getUGCViewCallback());
                        break;
                }
            }
        };

        streamListBridge.useCompactImage = true;
        // Copies the group model at construction time. A later setGroupModel updates legoModel but
        // does not reassign this.
        streamListBridge.currentModel = legoModel;

        card.setStreamListBridge(streamListBridge);

        inputBar = new CommentInputBar(getContext());
        // The send handlers map to type codes 0 text, 1 image and 2 rich. sendByType later uses
        // these codes to pick the send method. The returned boolean comes straight from
        // sendComment.
        inputBar.setSendListener(new CommentInputBar.SendListener() {
            @Override
            public boolean onSendText(String text) {
                return sendComment(text, 0);
            }

            @Override
            public boolean onSendImage(String url) {
                return sendComment(url, 1);
            }

            @Override
            public boolean onSendRich(String model) {
                return sendComment(model, 2);
            }
        });
        addView(inputBar);

        shareHint = new TextView(getContext());
        shareHint.setTextColor(0xFFFFFFFF);
        shareHint.setTextSize(14);
        shareHint.setGravity(Gravity.CENTER);
        shareHint.setPadding(0, ViewUtils.dpToPxRounded(4), 0, ViewUtils.dpToPxRounded(4));

        GradientDrawable shareHintDrawable = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{0xFF18A5FF, 0xFF117BFD});
        float round = ViewUtils.dpToPxRounded(16);
        shareHintDrawable.setCornerRadii(new float[]{round, round, round, round, round, round, round, round});
        shareHint.setBackground(shareHintDrawable);

        shareHint.setVisibility(GONE);
        addView(shareHint);

        danmuButton = new ImageView(context);
        danmuButton.setImageResource(R.drawable.danmu_bottom_btn);
        danmuButton.setOnClickListener(new ViewClickListener() {
            @Override
            public void onClicked(View view) {
                if (ClickGuard.isFastClick()) {
                    return;
                }
                Analytics.getInstance().onEvent(getContext(), "fanquan_addtimeline");
                DanmuHelper.showEditor(getContext(), card);
            }
        });
        danmuButton.setVisibility(GONE);
        addView(danmuButton);

        loadSession();
    }

    /**
     * Returns false only when login is needed or the post has no header. It returns true in every
     * other case, including while a membership check is still pending, so true means the input was
     * accepted, not that it was posted.
     */
    private Boolean sendComment(final String content, final int type) {
        if (!AppConfig.isLogin()) {
            UserManager.getInstance().promptLogin();
            return false;
        }

        if (!UserManager.getInstance().isLoggedIn()) {
            UserManager.getInstance().openAccountPage();
            return false;
        }

        // Moment pages and public groups post without checking membership.
        if (isMoment) {
            sendByType(content, type);
            return true;
        }

        if (FansGroupManager.isPublicGroup(legoModel, sessionModel, sessionModel.header)) {
            sendByType(content, type);
            return true;
        }

        if (sessionModel.header == null) {
            return false;
        }

        // Asynchronous membership check against the group id in the header's sub text. A null
        // result means the check failed and shows a network-error toast. A non-member is sent to
        // the group page, and text input is put back into the bar so it is not lost; image and
        // rich input are not restored.
        FansGroupManager.checkMemberStatus(sessionModel.header.getSubText(), AppConfig.getUid(), new ValueResultCallback<Boolean>() {
            @Override
            public void onResult(Boolean result) {

                String hint = null;

                if (result == null) {
                    hint = "网络错误，请稍后重试";
                } else {
                    if (result) {
                        sendByType(content, type);
                    } else {
                        FansGroupManager.getInstance().openGroupById(getContext(), sessionModel.header.getSubText());
                        if (type == 0) {
                            inputBar.setText(content);
                        }
                    }
                }

                if (hint != null) {
                    AppUiManager.getInstance().showWarningToast(hint);
                }

            }
        });

        return true;
    }

    /**
     * Any type other than 0 or 1 is treated as rich content.
     */
    private void sendByType(String content, int type) {
        if (type == 0) {
            sendTextComment(content);
        } else if (type == 1) {
            sendImageComment(content);
        } else {
            sendRichComment(content);
        }
    }

    /**
     * Opens actions for a tapped comment. The current user's own comment gets a Copy/Delete popup
     * and does not open the input. Another user's comment opens the input with a "Reply name:"
     * hint. A null comment, or one without a sender, gets a generic comment hint.
     */
    public void showCommentOptions(ChatSession model) {
        currentComment = model;

        WaUserInfoModel user = null;

        if (currentComment != null) {
            // Attaching the card model lets refreshCurrentCard redraw the card after a delete or a
            // new reply.
            currentComment.group = groupModel;
            user = currentComment.sender;
        }

        if (user != null) {
            if (user.getUserId() == AppConfig.getUid()) {
                SelectPopup popup = new SelectPopup(getContext());
                popup.setList(new String[]{"复制", "删除"});
                popup.setSelectListener(new SelectPopup.OnSelectListener() {
                    @Override
                    public void onItemSelected(int pos, String option) {
                        switch (pos) {
                            case 0:
                                ClickGuard.copyText(getContext(), "回复", TextCommentView.summaryOf(currentComment));
                                break;
                            case 1:
                                // Delete removes the comment from its parent's list before the
                                // server call and redraws at once, without waiting for a result.
                                currentComment.loader.subItems.remove(currentComment);
                                FansGroupManager.deleteCommentOf(currentComment);
                                refreshCurrentCard();
                                break;
                        }
                    }
                });

                popup.show();

                return;
            } else {
                inputBar.setHint("回复" + user.getNickName() + ":");
            }
        } else {
            inputBar.setHint("评论一下吧:");
        }

        // Stays 0 when currentComment or its loader is null; the exception from that lookup is
        // swallowed on purpose.
        long hintId = 0;
        try {
            hintId = currentComment.loader.id;
        } catch (Exception e) {

        }

        // The target's identity hash (0 for null) tells the input bar which reply target it is
        // opening for.
        inputBar.openInput(System.identityHashCode(currentComment), hintId);
    }

    /**
     * Adds a text comment locally and then posts it. Both text and url hold the content, and the
     * receiver field holds the current user's model.
     */
    private void sendTextComment(String content) {
        ChatSession comment = new ChatSession();
        FeedEntryHolder feedEntryHolder = new FeedEntryHolder();
        feedEntryHolder.id = "text";
        feedEntryHolder.text = content;
        feedEntryHolder.url = content;
        comment.listener = feedEntryHolder;

        comment.receiver = UserManager.getInstance().buildUserModel();

        // A reply to the user's own comment is turned into a top-level comment by clearing the
        // target.
        if (currentComment != null) {
            if (currentComment.sender != null && currentComment.sender.getUserId() == AppConfig.getUid()) {
                currentComment = null;
            }
        }

        // Reply path: the new entry records the target's sender, and the target itself is the
        // loader whose timestamp becomes refer_msg_id.
        if (currentComment != null) {
            comment.sender = currentComment.sender;
            sessionModel.subItems.add(comment);
            refreshCurrentCard();
            postComment(content, currentComment, comment);
        } else {
            // Top-level path: a placeholder ChatSession stands in as the target. Its loader is set
            // only after the redraw but before postComment, which reads loader.loader.id for
            // lego_id. The placeholder's timestamp stays 0, so refer_msg_id is sent as -1.
            currentComment = new ChatSession();
            sessionModel.subItems.add(comment);
            currentComment.group = groupModel;
            sessionModel.header.commentCount++;
            refreshCurrentCard();
            currentComment.loader = sessionModel;
            postComment(content, currentComment, comment);
        }
    }

    /**
     * Same flow as sendTextComment. The stored and posted content is the image JSON built from the
     * url, and "[image]" (in Chinese) is kept as the url field.
     */
    private void sendImageComment(String url) {
        ChatSession comment = new ChatSession();
        FeedEntryHolder feedEntryHolder = new FeedEntryHolder();
        feedEntryHolder.id = "image";
        feedEntryHolder.text = MessageParser.buildImageJson(url);
        feedEntryHolder.url = "[图片]";
        comment.listener = feedEntryHolder;

        comment.receiver = UserManager.getInstance().buildUserModel();

        if (currentComment != null) {
            if (currentComment.sender != null && currentComment.sender.getUserId() == AppConfig.getUid()) {
                currentComment = null;
            }
        }

        if (currentComment != null) {
            comment.sender = currentComment.sender;
            sessionModel.subItems.add(comment);
            refreshCurrentCard();
            postComment(feedEntryHolder.text, currentComment, comment);
        } else {
            currentComment = new ChatSession();
            sessionModel.subItems.add(comment);
            currentComment.group = groupModel;
            sessionModel.header.commentCount++;
            refreshCurrentCard();
            currentComment.loader = sessionModel;
            postComment(feedEntryHolder.text, currentComment, comment);
        }
    }

    /**
     * Same flow as sendTextComment, but the raw string is parsed into display items on the local
     * entry. The unparsed string is what gets posted.
     */
    private void sendRichComment(String url) {
        ChatSession comment = new ChatSession();
        List<FeedEntryHolder> holder = MessageParser.parseItems(url, true);
        for (FeedEntryHolder feedItem : holder) {
            comment.items.add(new ChatListItem(new WaLabChatModel(feedItem)));
        }

        comment.receiver = UserManager.getInstance().buildUserModel();

        if (currentComment != null) {
            if (currentComment.sender != null && currentComment.sender.getUserId() == AppConfig.getUid()) {
                currentComment = null;
            }
        }

        if (currentComment != null) {
            comment.sender = currentComment.sender;
            sessionModel.subItems.add(comment);
            refreshCurrentCard();
            postComment(url, currentComment, comment);
        } else {
            currentComment = new ChatSession();
            sessionModel.subItems.add(comment);
            currentComment.group = groupModel;
            sessionModel.header.commentCount++;
            refreshCurrentCard();
            currentComment.loader = sessionModel;
            postComment(url, currentComment, comment);
        }
    }

    public void setCommentDoneCallback(ResultCallback<ChatSession> callback) {
        commentDoneCallback = callback;
    }

    /**
     * Marks the target's card model selected and sets it back on its card, then refreshes the
     * footer when the card is a combination card. Any exception, such as a null currentComment or
     * group, is swallowed, so a redraw may silently not happen.
     */
    private void refreshCurrentCard() {
        try {
            currentComment.group.selected = true;
            currentComment.group.getCard().setModel(currentComment.group);

            if (mirrorComment != null) {
                mirrorComment.group.selected = true;
                mirrorComment.group.getCard().setModel(currentComment.group);
            }

            WaGroupStreamBasicCard miniCard = currentComment.group.getCard();
            if (miniCard instanceof WaGroupStreamCombinationCard) {
                ((WaGroupStreamCombinationCard) miniCard).getFooterView().refresh();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Nothing is posted for empty content or a null loader, but the local entry the caller already
     * added stays in the list.
     */
    private void postComment(String content, ChatSession loader, final ChatSession comment) {
        if (ClickGuard.isEmpty(content)) {
            return;
        }

        if (loader == null) {
            return;
        }

        final JSONObject object = new JSONObject();

        try {
            object.put("lego_id", loader.loader.id);
            object.put("uid", AppConfig.getUid());

            // Example: a reply to a comment whose timestamp is 1234 sends refer_msg_id 1234. The
            // top-level placeholder has timestamp 0 and sends -1.
            long replyId = loader.timestamp == 0 ? -1 : loader.timestamp;

            object.put("refer_msg_id", replyId);

            JSONObject contentObject = new JSONObject();
            contentObject.put("data", content);

            // The payload's content field is itself a JSON string wrapping the text under "data",
            // not a nested object.
            object.put("content", contentObject.toString());
        } catch (JSONException e) {

        }

        HttpClient.post("https://chatbot.api.service.example/arena/room/lego/comment/post", object.toString(), new HttpClient.HttpCallback() {
            @Override
            public void done(Exception error, String response) {
                // Success depends only on err_no being 0. Parse errors after that point are caught
                // and do not undo success.
                boolean success = false;
                if (error == null && response != null) {
                    try {
                        JSONObject object = new JSONObject(response);

                        int errno = object.getInt("err_no");
                        if (errno == 0) {
                            success = true;
                        }

                        JSONObject result = object.optJSONObject("result");

                        result.optJSONObject("points");

                        JSONObject beans = result.optJSONObject("beans");
                        if (beans != null) {
                            int total_bean_delta = beans.optInt("total_bean_delta");
                            int total_bean = beans.optInt("total_bean");

                            AppUiManager.getInstance().notifyBeanListeners(total_bean_delta, total_bean);
                        }

                        // The server's msg_id is stored as the new entry's timestamp, so a later
                        // reply to this entry refers to it.
                        JSONObject commentObject = result.optJSONObject("comment");
                        if (commentObject != null) {
                            long msgId = commentObject.optLong("msg_id");
                            comment.timestamp = msgId;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (success) {
                    AppUiManager.getInstance().showSuccessToast("评论成功");
                    if (commentDoneCallback != null) {
                        commentDoneCallback.onResult(null, comment);
                    }
                    // The scroll is delayed so it runs after the new comment has been laid out.
                    // The large offset is clamped by ScrollView to the bottom.
                    AppUiManager.getInstance().postTaskDelayed(new ActionCallback() {
                        @Override
                        public void run() {
                            scrollView.smoothScrollTo(0, 10000000);
                        }
                    }, 200);
                } else {
                    AppUiManager.getInstance().showWarningToast("评论失败，请稍后重试~");
                }
            }
        });
    }

    /**
     * The title bar fills the outer view's prefix, avatar, group title and more-button fields.
     * They stay hidden, showing a plain title, until bindModel gets a usable group.
     */
    class DetailTitleBar extends TitleBar {
        private GroupInfoModel model;

        DetailTitleBar(Context context) {
            super(context);

            prefixView = new TextView(getContext());
            prefixView.setTextSize(12);
            prefixView.setTextColor(0xff808080);
            prefixView.setText("发布于  ");
            addView(prefixView);

            avatarView = new BorderedImageView(getContext());
            avatarView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTitleClicked();
                }
            });
            addView(avatarView);

            groupTitleView = new TextView(getContext());
            groupTitleView.setTextColor(0xff424242);
            groupTitleView.setTextSize(16);
            groupTitleView.setSingleLine();
            groupTitleView.setEllipsize(TextUtils.TruncateAt.END);
            groupTitleView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTitleClicked();
                }
            });
            addView(groupTitleView);

            moreButton = new IconButton(getContext());
            moreButton.setImageResource(R.drawable.ic_topic_more);
            moreButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    FansGroupManager.getInstance().shareTopic(sessionModel);
                }
            });
            addView(moreButton);

            ViewUtils.hide(new View[]{prefixView, avatarView, groupTitleView});

            setTitle("详情");

            // Requires an Activity context because the status bar color is reset here.
            StatusBarUtils.setColor((Activity) context, -1);
        }

        /**
         * Opens the group stored by bindModel. The views wired to this are hidden until bindModel
         * stores the model.
         */
        private void onTitleClicked() {
            if (ClickGuard.isFastClick()) {
                return;
            }

            if (ClickGuard.isContextInvalid(getContext())) {
                return;
            }

            FansGroupManager.getInstance().openGroupById(getContext(), model.groupId);
        }

        /**
         * Switches to a plain title and hides the group row, including the more button.
         */
        public void updateTitle(String title) {
            setTitle(title);
            ViewUtils.hide(prefixView, avatarView, groupTitleView, moreButton);
        }

        /**
         * Binds only once. Null models and models without a name are ignored, so a later call can
         * still bind.
         */
        public void bindModel(GroupInfoModel model) {
            if (this.model != null) {
                return;
            }

            if (model == null) {
                return;
            }

            if (model.name == null) {
                return;
            }

            // 该分组只显示标题
            if ("3532949b4b3f902b04968dca794f1d1a".equals(model.groupId)) {
                // Returns before storing the model, so this group keeps the plain title and a
                // later bind is still accepted.
                setTitle("动态");
                return;
            }

            setTitle("");
            ViewUtils.show(new View[]{prefixView, avatarView, groupTitleView});

            this.model = model;

            // Avatar and input-bar accent take both theme colors. The more button's tint is
            // derived from the primary color.
            loadAvatar(model.avatar, avatarView);
            if (model.theme != null) {
                avatarView.setBorderColor(model.theme.getPrimaryColor(), model.theme.getSecondaryColor());

                inputBar.setAccentColor(model.theme.getPrimaryColor(), model.theme.getSecondaryColor());
            }

            groupTitleView.setText(model.name);

            // White background unless the group has a theme. Status bar, text, back button and
            // divider colors are all derived from this color so they contrast with it.
            int backColor = 0xffffffff;
            if (model.theme != null) {
                backColor = model.theme.getPrimaryColor();
                moreButton.setFilterColor(ColorUtils.getForegroundColor(model.theme.getPrimaryColor()));
            }

            setBackgroundColor(backColor);
            StatusBarUtils.setColor((Activity) getContext(), backColor);
            titleBackground.setBackgroundColor(Color.TRANSPARENT);
            statusBarBackground.setBackgroundColor(Color.TRANSPARENT);

            groupTitleView.setTextColor(ColorUtils.getForegroundColor(backColor));
            prefixView.setTextColor(ColorUtils.getHintColor(backColor));
            backButton.setFilterColor(ColorUtils.getForegroundColor(backColor));

            lineView.setBackgroundColor(ColorUtils.getDividerColor(backColor));
        }

        /**
         * A null url loads nothing. The default avatar file name is swapped for a fixed image, and
         * nothing loads once the context is destroyed. The url is stored as a view tag before
         * loading, with a 24dp circle crop applied.
         */
        private void loadAvatar(String avatarUrl, ImageView imageView) {
            if (avatarUrl == null) {
                return;
            }

            if (avatarUrl.endsWith("default_avatar.jpeg")) {
                avatarUrl = "http://image.cdn.example/legoman/avatar/avatardefault_avatar.png";
            }

            if (ClickGuard.isContextDestroyed(getContext())) {
                return;
            }

            avatarUrl = ImageUrlUtil.formatUrl(avatarUrl);
            imageView.setTag(R.id.tag_image_url, avatarUrl);
            ImageLoader.with(getContext()).load(avatarUrl).apply(new ImageRequestOptions().setCachePolicy(CachePolicy.AUTO_STRATEGY).setTransformation(new CircleCropTransformation(WaApplication.appContext, ViewUtils.dpToPxRounded(24)))).into(imageView);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            prefixView.measure(0, 0);

            ViewUtils.measureSquare(avatarView, ViewUtils.dpToPxRounded(24));
            // The group title gets the bar width minus 180dp. Example: on a 1080px bar at density
            // 3, 1080 - 540 leaves 540px.
            groupTitleView.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth() - ViewUtils.dpToPxRounded(180), MeasureSpec.EXACTLY), 0);
            ViewUtils.measureSquare(moreButton, ViewUtils.dpToPxRounded(28));
        }

        /**
         * Each child is centered vertically on the back button. The prefix starts at the edge
         * padding, the avatar follows it, the title sits 4dp after the avatar, and the more button
         * ends 16dp from the right edge.
         */
        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            super.onLayout(changed, l, t, r, b);

            int paddingLeft = UiUtils.getEdgePadding(getContext());
            ViewUtils.layoutAt(prefixView, paddingLeft, backButton.getTop() + (backButton.getMeasuredHeight() - prefixView.getMeasuredHeight()) / 2);
            ViewUtils.layoutAt(avatarView, prefixView.getRight(), backButton.getTop() + (backButton.getMeasuredHeight() - avatarView.getMeasuredHeight()) / 2);
            ViewUtils.layoutAt(groupTitleView, avatarView.getRight() + ViewUtils.dpToPxRounded(4), backButton.getTop() + (backButton.getMeasuredHeight() - groupTitleView.getMeasuredHeight()) / 2);
            ViewUtils.layoutAt(moreButton, getMeasuredWidth() - moreButton.getMeasuredWidth() - ViewUtils.dpToPxRounded(16), backButton.getTop() + (backButton.getMeasuredHeight() - moreButton.getMeasuredHeight()) / 2);
        }
    }

    /**
     * Takes the full size offered. The loading layout gets what remains below the title bar, minus
     * the input bar only when it is visible. Example: height 2000 with a 200px title bar and a
     * 150px input bar leaves 1650.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(w, h);

        if (inputBar != null) {
            inputBar.measure(widthMeasureSpec, heightMeasureSpec);
        }

        if (shareHint.getVisibility() == VISIBLE) {
            // The share hint is measured only when visible: full width minus both horizontal
            // margins, 36dp high.
            ViewUtils.measureView(shareHint, getMeasuredWidth() - ViewUtils.getHorizontalMargin() * 2, ViewUtils.dpToPxRounded(36));
        }

        ViewUtils.measureView(titleBar, w, 0);
        if (inputBar != null && inputBar.getVisibility() == VISIBLE) {
            ViewUtils.measureView(loadingLayout, w, h - titleBar.getMeasuredHeight() - inputBar.getMeasuredHeight());
        } else {
            ViewUtils.measureView(loadingLayout, w, h - titleBar.getMeasuredHeight());
        }
        danmuButton.measure(0, 0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        ViewUtils.layoutAt(titleBar, 0, 0);
        ViewUtils.layoutAt(loadingLayout, 0, titleBar.getMeasuredHeight());

        // A visible share hint sits 6dp above the bottom and forces the input bar GONE, so the two
        // never show together.
        if (shareHint.getVisibility() == VISIBLE) {
            ViewUtils.layoutAt(shareHint, ViewUtils.getHorizontalMargin(), getMeasuredHeight() - shareHint.getMeasuredHeight() - ViewUtils.dpToPxRounded(6));
            inputBar.setVisibility(GONE);
        }

        if (inputBar != null && inputBar.getVisibility() == VISIBLE) {
            ViewUtils.layoutAt(inputBar, 0, getMeasuredHeight() - inputBar.getMeasuredHeight());
        }

        // The danmu button sits 16dp from the right edge and 66dp above the bottom.
        ViewUtils.layoutAt(danmuButton,
                getMeasuredWidth() - ViewUtils.dpToPx(16) - danmuButton.getMeasuredWidth(),
                getMeasuredHeight() - ViewUtils.dpToPx(66) - danmuButton.getMeasuredHeight());
    }

    /**
     * A touch that starts above the input bar hides the keyboard. The comparison uses the raw
     * screen Y against this view's height. The event is dispatched as usual either way.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (ev.getRawY() < getMeasuredHeight() - inputBar.getMeasuredHeight()) {
                AppUiManager.getInstance().hideKeyboard();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onSizeChanged(int w, int h, int ow, int oh) {
        scrollHelper.onSizeChanged(w, h, ow, oh);
        // The 100ms delay lets the layout settle at its new height before scrolling to the bottom.
        if (scrollHelper.isKeyboardShown()) {  //如果弹出键盘，滚动到最底部
            AppUiManager.getInstance().postTaskDelayed(new ActionCallback() {
                @Override
                public void run() {
                    scrollView.smoothScrollTo(0, 1000000);
                }
            }, 100);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Stops audio that is already playing when this page opens, and again when it closes.
        AudioMedia.getInstance().stop();
    }

    @Override
    protected void onDetachedFromWindow() {
        AudioMedia.getInstance().stop();
        super.onDetachedFromWindow();
        // Restores the status bar color captured in initViews.
        StatusBarUtils.setColor((Activity) getContext(), statusBarColor);//还原状态栏颜色
    }

    /**
     * Reopens the input for the current reply target, using the same id and hint lookup as the end
     * of showCommentOptions.
     */
    public void updateReplyTarget() {
        long hintId = 0;
        try {
            hintId = currentComment.loader.id;
        } catch (Exception e) {

        }

        inputBar.openInput(System.identityHashCode(currentComment), hintId);
    }

    /**
     * Fetches the post with all its data for the current user. A network error, a null response or
     * unparseable JSON shows the retry state.
     */
    private void loadSession() {
        loadingLayout.showLoading();

        String domain = "https://chatbot.api.service.example/converse/user/session/by/lego_id";

        int uid = AppConfig.getUid();
        HttpClient.get(domain + "?uid=" + uid + "&with_all=true&lego_id=" + legoId, new HttpClient.HttpCallback() {
            @Override
            public void done(Exception error, String response) {
                if (error != null || response == null) {
                    loadingLayout.showError();
                    return;
                }

                JSONObject object = ClickGuard.parseJson(response);
                if (object == null) {
                    loadingLayout.showError();
                    return;
                }

                loadingLayout.showContent(false);

                // Parses against the existing sessionModel. Content is shown first, and the error
                // state replaces it if parsing gives nothing.
                ChatItem session = ThemeParser.parseTheme(object, true, sessionModel);
                if (session == null) {
                    loadingLayout.showError();
                    return;
                }

                loadingLayout.showContent(false);
                setModel(session);
            }
        });
    }

    /**
     * Can also be called directly with an already-loaded post. The card model always uses position
     * 0 and carries the header as extra. Without a header the card still shows, but the theme,
     * title bar and keywords are skipped.
     */
    public void setModel(ChatItem session) {
        sessionModel = session;
        streamListBridge.enableClick = session.clickable;

        GroupCardModel model = new GroupCardModel();
        model.info = session;
        model.position = 0;
        model.extra = session.header;

        groupModel = model;
        card.setModel(model);
        card.setVisibility(VISIBLE);

        if (session.header == null) {
            return;
        }

        if (session.header.item != null && session.header.item.theme != null) {
            setBackgroundColor(session.header.item.theme.getPrimaryColor());
        }

        titleBar.bindModel(session.header.item);

        // A missing content object passes null for the tag.
        String keywordsString = MessageParser.formatKeywords(session.content == null ? null : session.content.tag);
        inputBar.setKeywords(keywordsString);
    }
}
