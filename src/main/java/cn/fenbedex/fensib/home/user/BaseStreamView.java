/*
 * Shows a list of group post cards that a paged provider fills, with an optional comment bar laid
 * over its bottom edge; subclasses choose whether the list uses pull to refresh. The constructor
 * builds the provider, list, footer and status layout, then either loads at once or waits for a
 * refresh. Pages flow through loadData into setListViewData, which builds cards and appends them
 * on the UI thread, while scroll idles and footer taps fetch later pages through checkLoadMore.
 * Card actions arrive as numbered bridge events, and a reply picked by event 15 is kept in
 * selectedModel until sendMessage adds and posts it.
 */
package cn.fenbedex.fensib.home.user;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import cn.fenbedex.corelib.core.ActionCallback;
import cn.fenbedex.corelib.core.ExceptionCallback;
import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.card_feature.flow.FooterView;
import cn.fenbedex.fensib.card_feature.talk.group_notification.detail.NotificationDetailView;
import cn.fenbedex.fensib.chat.list.ChatListItem;
import cn.fenbedex.fensib.chat.list.LegoActionManager;
import cn.fenbedex.fensib.chat.list.WaUserInfoModel;
import cn.fenbedex.fensib.common.WaLabChatModel;
import cn.fenbedex.fensib.common.base_model.ChatSession;
import cn.fenbedex.fensib.common.base_model.ChatState;
import cn.fenbedex.fensib.common.base_model.FeedEntryHolder;
import cn.fenbedex.fensib.common.base_model.GroupInfoModel;
import cn.fenbedex.fensib.common.base_model.MessageParser;
import cn.fenbedex.fensib.common.provider.DataProviders;
import cn.fenbedex.fensib.framework.media.MediaCallback;
import cn.fenbedex.fensib.framework.media.MediaControl;
import cn.fenbedex.fensib.framework.yang.recycleview.LoadMoreFooter;
import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.fensib.framework.yang.recycleview.WaPullRecycleView;
import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleAdapter;
import cn.fenbedex.fensib.group.GroupCardModel;
import cn.fenbedex.fensib.group.ListBridge;
import cn.fenbedex.fensib.group.WaGroupStreamBasicCard;
import cn.fenbedex.fensib.group.WaGroupStreamCombinationCard;
import cn.fenbedex.fensib.group.WaGroupStreamListView;
import cn.fenbedex.fensib.home.user.fansgroup.CommentInputBar;
import cn.fenbedex.fensib.home.user.fansgroup.FansGroupManager;
import cn.fenbedex.fensib.home.user.ugc.WaEditUGCView;
import cn.fenbedex.fensib.widget.SelectPopup;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BaseDialog;
import unnamed.Analytics;
import unnamed.ChatItem;
import unnamed.ClickGuard;
import unnamed.HttpClient;
import unnamed.KeyboardHeightHelper;
import unnamed.LayoutConfig;
import cn.fenbedex.corelib.core.Logger;
import unnamed.TypedPreference;
import unnamed.StateLayout;
import unnamed.UserProfileView;
import unnamed.UserManager;
import unnamed.VideoManager;
import unnamed.ViewUtils;

/**
 * Subclasses supply the provider, the empty-state look, refreshing of one changed post and the
 * pull-refresh choice. createDataProvider, applyEmptyConfig and usePullRefresh run from this
 * constructor, before any subclass field initializer has run.
 */
abstract public class BaseStreamView extends FrameLayout
{
    /**
     * Holds either the pull-refresh wrapper or the bare list as its content, and switches between
     * loading, error and result states.
     */
    protected StateLayout statusView;
    /**
     * Stays null when usePullRefresh returns false, so each use checks for null. Its refreshing
     * flag also marks a page that should replace the list instead of extending it.
     */
    private WaPullRecycleView refreshView;
    /**
     * Re-read from listView.getAdapter in several callbacks before use, so it follows whatever
     * adapter the list currently holds.
     */
    protected WaRecycleAdapter adapter;
    /**
     * Receives the removed card's groupInfo when event 18 drops a card.
     */
    public ValueResultCallback numberChangedListener;
    public WaGroupStreamListView listView;

    private ItemClickListener itemClickListener;
    private DataChangeListener dataChangeListener;
    protected FooterView footer;
    // item
    protected ListBridge listBridge;

    /**
     * When false, event 22 refuses to top a post that is not already topped and shows a toast
     * saying the slots are full. Cancelling an existing top is still allowed.
     */
    public boolean topAllowed = true;

    /**
     * resetAndReload replaces this provider. It clears the old instance's listeners first, so a
     * late page from that instance cannot reach this view.
     */
    protected PagedItemProvider dataProvider;
    /**
     * Kept so resetAndReload can build a new provider with the same arguments the constructor
     * received.
     */
    private Object[] args;

    /**
     * Passed to the card builder for every page. setSourceType changes it and reloads from
     * scratch.
     */
    public int sourceType = 0;

    /**
     * Called from the constructor, before subclass fields are initialized, and again by
     * resetAndReload with the same arguments.
     */
    abstract protected PagedItemProvider createDataProvider(Object... args);

    /**
     * Receives a config that already holds the default empty icon and blank text. Whatever this
     * method changes is applied to the status layout.
     */
    abstract protected void applyEmptyConfig(LayoutConfig config);

    /**
     * Called after a top, highlight or favorite toggle succeeds, once the post's header has been
     * changed in place.
     */
    abstract protected void refreshItem(ChatItem info);

    /**
     * Read twice while the view is built: once to wrap the list for pull refresh, and once to
     * decide whether loading starts at once.
     */
    abstract protected boolean usePullRefresh();

    /**
     * The comment or post last chosen through event 15. sendMessage, refreshCurrentCard,
     * showNotificationDetail and the keyboard scroll all read it.
     */
    private ChatSession selectedModel;

    /**
     * Null when hasCommentInput returns false. Each use outside the event handler checks for null,
     * and the handler only touches the bar in its hasCommentInput branch.
     */
    private CommentInputBar commentInput;

    /**
     * Group passed to the card builder and stamped as groupInfo on every card built.
     */
    private GroupInfoModel groupModel;

    /**
     * Receives the points object from a successful comment response, and is cleared on detach.
     */
    private ValueResultCallback mScoreChangeListaner;

    /**
     * When false, each delivered page marks the provider exhausted, and the load-more footer is
     * never attached.
     */
    protected boolean canLoadMore = true;

    /**
     * Receives true after a top or untop succeeds, and is cleared on detach.
     */
    private ValueResultCallback topChangeListener;

    /**
     * Flag that tells whether the anonymous-post tip has been shown. The scroll listener checks
     * it, and showAnonymousTip sets it after showing the tip.
     */
    private TypedPreference anonymityJudge;

    /**
     * Set when event 15 starts a reply. While it is set, a keyboard appearing shows the comment
     * bar and scrolls the list. A hidden keyboard with no panel open clears it.
     */
    private boolean replyPending;

    /**
     * Receives every size change of this view and judges from it whether the soft keyboard is up.
     */
    private KeyboardHeightHelper keyboardHelper;

    public BaseStreamView(Context context, Object... args)
    {
        super(context);

        this.args = args;
        // Created before the provider and the list, so the scroll listener can read it from the
        // first idle onward.
        anonymityJudge = new TypedPreference(context, "sp_anonymity_judged", 3, false);

        // The provider must exist before initView runs, because initView may call loadData
        // directly.
        dataProvider = createDataProvider(args);

        initView(context);
    }

    /**
     * Subclasses return false to drop the comment bar; event 15 then opens the post's detail view
     * instead of a reply input.
     */
    protected boolean hasCommentInput()
    {
        return true;
    }


    private void initView(Context context)
    {
        setClipChildren(false);

        keyboardHelper = new KeyboardHeightHelper(context);

        setEnabled(false);

        // Must run before the list is built, because the list view takes the bridge in its
        // constructor.
        initListBridge();

        listView = new WaGroupStreamListView(context, listBridge);

        footer = new FooterView(context);
        // A footer tap loads the next page without the login check that checkLoadMore applies, but
        // it still respects isBlocked.
        footer.setActionInterface(new LoadMoreFooter.OnLoadMoreListener()
        {
            @Override
            public void onLoadMore()
            {
                if (isBlocked()) return;
                if (dataProvider != null) dataProvider.load();
            }
        });

        listView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState)
            {
                // Work runs only when scrolling settles: fetch more if the footer is in view,
                // start the first playable media on screen, and show the anonymous-post tip if it
                // has not been shown yet.
                if (newState == RecyclerView.SCROLL_STATE_IDLE)
                {
                    checkLoadMore();

                    autoPlayVisibleMedia();

                    if (!anonymityJudge.get())
                    {
                        showAnonymousTip();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {

            }
        });

        adapter = listView.getAdapter();

        // Sets the default empty state to the stream icon and blank text before the subclass
        // adjusts it.
        LayoutConfig config = new LayoutConfig();
        config.iconRes = R.drawable.ic_empty_stream;
        config.emptyText = "";

        applyEmptyConfig(config);

        statusView = new StateLayout(context);
        // Retry from the error state shows loading and restarts the provider from its first page.
        statusView.setOnRetryListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                statusView.showLoading();
                loadData();
            }
        });

        // With pull refresh on, the list sits inside the refresh wrapper, and a pull restarts the
        // provider from its first page through loadData.
        if (usePullRefresh())
        {
            refreshView = new WaPullRecycleView(context, listView);
            refreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
            {
                @Override
                public void onRefresh()
                {
                    loadData();
                }
            });

            statusView.setContent(refreshView);
        }
        else
        {
            statusView.setContent(listView);
        }

        statusView.setConfig(config);
        addView(statusView);

        // Without pull refresh the first page loads now. Otherwise loading waits for a pull,
        // scheduleRefresh, setSourceType or resetAndReload.
        if (!usePullRefresh())
        {
            loadData();
        }

        // The bar sends through sendMessage with 0 for plain text, 1 for an image and 2 for rich
        // content. Each send returns false when no comment has been chosen.
        if (hasCommentInput())
        {
            commentInput = new CommentInputBar(getContext());
            commentInput.setSendListener(new CommentInputBar.SendListener()
            {
                @Override
                public boolean onSendText(String text)
                {
                    return sendMessage(text, 0);
                }

                @Override
                public boolean onSendImage(String text)
                {
                    return sendMessage(text, 1);
                }

                @Override
                public boolean onSendRich(String text)
                {
                    return sendMessage(text, 2);
                }
            });

            addView(commentInput);
        }

    }

    public void setSourceType(int type)
    {
        sourceType = type;
        resetAndReload();
    }

    /**
     * Adds the new comment to the chosen post's sub-items and raises the post's remaining count
     * before the server answers, so the card shows it at once. A failed post only shows a toast
     * and leaves the local comment in place.
     */
    private boolean sendMessage(String text, int type)
    {
        if (selectedModel != null)
        {
            ChatItem loader = selectedModel.loader;
            ChatSession comment = new ChatSession();
            FeedEntryHolder listener = new FeedEntryHolder();
            comment.receiver = UserManager.getInstance().buildUserModel();

            // For text, the same string goes into both text and url. For an image, text holds the
            // JSON built from the path and url holds a fixed placeholder label. Rich content
            // instead becomes one list item per parsed entry and leaves listener unset.
            if (type == 0)
            {
                listener.text = text;
                listener.id = "text";
                listener.url = text;
                comment.listener = listener;
            }
            else if (type == 1)
            {
                listener.id = "image";
                listener.text = MessageParser.buildImageJson(text);
                listener.url = "[图片]";
                comment.listener = listener;
            }
            else
            {
                for (FeedEntryHolder item : MessageParser.parseItems(text, true))
                {
                    comment.items.add(new ChatListItem(new WaLabChatModel(item)));
                }
            }

            comment.sender = selectedModel.sender;//二级comment发送者
            loader.subItems.add(comment);
            // Keeps the card's counter in step with the optimistic add; for example, a count of 4
            // becomes 5 before the request returns.
            loader.header.setRemaining(loader.header.getRemaining() + 1);
            refreshCurrentCard();
            // Rich messages post the raw text. Text and image post listener.text, which for images
            // is the JSON built from the path.
            if (type == 2)
            {
                postComment(text, selectedModel, comment);
            }
            else
            {
                postComment(listener.text, selectedModel, comment);
            }

            return true;
        }

        return false;
    }

    /**
     * Order matters here. Old listeners are detached before the adapter is cleared and the
     * provider replaced, so no page from the old provider lands in the emptied list.
     */
    protected void resetAndReload()
    {
        if (dataProvider != null) dataProvider.clearListeners();
        if (adapter != null)
        {
            listView.release();
            adapter.clear();
        }

        // Returns the footer to its starting state, so an earlier end or empty message does not
        // stay visible over the new load.
        footer.reset();

        if (statusView != null)
        {
            statusView.showLoading();
        }

        // Listeners are told false here because the list is about to refill.
        if (dataEmptyListener != null)
        {
            dataEmptyListener.onResult(false);
        }

        dataProvider = createDataProvider(args);

        if (refreshView != null)
        {
            // If a pull refresh is already running, the spinner is left as it is and the new
            // provider still loads. The adapter has been cleared and the provider replaced.
            if (!refreshView.isRefreshing()) refreshView.setRefreshing(true);
        }

        loadData();
    }

    /**
     * Subclasses return true to stop both footer taps and checkLoadMore from loading more pages.
     */
    protected boolean isBlocked()
    {
        return false;
    }

    /**
     * onDataChanged receives each page's built cards before they reach the adapter. onLoadFailed
     * fires when the provider delivers null, and itemActionListener feeds onTotalCount.
     */
    public interface DataChangeListener
    {
        void onDataChanged(ArrayList items);

        void onLoadFailed();

        void onTotalCount(long cnt);
    }

    public interface ItemClickListener
    {
        void onItemClick();
    }

    /**
     * Builds the bridge that turns card actions into work here. Each event code casts its data to
     * one type without checking, so cards must send the type the matching branch expects.
     */
    protected void initListBridge()
    {
        listBridge = new ListBridge()
        {
            @Override
            public void onEvent(int code, Object data)
            {
                // Code 0 records the tapped data as an analytics event and forwards a plain click
                // to the item listener.
                if (code == 0)
                {
                    Analytics.getInstance().logEvent(getContext(), "search_theme", "" + data);

                    if (itemClickListener != null)
                    {
                        itemClickListener.onItemClick();
                    }
                }
                else if (code == 17)
                {
                    // When no dialog is available, nothing is deleted.
                    BaseDialog dialog = AppUiManager.getInstance().createDialog();
                    if(dialog == null) return;

                    dialog.setMessage("确定要删除吗").setConfirmListener(new ExceptionCallback()
                    {
                        @Override
                        public void onComplete(Exception e)
                        {
                            // data must be a Long id. The matching card is removed once the delete
                            // answers, whatever its result.
                            final Long id = (Long) data;
                            FansGroupManager.getInstance().deleteLego(id, new ValueResultCallback() {
                                @Override
                                public void onResult(Object object)
                                {
                                    adapter = listView.getAdapter();
                                    // Removes only the first card whose post id matches.
                                    // checkLoadMore then fetches more if the removal brought the
                                    // footer into view.
                                    for (int i = 0; i < adapter.size(); i++)
                                    {
                                        final ChatItem info = ((GroupCardModel) adapter.get(i)).info;
                                        if (info != null && info.id == id)
                                        {
                                            adapter.remove(i);

                                            checkLoadMore();
                                            return;
                                        }
                                    }
                                }
                            });
                        }
                    }).show();

                }
                else if (code == 19)
                {

                    // Code 19 removes the matching card locally, with no server call and no paging
                    // check.
                    long id = (long) data;
                    for (int i = 0; i < adapter.size(); i++)
                    {
                        final ChatItem info = ((GroupCardModel) adapter.get(i)).info;
                        if (info != null && info.id == id)
                        {
                            adapter.remove(i);
                            return;
                        }
                    }
                }
                else if (code == 21)
                {
                    // Code 21 reports the post and shows a toast only once the report call
                    // finishes.
                    Long postId = (Long) data;
                    LegoActionManager.getInstance().report(postId, new LegoActionManager.ReportCallback()
                    {
                        @Override
                        public void onDone()
                        {
                            AppUiManager.getInstance().showSuccessToast("举报成功");
                        }
                    });
                }
                else if (code == 22)
                {
                    // Code 22 toggles the top flag. A positive toppedAt means the post is already
                    // topped, so the request cancels the top.
                    ChatItem info = (ChatItem) data;
                    Long postId = info.id;
                    boolean cancel = false;
                    if (info.header.getFansGroup().getToppedAt() > 0)
                    {
                        cancel = true;
                    }
                    else if (!topAllowed)
                    {
                        AppUiManager.getInstance().showStatusToast("置顶位已满");
                        return;
                    }

                    final ChatItem finalInfo = info;
                    final boolean finalCancel = cancel;

                    // A null result means the request failed, and nothing changes. Otherwise
                    // toppedAt becomes 0 or the current time, the header is told it changed, and
                    // the card is refreshed.
                    FansGroupManager.getInstance().setLegoTop(cancel, postId, currentModel.groupId, new ValueResultCallback()
                    {
                        @Override
                        public void onResult(Object object)
                        {
                            if (object != null)
                            {
                                String msg = "置顶成功";
                                if (finalCancel)
                                {
                                    finalInfo.header.getFansGroup().setToppedAt(0);
                                    msg = "取消置顶成功";
                                }
                                else finalInfo.header.getFansGroup().setToppedAt(System.currentTimeMillis());

                                finalInfo.header.notifyChanged();

                                refreshItem(finalInfo);

                                AppUiManager.getInstance().showStatusToast(msg);

                                if (topChangeListener != null)
                                {
                                    topChangeListener.onResult(true);
                                }
                            }
                        }
                    });
                }
                else if (code == 23)
                {
                    // Code 23 toggles the highlight the same way through selectedTime, with no
                    // slot limit.
                    ChatItem info = (ChatItem) data;
                    Long postId = info.id;
                    boolean cancel = false;
                    if (info.header.getFansGroup().getSelectedTime() > 0)
                    {
                        cancel = true;
                    }

                    final boolean finalCancel = cancel;
                    final ChatItem finalInfo = info;

                    FansGroupManager.getInstance().setLegoSelected(cancel, postId, currentModel.groupId, new ValueResultCallback()
                    {
                        @Override
                        public void onResult(Object object)
                        {
                            if (object != null)
                            {
                                String msg = "设置精华成功";
                                if (!finalCancel)
                                {
                                    finalInfo.header.getFansGroup().setSelectedTime(System.currentTimeMillis());
                                    finalInfo.header.notifyChanged();
                                }
                                else
                                {
                                    finalInfo.header.getFansGroup().setSelectedTime(0);
                                    msg = "取消精华成功";
                                    finalInfo.header.notifyChanged();
                                }

                                refreshItem(finalInfo);

                                AppUiManager.getInstance().showStatusToast(msg);
                            }
                        }
                    });
                }
                else if (code == 24)
                {
                    // Code 24 uses the header's isRightSide flag as the favorite state and flips
                    // it once the call returns a non-null result.
                    ChatItem info = (ChatItem) data;
                    Long postId = info.id;
                    boolean cancel = info.header.isRightSide();

                    final ChatItem finalInfo = info;
                    final boolean finalCancel = cancel;

                    LegoActionManager.getInstance().toggleFavorite(postId, cancel, new ValueResultCallback()
                    {
                        @Override
                        public void onResult(Object object)
                        {
                            if (object == null) return;

                            String message = "收藏成功";
                            if (finalCancel)
                            {
                                finalInfo.header.setRightSide(false);
                                message = "取消收藏成功";
                            }
                            else
                            {
                                finalInfo.header.setRightSide(true);
                            }

                            refreshItem(finalInfo);

                            AppUiManager.getInstance().showStatusToast(message);
                        }
                    });
                }
                else if (code == 1)
                {
                    // Code 1 hands the post to the manager for sharing.
                    ChatItem item = (ChatItem) data;
                    FansGroupManager.getInstance().shareTopic(item);
                }
                else if (code == 18)
                {
                    // Code 18 runs posted on the UI thread and removes the card object itself.
                    // When the list empties, it shows the empty state and tells the empty
                    // listener; otherwise it checks whether more items should load.
                    AppUiManager.getInstance().postTask(new ActionCallback()
                    {
                        @Override
                        public void onRun()
                        {
                            if (numberChangedListener != null)
                            {
                                numberChangedListener.onResult(((GroupCardModel) data).groupInfo);
                            }

                            adapter = listView.getAdapter();
                            adapter.remove(data);

                            if (adapter.size() == 0)
                            {
                                statusView.showResult(adapter.isEmpty());
                                footer.showEmpty();

                                if (dataEmptyListener != null)
                                {
                                    dataEmptyListener.onResult(adapter.isEmpty());
                                }
                            }
                            else
                            {
                                checkLoadMore();
                            }
                        }
                    });
                }
                else if (code == 15)
                {
                    // Code 15 starts a comment or a reply, and does nothing while commenting is
                    // disabled.
                    if (!UserManager.getInstance().isCommentEnabled()) return;

                    // Without a comment bar, a tap opens the post's detail view. Public groups
                    // open it at once; other groups first run a membership check, which shows a
                    // toast on a network error (null) or for a non-member (false).
                    if (!hasCommentInput())
                    {
                        if (data instanceof ChatSession)
                        {
                            selectedModel = (ChatSession) data;

                            if (FansGroupManager.isPublicGroup(currentModel, selectedModel.loader, null))
                            {
                                showNotificationDetail();
                                return;
                            }
                            else
                            {
                                FansGroupManager.checkMemberStatus(selectedModel.loader.header.item.groupId, AppConfig.getUid(), new ValueResultCallback<Boolean>()
                                {
                                    @Override
                                    public void onResult(Boolean aBoolean)
                                    {
                                        String message = null;
                                        if (aBoolean == null) message = "网络错误，请稍后重试";
                                        else if (!aBoolean) message = "请先加入该圈子";
                                        else
                                        {
                                            showNotificationDetail();
                                        }

                                        if (message != null) AppUiManager.getInstance().showStatusToast(message);
                                    }
                                });
                            }

                            // Analytics is sent right after the membership check starts, not after
                            // it answers. The public-group case returns before reaching this line.
                            Analytics.getInstance().trackComment(selectedModel.loader, AppConfig.getUid(), selectedModel.loader.id);
                            Analytics.getInstance().trackItem(selectedModel.loader);
                        }
                    }
                    else
                    {
                        // The bar path needs the bridge's current group, which setGroupModel sets.
                        if (currentModel == null) return;

                        if (data instanceof ChatSession)
                        {
                            replyPending = true;
                            selectedModel = (ChatSession) data;

                            // A null sender means a comment on the post itself. In that case only
                            // the generic hint is set, and no login, verify or own-comment check
                            // runs.
                            WaUserInfoModel sender = selectedModel.sender;
                            String hint;

                            if (sender != null)
                            {
                                if (!UserManager.getInstance().isLoggedIn())
                                {
                                    UserManager.getInstance().showLogin();
                                    return;
                                }

                                if (!UserManager.getInstance().isVerified())
                                {
                                    UserManager.getInstance().showVerify();
                                    return;
                                }

                                // Tapping one's own comment offers copy or delete instead of a
                                // reply. Delete removes the comment from the post's sub-items,
                                // asks the manager to delete it, and refreshes the card.
                                if (sender.getUserId() == AppConfig.getUid())
                                {
                                    SelectPopup popup = new SelectPopup(getContext());
                                    popup.setList(new String[]{"复制", "删除"});
                                    popup.setSelectListener(new SelectPopup.OnSelectListener()
                                    {
                                        @Override
                                        public void onItemSelected(int position, String text)
                                        {
                                            switch (position)
                                            {
                                                case 0:
                                                {
                                                    ClickGuard.copyText(getContext(), "回复", selectedModel.listener.text);
                                                    break;
                                                }
                                                case 1:
                                                {
                                                    selectedModel.loader.subItems.remove(selectedModel);
                                                    FansGroupManager.deleteCommentOf(selectedModel);
                                                    refreshCurrentCard();
                                                    break;
                                                }
                                            }
                                        }
                                    });
                                    popup.show();
                                    return;
                                }

                                hint = "回复" + sender.getNickName() + ":";
                                commentInput.setHint(hint);
                            }
                            else
                            {
                                commentInput.setHint("评论一下吧:");
                            }

                            // In a non-public group the user must have the group open. Otherwise a
                            // toast asks them to join and the group page is opened.
                            if (!FansGroupManager.isPublicGroup(currentModel, selectedModel.loader, null))
                            {
                                if (!currentModel.isOpen)
                                {
                                    AppUiManager.getInstance().showStatusToast("请先加入圈子~");
                                    FansGroupManager.getInstance().openGroup(getContext(), currentModel);
                                    return;
                                }
                            }
                        }
                        else return;

                        // The input opens after 500 ms. It is keyed by the chosen model's identity
                        // hash and the post id, and the id stays 0 if reading it throws.
                        AppUiManager.getInstance().postTaskDelayed(new ActionCallback()
                        {
                            @Override
                            public void onRun()
                            {
                                long lego_id = 0;
                                try
                                {
                                    lego_id = selectedModel.loader.id;
                                }
                                catch (Exception e)
                                {

                                }
                                commentInput.openInput(System.identityHashCode(selectedModel), lego_id);
                            }
                        }, 500);
                    }
                }
                else if (code == 25)
                {
                    // Code 25 opens a profile view whose uid is taken from the state's getCount.
                    ChatState state = (ChatState) data;
                    UserProfileView view = new UserProfileView(getContext());
                    view.setUid(state.getCount());

                    AppUiManager.getInstance().showView(view);
                }
                else if (code == 27)
                {
                    // Code 27 opens the editor for this post within the current group.
                    ChatItem info = (ChatItem) data;

                    WaEditUGCView view = new WaEditUGCView(getContext(), currentModel, info, true);
                    AppUiManager.getInstance().attachView(view, view.getUGCViewCallback());
                }
                else if (code == 28)
                {
                    // Code 28 removes the card with the same post id, then lets checkLoadMore
                    // refill the list.
                    adapter = listView.getAdapter();
                    ChatItem item = (ChatItem) data;
                    long postId = item.id;

                    for (int i = 0; i < adapter.size(); i++)
                    {
                        if (((GroupCardModel) adapter.get(i)).info.id == postId)
                        {
                            adapter.remove(i);
                            checkLoadMore();
                            return;
                        }
                    }
                }
                else if (code == 29)
                {
                    // Code 29 joins the current group. A non-null string is an error to show; on
                    // success the group is marked open and the manager is told the group id.
                    FansGroupManager.getInstance().enterGroupWithToken(getContext(), listBridge.currentModel, null, new ValueResultCallback<String>()
                    {
                        @Override
                        public void onResult(String error)
                        {
                            if (error != null)
                            {
                                AppUiManager.getInstance().showStatusToast(error);
                                return;
                            }

                            AppUiManager.getInstance().showSuccessToast("加入成功~");
                            listBridge.currentModel.isOpen = true;
                            FansGroupManager.getInstance().dispatchToCurrentPage(listBridge.currentModel.groupId);
                        }
                    });
                }
            }
        };
    }

    /**
     * Requires selectedModel to be set, and shows the detail view of the post that model belongs
     * to.
     */
    private void showNotificationDetail()
    {
        NotificationDetailView detailView = new NotificationDetailView(getContext(), selectedModel.loader);
        AppUiManager.getInstance().showViewWithListener(detailView, null);
    }

    public int getListViewScrollY()
    {
        return listView.getRecycleViewScrollY();
    }

    /**
     * Marks the chosen comment's group as selected and binds the card to it again, so an added or
     * deleted comment shows. Combination cards also refresh their footer.
     */
    private void refreshCurrentCard()
    {
        selectedModel.group.selected = true;
        selectedModel.group.getCard().setModel(selectedModel.group);
        WaGroupStreamBasicCard card = selectedModel.group.getCard();
        if (card instanceof WaGroupStreamCombinationCard)
        {
            WaGroupStreamCombinationCard card1 = (WaGroupStreamCombinationCard) card;
            card1.getFooterView().refresh();
        }

    }

    public ListBridge getListBridge()
    {
        return listBridge;
    }

    /**
     * Also becomes the bridge's current group, which events 15, 22, 23, 27 and 29 read.
     */
    public void setGroupModel(GroupInfoModel model)
    {
        groupModel = model;
        listBridge.currentModel = model;
    }

    public void setNumberChangedListener(ValueResultCallback listener)
    {
        numberChangedListener = listener;
    }

    /**
     * Plays the first visible view, going top to bottom, that is a media control or media callback
     * with its top edge less than 180 dp above the list's top, then stops. For example, a card
     * scrolled 100 dp past the top still plays, but one 200 dp past is skipped in favor of the
     * next.
     */
    private void autoPlayVisibleMedia()
    {
        if (!VideoManager.getInstance().isAutoPlayEnabled()) return;

        LinearLayoutManager layoutManager = (LinearLayoutManager) listView.getLayoutManager();
        int firstIndex = layoutManager.findFirstVisibleItemPosition();
        int lastIndex = layoutManager.findLastVisibleItemPosition();

        for (int i = firstIndex; i <= lastIndex; i++)
        {
            View view = layoutManager.findViewByPosition(i);
            if (view instanceof MediaControl && view.getTop() > -ViewUtils.dpToPx(180))
            {
                ((MediaControl) view).play();
                break;
            }
            else if (view instanceof MediaCallback && view.getTop() > -ViewUtils.dpToPx(180))
            {
                ((MediaCallback) view).play();
                break;
            }
        }
    }

    // 匿名发贴提示
    private void showAnonymousTip()
    {
        // Scans visible cards from top to bottom. It shows the tip for the first card whose post
        // content is hidden, provided the bridge's showTime is on and the card's top is less than
        // 180 dp above the list. It then sets the flag, so the scroll listener stops asking.
        LinearLayoutManager layoutManager = (LinearLayoutManager) listView.getLayoutManager();
        int firstIndex = layoutManager.findFirstVisibleItemPosition();
        int lastIndex = layoutManager.findLastVisibleItemPosition();

        for (int i = firstIndex; i <= lastIndex; i++)
        {
            View view = layoutManager.findViewByPosition(i);
            if (!(view instanceof WaBaseRecycleItem))
            {
                continue;
            }
            GroupCardModel model = (GroupCardModel) ((WaBaseRecycleItem) view).mModel;
            // Any exception while reading a card's model, such as a null field, skips that card.
            try
            {
                if (model.info.content.hidden
                        && listBridge.showTime
                        && view.getTop() > -ViewUtils.dpToPx(180))
                {
                    BaseDialog dialog = new BaseDialog(getContext());

                    dialog.setConfirmText("知道了");
                    dialog.setContenViewPaddingTop(ViewUtils.dpToPxRounded(32));
                    dialog.setContent("随机投稿的帖子", "你收到了一个神秘的帖子，PICK之后才会知道是谁投递的");
                    dialog.setConfirmListener(new ExceptionCallback()
                    {
                        @Override
                        public void onComplete(Exception e)
                        {
                            AppUiManager.getInstance().popTop();
                        }
                    });
                    AppUiManager.getInstance().attachView(dialog, null);
                    anonymityJudge.set(true);
                    break;
                }
            }
            catch (Exception ignore)
            {
            }
        }
    }

    /**
     * Passes the provider's total count on to the data change listener, if one is set.
     */
    protected PagedItemProvider.TotalCountListener itemActionListener = new PagedItemProvider.TotalCountListener()
    {
        @Override
        public void onTotal(long cnt)
        {
            if (dataChangeListener != null)
            {
                dataChangeListener.onTotalCount(cnt);
            }
        }
    };

    // 评论发送
    private void postComment(String comment, ChatSession model, ChatSession childmodel)
    {
        // Empty text or a null parent sends nothing.
        if (ClickGuard.isEmpty(comment) || model == null) return;

        // The body carries the post id, the user id and the parent's timestamp as refer_msg_id.
        // content is itself JSON in text form; for example, the text hi is sent as the string
        // {"data":"hi"}.
        JSONObject object = new JSONObject();
        try
        {
            object.put("lego_id", model.loader.id);
            object.put("uid", UserManager.getInstance().getUserId());
            object.put("refer_msg_id", model.timestamp);

            JSONObject msgContent = new JSONObject();
            msgContent.put("data", comment);

            object.put("content", msgContent.toString());
        }
        catch (JSONException e)
        {

        }

        // The response counts as a success when err_no is 0. A later failure while reading the
        // result object does not undo that.
        HttpClient.post("https://api.service.example/arena/room/lego/comment/post", object.toString(), new HttpClient.Callback()
        {
            @Override
            public void done(Exception e, String response)
            {
                boolean success = false;
                if (e == null && response != null)
                {
                    try
                    {
                        JSONObject newObject = new JSONObject(response);
                        int errorCode = newObject.getInt("err_no");
                        if (errorCode == 0)
                        {
                            success = true;
                        }

                        JSONObject res = newObject.optJSONObject("result");
                        JSONObject scoreChange = res.optJSONObject("points");
                        JSONObject beanChange = res.optJSONObject("beans");
                        if(beanChange != null)
                        {   // 奖励通知
                            AppUiManager.getInstance().notifyBeanListeners(beanChange.optInt("total_bean_delta"), beanChange.optInt("total_bean"));
                        }

                        // Stores the server's msg_id as the new comment's timestamp, so a later
                        // reply to that comment sends it as refer_msg_id.
                        JSONObject newComment = res.optJSONObject("comment");
                        if (newComment != null)
                        {
                            long msgId = newComment.optLong("msg_id");
                            childmodel.timestamp = msgId;
                        }

                        // The points object reaches the score listener only when both the listener
                        // and the object exist.
                        if (mScoreChangeListaner != null && scoreChange != null)
                        {
                            mScoreChangeListaner.onResult(scoreChange);
                        }
                    }
                    catch (Exception e1)
                    {
                        e1.printStackTrace();
                    }
                }

                if (success)
                {
                    AppUiManager.getInstance().showSuccessToast("评论成功");
                }
                else
                {
                    AppUiManager.getInstance().showWarningToast("评论失败，请稍后重试~");
                }
            }
        });
    }

    /**
     * Waits 300 ms, then reloads unless a pull refresh is already spinning. Turning the spinner on
     * also makes the arriving page replace the list.
     */
    public void scheduleRefresh()
    {
        AppUiManager.getInstance().postTaskDelayed(new ActionCallback()
        {
            @Override
            public void onRun()
            {
                if (refreshView != null)
                {
                    if (refreshView.isRefreshing()) return;
                    refreshView.setRefreshing(true);
                }

                loadData();
            }
        }, 300);
    }

    /**
     * Restarts the current provider from its first page with a single fresh listener, so earlier
     * listeners stop receiving pages.
     */
    private void loadData()
    {
        if (dataProvider != null)
        {
            dataProvider.clearListeners();
            dataProvider.reset();
        }

        dataProvider.addListener(new DataProviders.DataListener()
        {

            @Override
            public void onResult(boolean cache, boolean hasMore)
            {
            }

            @Override
            public void onData(final ArrayList list)
            {
                // A null list is a failed load. The spinner stops; an empty list shows the error
                // state with retry, while a non-empty list keeps its items and shows a toast.
                if (list == null)
                {
                    if (dataChangeListener != null)
                    {
                        dataChangeListener.onLoadFailed();
                    }

                    if (refreshView != null && refreshView.isRefreshing())
                    {
                        refreshView.setRefreshing(false);
                    }

                    if (adapter.isEmpty())
                    {
                        statusView.showError();
                    }
                    else
                    {
                        AppUiManager.getInstance().showWarningToast("网络错误，请稍后重试~");
                    }
                    return;
                }

                // With paging off, the provider is marked exhausted on every page, so only the
                // first page is shown.
                if (!canLoadMore)
                {
                    dataProvider.markExhausted(true);
                }

                setListViewData(list);
            }


            @Override
            public void onLoadStart()
            {

            }
        });

        if (dataProvider != null)
        {
            dataProvider.load();
        }
    }

    /**
     * Turns a provider page into cards and appends them on the UI thread. A page that arrives
     * during a pull refresh replaces the list instead.
     */
    protected void setListViewData(final ArrayList list)
    {
        if (list == null) return;

        // An empty page after earlier items means the list has ended, so the footer says there is
        // no more.
        if (list.size() == 0 && adapter.size() > 0)
        {
            footer.showNoMore();
        }

        // Logged-out users see at most ten items per page. For example, with 25 items, 10 cards
        // are built and the footer shows the limit tip.
        int count = list.size();
        if (!UserManager.getInstance().isLoggedIn() && count > 10)
        {
            footer.showLimitTip();
            count = 10;
        }

        final ArrayList<GroupCardModel> items = TopicRepository.buildGroupCards(groupModel, sourceType, list, count);
        for(GroupCardModel gcardModel: items)
        {
            gcardModel.groupInfo = groupModel;
        }

        // A spinning refresh marks this page as a refreshed first page. The spinner stops, old
        // cards are released and cleared before the new ones go in, and the list scrolls back to
        // the top afterward.
        final boolean scrollToTop = (refreshView != null && refreshView.isRefreshing());

        if (scrollToTop)
        {
            refreshView.setRefreshing(false);

            listView.release();
            adapter.clear();
        }

        // The listener receives the cards before the posted task adds them, so the adapter may not
        // hold them yet.
        if (dataChangeListener != null)
        {
            dataChangeListener.onDataChanged(items);
        }

        AppUiManager.getInstance().postTask(new ActionCallback()
        {
            @Override
            public void onRun()
            {
                // The load-more footer is attached only when the first non-empty page lands in an
                // empty adapter and paging is allowed.
                if (adapter.size() == 0 && items.size() > 0 && canLoadMore)
                {
                    listView.setFooterView(footer);
                }

                // Evaluated before addAll, so it reports true only when the adapter was empty and
                // the page is empty too.
                if (dataEmptyListener != null)
                {
                    dataEmptyListener.onResult(adapter.isEmpty() && list.isEmpty());
                }

                adapter.addAll(items);
                statusView.showResult(adapter.isEmpty());
                if (adapter.isEmpty() && list.isEmpty())
                {
                    footer.showEmpty();
                }

                // 200 ms after adding, checkLoadMore fetches the next page at once if the footer
                // is already on screen, as happens when a page is too short to fill the list.
                postDelayed(new ActionCallback()
                {
                    @Override
                    public void onRun()
                    {
                        checkLoadMore();
                    }
                }, 200);

                if (scrollToTop)
                {
                    listView.scrollToPosition(0);
                }
            }
        });
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
    }

    /**
     * Releases the list and drops the score and top listeners. A view that is attached again needs
     * those listeners set again.
     */
    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();

        if (listView != null)
        {
            listView.release();
        }
        mScoreChangeListaner = null;
        topChangeListener = null;
    }

    /**
     * Does nothing while a refresh is spinning. If the last visible view is the footer, it loads
     * the next page unless there is no provider, the view is blocked, or the user is logged out.
     * If the footer is not the last visible view, a list holding exactly one item still loads.
     */
    protected void checkLoadMore()
    {
        if (refreshView != null && refreshView.isRefreshing()) return;

        LinearLayoutManager layoutManager = (LinearLayoutManager) listView.getLayoutManager();
        int lastIndex = layoutManager.findLastVisibleItemPosition();

        if (layoutManager.findViewByPosition(lastIndex) instanceof FooterView)
        {
            if (dataProvider == null) return;
            if (isBlocked()) return;
            if (!UserManager.getInstance().isLoggedIn()) return;

            dataProvider.load();
        }
        else
        {
            if (adapter.size() == 1)
            {
                dataProvider.load();
            }
        }
    }

    /**
     * Takes the full size the parent offers whatever the mode. The status layout is measured to
     * exactly that size, and the comment bar with the parent's own specs.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);

        {
            if (commentInput != null)
            {
                commentInput.measure(widthMeasureSpec, heightMeasureSpec);
            }
        }

        ViewUtils.measureExactly(statusView, w, h);
        setMeasuredDimension(w, h);
    }

    /**
     * When the keyboard appears during a pending reply, the bar is shown and, 300 ms later, the
     * list scrolls by the model's getCount minus the list's bottom plus the bar height minus 12
     * dp. For example, at density 3, 1500 - 1600 + 150 - 36 scrolls by 14 pixels.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        keyboardHelper.onSizeChanged(w, h, oldw, oldh);
        if (keyboardHelper.isKeyboardShown())
        {
            Logger.log("mira +++ input show input");

            if (commentInput != null && replyPending)
            {
                commentInput.setVisibility(VISIBLE);
                postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        listView.scrollBy(0,
                                selectedModel.getCount() - listView.getBottom()
                                        + commentInput.getMeasuredHeight() - ViewUtils.dpToPxRounded(12));
                    }
                }, 300);
            }
        }
        else if (commentInput != null && !commentInput.panelShown)
        {
            // With the keyboard hidden and no panel open, the bar is hidden and the pending reply
            // ends.
            commentInput.setVisibility(GONE);
            replyPending = false;
        }
    }

    /**
     * The status layout fills the view from the top, and a visible comment bar is placed over its
     * bottom edge.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        {
            if (commentInput != null && commentInput.getVisibility() == View.VISIBLE)
                ViewUtils.layoutAt(commentInput, 0, getMeasuredHeight() - commentInput.getMeasuredHeight());
        }
        ViewUtils.layoutAt(statusView, 0, 0);
    }

    public void setHeaderView(View view)
    {
        listView.setHeaderView(view);
    }

    public WaRecycleAdapter getAdapter()
    {
        return adapter;
    }

    public Object getLayoutManager()
    {
        return listView.getLayoutManager();
    }

    public void setDataChangeListener(DataChangeListener listener)
    {
        dataChangeListener = listener;
    }

    public void setItemClickListener(ItemClickListener listener)
    {
        itemClickListener = listener;
    }

    /**
     * Joining turns on sharing for cards and changes the footer's end text. After joining,
     * checkLoadMore may fetch more at once.
     */
    public void setDidJoin(boolean isJoin)
    {
        if (listBridge != null)
        {
            listBridge.enableShare = isJoin;

            if (isJoin)
            {
                footer.setEmptyText("~我是有底线的~");
                checkLoadMore();
            }
            else
                footer.setEmptyText("想看更多内容？请先加入圈子~");
        }
    }

    /**
     * Auditor status turns on the bridge's like option.
     */
    public void setIsAuditor(boolean isAuditor)
    {
        if (listBridge != null)
        {
            listBridge.enableLike = isAuditor;
        }
    }

    public void setIsMoment(boolean isMoment)
    {
        if (listBridge != null)
        {
            listBridge.showHeader = isMoment;
        }
    }

    /**
     * Each flag here goes straight into a bridge field with a different name: needAudit sets
     * enableClick, isGroup sets enableForward, and isMoment sets showHeader.
     */
    public void setNeedAudit(boolean needAudit)
    {
        if (listBridge != null)
        {
            listBridge.enableClick = needAudit;
        }
    }

    public void setIsGroup(boolean isGroup)
    {
        if (listBridge != null)
        {
            listBridge.enableForward = isGroup;
        }
    }

    public void setmScoreChangeListaner(ValueResultCallback scoreChangeListaner)
    {
        this.mScoreChangeListaner = scoreChangeListaner;
    }

    public void setTopChangeListener(ValueResultCallback listener)
    {
        topChangeListener = listener;
    }

    /**
     * The refresh spinner takes the background color, the status layout and footer take both
     * colors, and the comment bar takes color as its accent.
     */
    public void setColorScheme(int color, int background)
    {
        if (refreshView != null)
        {
            refreshView.setColorSchemeColors(background);
        }

        statusView.setThemeColors(color, background);
        footer.setThemeColors(color, background);
        if (commentInput != null) commentInput.setAccentColor(0, color);
    }

    /**
     * Told false when a reload starts, and after each page or removal whether the list ended up
     * empty.
     */
    private ValueResultCallback<Boolean> dataEmptyListener;

    public void setDataEmptyListener(ValueResultCallback<Boolean> dataEmptyListener)
    {
        this.dataEmptyListener = dataEmptyListener;
    }
}
