/*
 * Shows the recommended feed for one category as a pager page inside pull-to-refresh and state
 * layouts. setModel creates a RecommendProvider for the page's position and registers it with
 * RecommendManager; refresh, retry, scrolling and auto-scroll then ask the manager for pages, and
 * results come back through onAnswerBack or onErr. onAnswerBack turns each ChatItem into one to
 * three GroupCardModel rows and posts the adapter change. A ListBridge dispatches card actions by
 * numeric code. When the position is Integer.MIN_VALUE the page is unfiltered, saves the
 * provider's success key and restores it through preparePreList before refreshing.
 */
package cn.fenbedex.fensib.card_feature.recommend.recommendlist;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.fenbedex.corelib.core.ActionCallback;
import cn.fenbedex.corelib.core.ExceptionCallback;
import cn.fenbedex.corelib.core.PreloadTask;
import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.card_feature.flow.FooterView;
import cn.fenbedex.fensib.card_feature.recommend.RecommendManager;
import cn.fenbedex.fensib.card_feature.recommend.RecommendProvider;
import cn.fenbedex.fensib.card_feature.recommend.RecommendView;
import cn.fenbedex.fensib.card_feature.talk.group_notification.detail.NotificationDetailView;
import cn.fenbedex.fensib.chat.list.LegoActionManager;
import cn.fenbedex.fensib.common.base_model.ChatSession;
import cn.fenbedex.fensib.common.base_model.ChatState;
import cn.fenbedex.fensib.common.base_model.FeedEntry;
import cn.fenbedex.fensib.danmu.ViewFinder;
import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleAdapter;
import cn.fenbedex.fensib.framework.yang.recycleview.LoadMoreFooter.OnLoadMoreListener;
import cn.fenbedex.fensib.framework.yang.viewpager.WaBaseViewPagerItem;
import cn.fenbedex.fensib.group.CommentListView;
import cn.fenbedex.fensib.group.GroupCardModel;
import cn.fenbedex.fensib.group.GroupCardView;
import cn.fenbedex.fensib.group.ListBridge;
import cn.fenbedex.fensib.group.WaGroupStreamCombinationCard;
import cn.fenbedex.fensib.group.WaGroupStreamListView;
import cn.fenbedex.fensib.home.user.fansgroup.FansGroupManager;
import cn.fenbedex.fensib.home.user.profile.ProfileApi;

import java.util.ArrayList;

import org.json.JSONObject;

import unnamed.Analytics;
import unnamed.BackPressHandler;
import unnamed.BaseDialog;
import unnamed.ChatItem;
import unnamed.TypedPreference;
import unnamed.StateLayout;
import unnamed.ThemeCardParser;
import unnamed.ViewUtils;
import unnamed.ClickGuard;
import unnamed.VideoManager;

public class WaRecommendView extends WaBaseViewPagerItem<RecommendPosition> implements RecommendView{
    /**
     * Recycler subclass declared at the end of this class, which disables combination-card
     * backgrounds; its adapter is cached in mRecycleAdapter and every row lookup and removal goes
     * through that adapter.
     */
    public final WaRecommendGroupStreamListView mChatListView;

    private final FooterView       mFooterView;
    private final WaRecycleAdapter mRecycleAdapter;
    private SwipeRefreshLayout mRefreshLayout;
    private ImageView mPPAssistantView;



    /**
     * Read by each delayed autoScroll step to decide whether to reschedule itself; cleared by
     * stopAutoScroll, which dispatchTouchEvent calls on every touch.
     */
    private boolean          mInAutoScroll = false;

    /**
     * Null until the first setModel; every request path (load more, retry, pull-to-refresh,
     * refresh, paging, onAnswerBack) returns early while it is null.
     */
    private RecommendProvider mRecommendProvider;

    /**
     * False only when the model position is Integer.MIN_VALUE; only in that case is the success
     * key persisted in onAnswerBack and replayed in preparePreList.
     */
    private boolean mFilterByCategory = true;

    /**
     * Wraps the recycler and switches between loading, error and content states; the error state
     * is shown only when onErr finds the adapter empty.
     */
    private final StateLayout mListView;

    private TypedPreference mIsFirstRecommendSp = new TypedPreference(getContext(),"is_first_recommend", 3, true);

    /**
     * Holds the provider's last success key as a string, default empty; written in onAnswerBack
     * and parsed back into ChatItems by ThemeCardParser in preparePreList.
     */
    private TypedPreference mLastSuccessData = new TypedPreference(getContext(), "recommend_last_success_data", 0, "");

    public WaRecommendView(Context context) {
        super(context);

        // Footer starts with empty state text; its load-more action asks the current provider to
        // load more, and doing nothing while no provider exists.
        mFooterView = new FooterView(context);
        mFooterView.setCurrentStateText("");
        mFooterView.setActionInterface(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if(mRecommendProvider != null) {
                    mRecommendProvider.loadMore();
                }
            }
        });

        ListBridge listBridge = getListBridege();

        mChatListView = new WaRecommendGroupStreamListView(context,listBridge);
        // A cache size of 0 keeps RecyclerView from holding off-screen item views outside its
        // recycle pool.
        mChatListView.setItemViewCacheSize(0);

        mChatListView.setFooterView(mFooterView);

        // An empty placeholder header; initPPAssistantView replaces it with the image view when
        // the channel string matches.
        View headerView = new View(context);
        mChatListView.setHeaderView(headerView);

        // Every scroll state change checks whether the footer has become the last visible view and
        // pages if so; only the idle state starts video playback.
        mChatListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                boolCanRequestNextPage();


                if(newState == RecyclerView.SCROLL_STATE_IDLE) {
                    playVideo();
                }
            }
        });

        mRecycleAdapter = mChatListView.getAdapter();

        mListView = new StateLayout(context);
        mListView.setContent(mChatListView);
        // Retry issues the same two-argument request with true that refresh uses, unlike the
        // one-argument paging call, and switches the state layout to loading.
        mListView.setOnRetryListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mRecommendProvider == null) return;

                RecommendManager.getInstance().requestPage(mRecommendProvider.getCategoryId(), true);
                mListView.showLoading();
            }
        });
        // Starts without the loading state; refresh() shows progress through the swipe spinner
        // instead.
        mListView.stopLoading();



        mRefreshLayout = new SwipeRefreshLayout(context);
        // Pull-to-refresh logs an analytics event and issues the forced request; the spinner it
        // leaves on tells onAnswerBack to replace rows rather than append them.
        SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if(mRecommendProvider == null) return;
                Analytics.getInstance().trackEvent(context, "liaodian_fresh");
                RecommendManager.getInstance().requestPage(mRecommendProvider.getCategoryId(), true);
            }
        };
        mRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));

        // Spinner is scaled, starts at offset 0 and ends 80dp down.
        mRefreshLayout.setProgressViewOffset(true, 0, ViewUtils.dpToPx(80));

        mRefreshLayout.setOnRefreshListener(refreshListener);
        // The view tree is this view, then mRefreshLayout, then mListView, then mChatListView;
        // onMeasure and onLayout size only mRefreshLayout.
        mRefreshLayout.addView(mListView);

        addView(mRefreshLayout);

        // initPPAssistantView may swap the header set above; preparePreList only registers a task,
        // which reads mFilterByCategory when it runs, not now.
        initPPAssistantView();
        preparePreList();
    }

    /**
     * Builds the bridge that card views report actions to; the type of data depends on the code:
     * ChatItem for 1 and 24, Long for 21 and 17, ChatState for 25, String for 26, ChatSession for
     * 15 and a primitive long for 19.
     */
    private ListBridge getListBridege() {
        ListBridge listBridge = new ListBridge() {
            @Override
            public void onEvent(int code, Object data) {
                if (code == 1) {
                    // share card
                    ChatItem chatItem = (ChatItem) data;
                    FansGroupManager.getInstance().shareTopic(chatItem);
                } else if (code == 24) {
                    // toggle favorite
                    ChatItem chatItem = (ChatItem) data;

                    Long id = chatItem.id;
                    // Current favorite state is read from the header's right-side flag; the
                    // callback flips it and picks the toast text only when the result is non-null,
                    // so a null result leaves the card unchanged.
                    final boolean favorited = chatItem.header.isRightSide();

                    LegoActionManager.getInstance().toggleFavorite(id, favorited, new ValueResultCallback() {
                        @Override
                        public void onResult(Object result) {
                            if (result != null) {

                                String tip = "收藏成功";

                                if(favorited) {
                                    chatItem.header.setRightSide(false);
                                    tip = "取消收藏成功";
                                }else {chatItem.header.setRightSide(true);}

                                AppUiManager.getInstance().showSuccessToast(tip);
                            }
                        }
                    });

                } else if (code == 21) {
                    // report

                    final Long reportId = (Long) data;
                    // After the report completes, the first adapter row whose ChatItem id matches
                    // is removed; jump and tag rows have no info and are skipped. Removal can pull
                    // the footer into view, hence the paging check.
                    LegoActionManager.getInstance().report(reportId, new LegoActionManager.ReportCallback() {
                        @Override
                        public void onDone() {
                            AppUiManager.getInstance().showSuccessToast("举报成功");

                            for(int i = 0; i < mRecycleAdapter.size(); ++i) {
                                GroupCardModel model = (GroupCardModel) mRecycleAdapter.get(i);
                                ChatItem info = model.info;
                                if(info != null && info.id == reportId.longValue()) {
                                    mRecycleAdapter.remove(i);
                                    boolCanRequestNextPage();
                                    return;
                                }
                            }

                        }
                    });


                } else if (code == 25) {
                    // open group

                    ChatState chatState = (ChatState) data;

                    // Opens the fans group page with the value returned by chatState.getCount().
                    ProfileApi.openFansGroup(getContext(), chatState.getCount());

                } else if (code == 26) {
                    // block group

                    String gid = (String) data;
                    // Only a String result is shown as a toast; null and other types are ignored.
                    FansGroupManager.getInstance().blockGroup(gid, new ValueResultCallback() {
                        @Override
                        public void onResult(Object err) {
                            if(err == null) return;
                            if (err instanceof String) {
                                AppUiManager.getInstance().showStatusToast((String) err);
                            }
                        }
                    });

                } else if (code == 15) {
                    // comment; currentModel is a field inherited from ListBridge
                    final ChatSession session = (ChatSession) data;
                    final ChatItem item = session.loader;

                    // Public groups go straight to commenting. Otherwise, with no currentModel,
                    // membership is queried by the header sub text and current uid: null asks the
                    // user to retry, false opens the group page, true opens commenting. With a
                    // currentModel, a group that is not joined opens the group page instead.
                    if(FansGroupManager.isPublicGroup(currentModel, item, null)) {
                        goCommend(item, session);
                        return;
                    }

                    if(currentModel == null) {
                        FansGroupManager.checkMemberStatus(item.header.getSubText(), AppConfig.getUid(), new ValueResultCallback<Boolean>() {
                            @Override
                            public void onResult(Boolean err) {
                                if(err == null) {
                                    AppUiManager.getInstance().showStatusToast("请稍后重试");
                                    return;
                                }

                                if(!err) {
                                    FansGroupManager.getInstance().openGroupById(getContext(), item.header.getSubText());

                                    return;
                                }

                                goCommend(item, session);
                            }
                        });

                        return;
                    }

                    if(!currentModel.joined) {
                        FansGroupManager.getInstance().openGroupById(getContext(), currentModel.groupId);
                        return;
                    }

                    goCommend(item, session);

                } else if (code == 17) {
                    // delete

                    final BaseDialog dialog = AppUiManager.getInstance().createDialog();
                    if(dialog == null) return;

                    // Deletion waits for confirmation; if no dialog can be created nothing
                    // happens. The positive callback deletes on the server, then removes the first
                    // matching row and rechecks paging.
                    dialog.setMessage("确定要删除吗").setPositiveCallback(new ExceptionCallback() {
                        @Override
                        public void onException(Exception err) {
                            final Long deleteId = (Long) data;
                            FansGroupManager.getInstance().deleteLego(deleteId, new ValueResultCallback() {
                                @Override
                                public void onResult(Object err) {
                                    for(int i = 0; i < mRecycleAdapter.size(); ++i) {
                                        GroupCardModel model = (GroupCardModel) mRecycleAdapter.get(i);
                                        ChatItem info = model.info;
                                        if (info != null && info.id == deleteId.longValue()) {
                                            mRecycleAdapter.remove(i);
                                            boolCanRequestNextPage();
                                            return;
                                        }
                                    }

                                }
                            });
                        }
                    }).show();

                }  else if (code == 19) {
                    // Removes the matching row locally without any server call or paging check;
                    // the loop returns after the first match.
                    final long cacheId = (long) data;

                    for(int i = 0; i < mRecycleAdapter.size(); ++i) {
                        GroupCardModel model = (GroupCardModel) mRecycleAdapter.get(i);
                        ChatItem info = model.info;

                        if(info != null && info.id == cacheId) {
                            mRecycleAdapter.remove(i);
                            return;
                        }
                    }

                }
            }
        };

        // Turns on comment and report actions for cards built with this bridge.
        listBridge.enableComment = true;
        listBridge.enableReport  = true;

        return listBridge;
    }

    @Override
    public void setModel(RecommendPosition model) {
        // Resets the previous provider and empties the list before a new provider is created, so
        // rows from the old category never mix with the new one.
        super.setModel(model);
        if(mRecommendProvider != null) {
            mRecommendProvider.reset();
        }

        mChatListView.release();
        mRecycleAdapter.clear();

        int categoryId = model.position;
        // Integer.MIN_VALUE marks the unfiltered feed; any other position is treated as a category
        // id.
        if(categoryId == Integer.MIN_VALUE) {
            mFilterByCategory = false;
        } else {
            mFilterByCategory = true;
        }

        mRecommendProvider = new RecommendProvider(this, categoryId);
        RecommendManager.getInstance().register(mRecommendProvider);

        // refresh() turns the spinner on, so the first answer replaces rows.
        refresh();
    }

    @Override
    public void release() {
        super.release();
        mChatListView.release();
    }

    /**
     * Opens the detail view for an item. When the comment is done, the session passed in is
     * appended to item.subItems and, if the item's card is currently attached, its comment lists
     * and action-bar counts are refreshed; when it is off screen only the model changes.
     */
    private void goCommend(final ChatItem item, final ChatSession session) {
        final NotificationDetailView detailView = new NotificationDetailView(getContext(), item);
        detailView.setCommentDoneCallback(new ResultCallback<ChatSession>() {
            @Override
            public void onResult(Exception err, ChatSession data) {
                item.subItems.add(session);

                WaGroupStreamCombinationCard card = getCardByRecommendModel(item);
                if(card != null) {
                    ArrayList<View> commentViewList = ViewFinder.findChildren(card, CommentListView.class);
                    for (int i = 0; i < commentViewList.size(); i++) {
                        View view = commentViewList.get(i);

                        if(view instanceof CommentListView) {
                            CommentListView commentListView = (CommentListView) view;
                            commentListView.setData(item);
                        }
                    }

                    ArrayList<View> actionBarViewList = ViewFinder.findChildren(card, GroupCardView.ActionBar.class);
                    for(int i = 0; i < actionBarViewList.size(); i++) {
                        View view = actionBarViewList.get(i);

                        if(view instanceof GroupCardView.ActionBar) {
                            GroupCardView.ActionBar actionBar = (GroupCardView.ActionBar) view;
                            actionBar.refreshCounts();
                        }
                    }
                }

            }
        });

        // After the detail view is attached and selected, comment options are opened 300 ms later
        // through a delayed task.
        AppUiManager.getInstance().attachView(detailView, new BackPressHandler.CollectionSourceOption() {
            @Override
            public void onSelected() {
                super.onSelected();
                AppUiManager.getInstance().postTaskDelayed(new ActionCallback() {
                    @Override
                    public void run() {
                        detailView.showCommentOptions(session);
                    }
                }, 300);
            }
        });

        // Both a comment event and a view event are recorded for the item each time the detail
        // view opens.
        Analytics.getInstance().trackComment(item, AppConfig.getUid(), item.id);
        Analytics.getInstance().trackView(item);
    }

    /**
     * Searches only child views currently attached to the recycler and matches by equals on
     * getRecommendModel; returns null for cards scrolled out of view.
     */
    private WaGroupStreamCombinationCard getCardByRecommendModel(ChatItem model) {
        ArrayList<View> cards = ViewFinder.findChildren(mChatListView, WaGroupStreamCombinationCard.class);
        for(int i = 0; i < cards.size(); i++) {
            View view = cards.get(i);

            if(view instanceof WaGroupStreamCombinationCard) {
                WaGroupStreamCombinationCard card = (WaGroupStreamCombinationCard) view;
                if(card.getRecommendModel().equals(model)) return card;
            }
        }

        return null;
    }

    /**
     * The spinner must be set before the request, because onAnswerBack checks isRefreshing to
     * decide between clearing and appending; without it a refresh would append duplicate rows.
     */
    public void refresh() {
        if(mRecommendProvider == null) return;

        mRefreshLayout.setRefreshing(true);
        RecommendManager.getInstance().requestPage(mRecommendProvider.getCategoryId(), true);
    }

    /**
     * True when the adapter holds no rows, counting jump and tag rows as well as main cards.
     */
    public boolean isEmpty() {
        return mRecycleAdapter.isEmpty();
    }

    public void setAutoRelease(boolean autoRelease) {
        mChatListView.setAutoRelease(autoRelease);
    }

    public void stopAutoScroll() {
        mInAutoScroll = false;
    }

    /**
     * Each step scrolls 4 px and, while the flag stays set, schedules the next 25 ms later, about
     * 160 px per second. The flag is checked after scrolling, so one step still runs after
     * stopAutoScroll. Every step also checks paging.
     */
    public void autoScroll() {
        mInAutoScroll = true;

        AppUiManager.getInstance().postTaskDelayed(new ActionCallback() {
            @Override
            public void run() {
                mChatListView.scrollBy(0, 4);
                if(mInAutoScroll) {
                    autoScroll();

                    boolCanRequestNextPage();
                }
            }
        }, 25);
    }

    /**
     * Requests the next page when the last visible view is the footer. With an empty adapter
     * nothing is requested, which leaves first loads to refresh; when no item is visible
     * findViewByPosition gets NO_POSITION and returns null, so the instanceof check fails.
     */
    private void boolCanRequestNextPage() {
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mChatListView.getLayoutManager();
        View lastChildView = linearLayoutManager.findViewByPosition(linearLayoutManager.findLastVisibleItemPosition());



        // 检查是否需要翻页请求
        if(mRecycleAdapter.size() == 0) return;

        if (lastChildView instanceof FooterView) {
            if(mRecommendProvider == null) return;
            RecommendManager.getInstance().requestPage(mRecommendProvider.getCategoryId());
        }
    }

    /**
     * Only with autoplay enabled, plays the first visible combination card whose top is above the
     * -180dp line and stops there. Example: a card at -200dp is skipped and the next card at 40 px
     * plays.
     */
    private void playVideo() {
        if(!VideoManager.getInstance().isAutoPlayEnabled()) return;

        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mChatListView.getLayoutManager();
        int firstVisiblePosition = linearLayoutManager.findFirstVisibleItemPosition();
        int lastVisiblePosition  = linearLayoutManager.findLastVisibleItemPosition();



        for(int i = firstVisiblePosition; i <= lastVisiblePosition; ++i) {
            View childAt = linearLayoutManager.findViewByPosition(i);
            if(childAt instanceof WaGroupStreamCombinationCard) {
                if(childAt.getTop() > -ViewUtils.dpToPx(180)) {
                    ((WaGroupStreamCombinationCard) childAt).play();
                    break;
                }
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children receive the event first; any touch, including a tap, then ends auto-scroll.
        boolean res =  super.dispatchTouchEvent(ev);
        stopAutoScroll();

        return res;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Registers a preload task. When it runs on an unfiltered page, cached data is parsed and fed
     * to onAnswerBack with appendTail true, then a refresh is posted. onAnswerBack returns early
     * without a provider, so setModel must have run by then.
     */
    private void preparePreList() {
        AppUiManager.getInstance().onModelChanged(new PreloadTask() {
            @Override
            public void run() {
                if(!mFilterByCategory) {
                    String lastData = mLastSuccessData.getValue();
                    if(!ClickGuard.isEmpty(lastData)) {
                        ArrayList<ChatItem> items = ThemeCardParser.parseSessionList(lastData);
                        onAnswerBack(items, true);
                    }

                    AppUiManager.getInstance().postTask(new ActionCallback() {
                        @Override
                        public void run() {
                            refresh();
                        }
                    });
                }
            }
        });

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Uses the spec sizes whatever their mode, so the page always takes the full size it is
        // offered and passes it exactly to the refresh layout.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        ViewUtils.measureExactly(mRefreshLayout, width, height);

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The refresh layout is the only child placed, at the top-left corner.
        ViewUtils.layoutAt(mRefreshLayout, 0, 0);
    }

    /**
     * Builds row models on the calling thread and posts only the adapter and state changes through
     * postTask.
     */
    @Override
    public void onAnswerBack(ArrayList<ChatItem> items, boolean appendTail) {
        if(mRecommendProvider == null) return;

        // Only non-empty success keys are stored, so an empty key never overwrites the cached
        // data.
        if(!mFilterByCategory) {
            String lastSuccessData = mRecommendProvider.getSuccessKey();
            if(!ClickGuard.isEmpty(lastSuccessData)) {
                mLastSuccessData.setValue(lastSuccessData);
            }
        }

        // An empty answer shows no-more when rows exist, or the empty footer with content
        // otherwise, and stops the spinner either way.
        if(items.size() == 0) {
            AppUiManager.getInstance().postTask(new ActionCallback() {
                @Override
                public void run() {
                    if(mRecycleAdapter.size() > 0) {
                        mFooterView.showNoMore();
                    } else {
                        mFooterView.showEmpty();
                        mListView.showContent(true);
                    }

                    if(mRefreshLayout.isRefreshing()) {
                        mRefreshLayout.setRefreshing(false);
                    }
                }
            });

            return;
        }

        // Each non-null item yields an optional jump row (position 2), the main card (position 0)
        // and an optional tag row (position 1). Example: item A with jump fields and tags plus
        // plain item B gives four rows: jump A, main A, tags A, main B.
        final ArrayList<GroupCardModel> result = new ArrayList<>();
        for(int i = 0; i < items.size(); i++) {
            ChatItem item = items.get(i);

            if(item == null) continue;

            JSONObject jsonObject = item.data;
            // Adds the jump row holding the full JSON text unless ClickGuard.isAllEmpty reports
            // both jump_type and jump_key empty.
            if(jsonObject != null &&  !ClickGuard.isAllEmpty(new String[]{jsonObject.optString("jump_type"), jsonObject.optString("jump_key")})){
                GroupCardModel jumpModel = new GroupCardModel();
                jumpModel.position = 2;
                jumpModel.setTitle(jsonObject.toString());
                result.add(jumpModel);
            }

            GroupCardModel model = new GroupCardModel();
            model.position = 0;
            model.info = item;
            model.extra = item.header;
            model.items = item.content.items;

            result.add(model);

            // Tag rows carry the tag JSON text, the header's group info and a FeedEntry keyed by
            // the item id with the header sub text as summary.
            if(item.items != null && item.items.length() > 0) {
                GroupCardModel tagModel = new GroupCardModel();
                tagModel.position = 1;
                tagModel.setTitle(item.items.toString());
                if(item.header != null) tagModel.groupInfo = item.header.item;

                FeedEntry entry = new FeedEntry();
                entry.data = item.items.toString();
                if(item.header != null) {
                    entry.summary = item.header.getSubText();
                }

                entry.sortKey  = item.id;

                tagModel.tag = entry;

                result.add(tagModel);
            }
        }

        AppUiManager.getInstance().postTask(new ActionCallback() {
            @Override
            public void run() {
                // A spinner still running marks this answer as the response to a refresh, so
                // existing rows are cleared and replaced.
                mListView.showContent(false);
                mFooterView.hideState();
                if (mRefreshLayout.isRefreshing()) {
                    mRefreshLayout.setRefreshing(false);
                    mRecycleAdapter.clear();

                    mRecycleAdapter.addAll(result);
                } else {
                    // When appending with appendTail, the list jumps to one past the old row
                    // count; with 10 rows before, it scrolls to position 11 with offset 0.
                    int size = mRecycleAdapter.size();
                    mRecycleAdapter.addAll(result);
                    if(appendTail) {
                        int tailIndex = size + 1;

                        ((LinearLayoutManager)mChatListView.getLayoutManager()).scrollToPositionWithOffset(tailIndex, 0);
                    }
                }

                // A batch of at most two rows, such as a single plain item, triggers another page
                // request straight away.
                if (result.size() <= 2 && mRecommendProvider != null) {
                    RecommendManager.getInstance().requestPage(mRecommendProvider.getCategoryId());
                }

                mFooterView.showReady();
            }
        });
    }

    /**
     * The spinner is stopped and the error state is shown only when nothing is listed yet, so a
     * failed paging request keeps the rows on screen; the toast is shown directly, not posted.
     */
    @Override
    public void onErr() {
        AppUiManager.getInstance().postTask(new ActionCallback() {
            @Override
            public void run() {
                mRefreshLayout.setRefreshing(false);
                if (mChatListView.getAdapter().size() == 0) {
                    mListView.showError();
                }
            }
        });
        AppUiManager.getInstance().showWarningToast("加载失败");

    }

    /**
     * Smoothly scrolls to adapter position 0.
     */
    public void scrollToTop() {
        mChatListView.smoothScrollToPosition(0);
    }

    /**
     * Builds an image header with 8dp bottom padding and shows it only when the app_channel string
     * resource equals "ppfirst".
     */
    private void initPPAssistantView() {
        mPPAssistantView = new ImageView(getContext());
        mPPAssistantView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        mPPAssistantView.setImageResource(R.drawable.pp_assistant_icon);
        int dpToPx = ViewUtils.dpToPxRounded(8);
        mPPAssistantView.setPadding(0, 0, 0, dpToPx);

        String channel = getResources().getString(R.string.app_channel);
        if("ppfirst".equals(channel)) mChatListView.setHeaderView(mPPAssistantView);

        mPPAssistantView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click enqueues a Wi-Fi-only download with a visible notification into the
                // app's external Downloads directory, then registers a receiver for
                // download-complete broadcasts.
                DownloadManager downloadManager = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);
                Uri uri = Uri.parse("https://downloads.example/temp/pp_assistant_381501_pp_57.apk");
                DownloadManager.Request request = new DownloadManager.Request(uri);
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                request.setDestinationInExternalFilesDir(getContext(), Environment.DIRECTORY_DOWNLOADS, "ppAssistant.apk");
                request.setTitle("ppAssistant.apk");
                request.setDescription("下载完成后请点击打开");
                request.setMimeType("application/vnd.android.package-archive");

                AppUiManager.getInstance().showStatusToast("开始下载PP助手");

                final long downloadId = downloadManager.enqueue(request);
                BroadcastReceiver receiver = new BroadcastReceiver() {

                    @Override
                    public void onReceive(Context context, Intent intent) {
                        String action = intent.getAction();
                        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                            long downId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                            // Broadcasts for other downloads are ignored; the receiver unregisters
                            // itself only after its own download id arrives, whether the download
                            // succeeded or not.
                            if(downId == downloadId) {
                                DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                                DownloadManager.Query query = new DownloadManager.Query();
                                query.setFilterById(downId);
                                Cursor cursor = downloadManager.query(query);
                                if (cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                                    String localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                                    String path = null;
                                    // Above API 23 the path comes from the local URI column; on
                                    // older versions it comes from the local filename column.
                                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                                        if(localUri != null) path = Uri.parse(localUri).getPath();
                                    } else {
                                        path = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                                    }

                                    if(path != null){
                                        Intent install = new Intent(Intent.ACTION_VIEW);
                                        // NEW_TASK is required because the install intent is
                                        // started from the application context, not an activity.
                                        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        install.setDataAndType(Uri.parse("file://" + path), "application/vnd.android.package-archive");
                                        context.getApplicationContext().startActivity(install);
                                    }
                                }
                                cursor.close();

                                getContext().unregisterReceiver(this);
                            }
                        }
                    }
                };

                getContext().registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            }
        });
    }

    /**
     * Stops video playback in the recycler.
     */
    public void stopPlay() {
        mChatListView.stopPlay();
    }

    /**
     * Left empty; setModel does the per-model work.
     */
    @Override
    protected void onModelChanged(RecommendPosition model) {}

    /**
     * Non-static inner list view, so each instance keeps a reference to the enclosing page.
     */
    public class WaRecommendGroupStreamListView extends WaGroupStreamListView{

        public WaRecommendGroupStreamListView(Context context) {
            super(context);
        }

        public WaRecommendGroupStreamListView(Context context, ListBridge bridge) {
            super(context, bridge);
        }

        @Override
        protected WaBaseRecycleItem<GroupCardModel> getItemView(ViewGroup parent, int position) {
            // Items come from the base list view; only combination cards are changed, with their
            // background disabled.
            WaBaseRecycleItem<GroupCardModel> item = super.getItemView(parent, position);

            if(item instanceof WaGroupStreamCombinationCard) {
                ((WaGroupStreamCombinationCard) item).disableBackground();
            }

            return item;
        }
    }
}
