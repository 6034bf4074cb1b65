/*
 * A pager page that shows a paged feed of group session cards loaded over HTTP. Two providers
 * share one list: the update provider asks for newer items (orient=up), and the next provider
 * pages downward (orient=down, 10 at a time). Both pass the JSON to formatData, which parses the
 * sessions and records mLastLegoId and mLastCount. Results come back through the PageListener
 * callbacks: onUpdate prepends cards, while onNextPage appends them and, when the server reported
 * a positive last_count, shows the update tip both as a list header and as a floating pill. Card
 * actions from the list are handled by one ListBridge, and the first load is guarded by mInit.
 */
package cn.fenbedex.fensib.card_feature.task;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.corelib.core.utils.TextMeasure;
import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.card_feature.recommend.RecommendManager;
import cn.fenbedex.fensib.card_feature.talk.group_notification.detail.NotificationDetailView;
import cn.fenbedex.fensib.chat.list.LegoActionManager;
import cn.fenbedex.fensib.common.TimedItem;
import cn.fenbedex.fensib.common.base_model.ChatSession;
import cn.fenbedex.fensib.common.base_model.ChatState;
import cn.fenbedex.fensib.common.provider.PageListener;
import cn.fenbedex.fensib.common.provider.PagedListProvider;
import cn.fenbedex.fensib.common.provider.PagedSource;
import cn.fenbedex.fensib.common.provider.TimeDataProvider;
import cn.fenbedex.fensib.common.provider.WaUpdateAndFetchLayout;
import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleAdapter;
import cn.fenbedex.fensib.framework.yang.viewpager.WaBaseViewPagerItem;
import cn.fenbedex.fensib.group.GroupCardModel;
import cn.fenbedex.fensib.group.ListBridge;
import cn.fenbedex.fensib.group.WaGroupStreamCombinationCard;
import cn.fenbedex.fensib.group.WaGroupStreamListView;
import cn.fenbedex.fensib.home.user.fansgroup.FansGroupManager;
import cn.fenbedex.fensib.home.user.profile.ProfileApi;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Analytics;
import unnamed.ChatItem;
import unnamed.HttpClient;
import unnamed.StateLayout;
import unnamed.ThemeParser;
import unnamed.UserManager;
import unnamed.VideoManager;
import unnamed.ViewUtils;

import static unnamed.ViewUtils.dpToPx;
import static unnamed.ViewUtils.layoutAt;
import static unnamed.ViewUtils.measureExactly;

public class WaLikeView extends WaBaseViewPagerItem implements PageListener<ChatItem> {

    /**
     * Both base URLs end with a uid parameter, so the combine*Url methods append the current user
     * id directly, followed by the cursor parameters.
     */
    public static final String SQUARE_URL = "https://chatbot.api.example/converse/group/ugc/session/checked/list?version=002&uid=";
    public static final String MY_GROUP_URL = "https://chatbot.api.example/converse/group/joined/session/list?uid=";

    /**
     * A tip banner that centres an 18dp icon and a text label as one group, with a small gap
     * between them.
     */
    class UpdateTipView extends FrameLayout {

        private ImageView icon;
        private TextView label;
        /**
         * Kept so that onMeasure can size the label to exactly the width of its text.
         */
        private String text;

        public UpdateTipView(@NonNull Context context) {
            super(context);
            icon = new ImageView(context);
            icon.setScaleType(ImageView.ScaleType.CENTER);
            addView(icon);
            label = new TextView(context);
            label.setTextColor(Color.WHITE);
            label.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            addView(label);
        }

        public void setText(String text) {
            label.setText(text);
            this.text = text;
        }

        public void setIconResource(int resource) {
            icon.setImageResource(resource);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Uses the offered height when it is positive and otherwise 40dp. This covers
            // unspecified specs, which report a size of 0.
            int height = MeasureSpec.getSize(heightMeasureSpec) > 0 ? MeasureSpec.getSize(heightMeasureSpec) : dpToPx(40);
            measureExactly(icon, dpToPx(18), dpToPx(18));
            measureExactly(label, TextMeasure.getTextWidth(label.getPaint(), text), height);
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            // The gap is 1/60 of the width, and startX centres icon + gap + label. For example,
            // with a width of 600, a 54px icon and a 200px label, the gap is 10 and startX = (600
            // − 54 − 200 − 10) / 2 = 168.
            int space = getMeasuredWidth() / 60;
            int startX = (getMeasuredWidth() - icon.getMeasuredWidth() - label.getMeasuredWidth() - space ) / 2;
            int startY = (getMeasuredHeight() - icon.getMeasuredHeight()) / 2;
            layoutAt(icon, startX, startY);
            layoutAt(label, startX + icon.getMeasuredWidth() + space, (getMeasuredHeight() - label.getMeasuredHeight()) / 2);
        }
    }

    private WaGroupStreamListView mChatListView;
    private WaUpdateAndFetchLayout<ChatItem> mUpdateAndFetchLayout;
    private String mUrl;
    private WaRecycleAdapter mRecycleAdapter;
    /**
     * Set by the first initData call; later calls only redraw the adapter instead of starting a
     * new load.
     */
    private boolean mInit = false;
    /**
     * Id of the newest item seen, taken from the first item of an update response or of onUpdate.
     * It is sent as last_lego_id on next-page requests and stays 0 until one of those arrives.
     */
    private long mLastLegoId = 0;
    /**
     * last_count from the most recent next-page response; when positive it drives the update tip
     * in onNextPage.
     */
    private int mLastCount = 0;
    private StateLayout mLoadingLayout;
    private UpdateTipView mTopUpdateTipView;
    private UpdateTipView mFloatUpdateTipView;
    /**
     * When the tips were last shown. Scrolls within 5 seconds of this time do not hide the
     * floating tip, and it is reset to 0 on hide.
     */
    private long mShowUpdateTipsTime;
    /**
     * True while the floating tip's fade-out runs, which blocks a second fade and taps on the tip.
     */
    private boolean isInAnimation = false;
    private WaRecycleAdapter mAdapter;

    public WaLikeView(Context context, String url) {
        super(context);

        mUrl = url;
        setBackgroundColor(Color.WHITE);

        // Dispatches card events by eventId, and data is cast to a different type for each id. Ids
        // not listed here are ignored.
        ListBridge mListBridge = new ListBridge() {
            @Override
            public void onEvent(int eventId, Object data) {
                if (eventId == 1) {
                    ChatItem item = (ChatItem) data;
                    FansGroupManager.getInstance().shareTopic(item);
                } else if (eventId == 24) {
                    final ChatItem item = (ChatItem) data;
                    final Long legoId = item.id;
                    // The favourite state is read from the header's right-side flag. The flag is
                    // flipped, and the matching toast shown, only when the toggle returns a
                    // non-null result.
                    final boolean favorited = item.header.isRightSide();
                    LegoActionManager.getInstance().toggleFavorite(legoId, favorited, new ValueResultCallback() {
                        @Override
                        public void onResult(Object result) {
                            // A null result means the toggle failed, so the flag stays unchanged
                            // and no toast is shown.
                            if (result == null) {
                                return;
                            }
                            String info = "收藏成功";
                            if (favorited) {
                                item.header.setRightSide(false);
                                info = "取消收藏成功";
                            } else {
                                item.header.setRightSide(true);
                            }
                            AppUiManager.getInstance().showStatusToast(info);
                        }
                    });
                } else if (eventId == 21) {
                    final Long id = (Long) data;
                    // After the report finishes, the first adapter entry whose item id matches is
                    // removed, and only that one because of the break.
                    LegoActionManager.getInstance().report(id.longValue(), new LegoActionManager.ReportCallback() {

                        @Override
                        public void onDone() {
                            AppUiManager.getInstance().showSuccessToast("举报成功");
                            mAdapter = mChatListView.getAdapter();
                            // Drop the reported item from the list
                            for (int i = 0; i < mAdapter.size(); i++) {
                                // Every adapter entry is cast to GroupCardModel; entries whose
                                // info is null are skipped.
                                ChatItem item = ((GroupCardModel) mAdapter.get(i)).info;
                                if (item != null && item.id == id.longValue()) {
                                    mAdapter.remove(i);
                                    break;
                                }
                            }
                        }
                    });
                } else if (eventId == 25) {
                    ChatState state = (ChatState) data;
                    ProfileApi.openFansGroup(getContext(), state.getCount());
                } else if (eventId == 26) {
                    String groupId = (String) data;
                    FansGroupManager.getInstance().blockGroup(groupId, new ValueResultCallback() {
                        @Override
                        public void onResult(Object result) {
                            if (result == null) {
                                return;
                            }
                            if (result instanceof String) {
                                AppUiManager.getInstance().showStatusToast((String) result);
                            }
                        }
                    });
                } else if (eventId == 15) {
                    final ChatSession chatSession = (ChatSession) data;
                    final ChatItem item = chatSession.loader;
                    // Public groups open the detail view straight away. Otherwise the header sub
                    // text is used as the group id: non-members are sent to the group page, and
                    // members, or an open currentModel, get the detail view.
                    if (FansGroupManager.isPublicGroup(currentModel, item, null)) {
                        goCommend(item, chatSession);
                    } else if (currentModel == null) {
                        // Membership unknown: ask the server before opening the detail
                        FansGroupManager.checkMemberStatus(item.header.getSubText(), AppConfig.getUid(), new ValueResultCallback<Boolean>() {
                            @Override
                            public void onResult(Boolean isMember) {
                                // A null answer means the membership check failed, so the user is
                                // asked to retry and nothing is opened.
                                if (isMember == null) {
                                    AppUiManager.getInstance().showStatusToast("请稍后重试");
                                    return;
                                }
                                if (!isMember) {
                                    FansGroupManager.getInstance().openGroupById(getContext(), item.header.getSubText());
                                } else {
                                    goCommend(item, chatSession);
                                }
                            }
                        });
                    } else {
                        if (!currentModel.isOpen) {
                            FansGroupManager.getInstance().openGroupById(getContext(), currentModel.groupId);
                        } else {
                            goCommend(item, chatSession);
                        }
                    }
                }
            }

        };

        mListBridge.enableReport = false;
        mListBridge.showDivider = true;
        mListBridge.allowScroll = true;

        // Shown as the list header. Tapping it refreshes the list and clears the tip, because an
        // empty text removes the header.
        mTopUpdateTipView = new UpdateTipView(context);
        mTopUpdateTipView.setBackgroundColor(0xFF18BDFF);
        mTopUpdateTipView.setIconResource(R.drawable.ic_update_tip_white_text);
        mTopUpdateTipView.setText("更新了15条帖子");
        mTopUpdateTipView.setVisibility(GONE);
        mTopUpdateTipView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
                setTopUpdateText("");
            }
        });

        mChatListView = new WaGroupStreamListView(getContext(), mListBridge);
        mChatListView.setBackgroundColor(ViewUtils.getColorCompat(R.color.background));
        mChatListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Keep the tip visible for at least 5 seconds after it was shown
                if (System.currentTimeMillis() - mShowUpdateTipsTime < 5000)
                    return;

                if (mFloatUpdateTipView.getVisibility() == VISIBLE) {
                    hideFloatUpdateTipView();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Autoplay is checked only when scrolling settles, not on every scroll step.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    playVideo();
                }
            }
        });
        mUpdateAndFetchLayout = new WaUpdateAndFetchLayout<>(context, mChatListView);
        // Cached once; the PageListener callbacks and initData all add to or redraw this adapter.
        mRecycleAdapter = mChatListView.getAdapter();

        mUpdateAndFetchLayout.setProviderListener(this);
        // Returns true only on the first call, which starts the initial load and shows loading.
        // Later calls only redraw the adapter and return false.
        mUpdateAndFetchLayout.setRefreshListener(new WaUpdateAndFetchLayout.RefreshInterceptor() {
            @Override
            public boolean intercept() {
                return initData();
            }
        });

        mLoadingLayout = new StateLayout(getContext());
        mLoadingLayout.setContent(mUpdateAndFetchLayout);

        // Retry switches the state layout back to loading before asking the fetch layout to retry.
        mLoadingLayout.setOnRetryListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mLoadingLayout.showLoading();
                mUpdateAndFetchLayout.retry();
            }
        });
        addView(mLoadingLayout);

        // Added after mLoadingLayout, so the rounded pill draws above the list. It is measured
        // only while visible, at 135 × 26dp.
        mFloatUpdateTipView = new UpdateTipView(context);

        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(dpToPx(16));
        drawable.setColor(0xFF18BDFF);
        mFloatUpdateTipView.setBackground(drawable);
        mFloatUpdateTipView.setIconResource(R.drawable.ic_update_tip);

        mFloatUpdateTipView.setVisibility(GONE);
        mFloatUpdateTipView.setText("更新了15条帖子");
        mFloatUpdateTipView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps during the fade-out are ignored, so a refresh cannot start a second
                // overlapping hide.
                if (isInAnimation) {
                    return;
                }
                refresh();
                hideFloatUpdateTipView();
            }
        });
        addView(mFloatUpdateTipView);

        // Runs last because initProvider hands the providers to mUpdateAndFetchLayout, which must
        // already exist.
        initProvider();
    }

    /**
     * Plays at most one card: the first visible combination card whose top is no more than 180dp
     * above the list top. For example, a top of −100dp plays, while −200dp is skipped in favour of
     * the next card.
     */
    private void playVideo() {
        if (!VideoManager.getInstance().isAutoPlay()) {
            return;
        }
        // Assumes the list uses a LinearLayoutManager, since the cast fails otherwise.
        LinearLayoutManager layoutManager = (LinearLayoutManager) mChatListView.getLayoutManager();

        int start = layoutManager.findFirstVisibleItemPosition();
        int end = layoutManager.findLastVisibleItemPosition();

        // Play the first visible card that is not scrolled too far out
        for (int index = start; index <= end; index++) {
            View view = layoutManager.findViewByPosition(index);

            if (view instanceof WaGroupStreamCombinationCard && view.getTop() > -dpToPx(180)) {
                ((WaGroupStreamCombinationCard) view).play();
                break;
            }
        }
    }

    public void stopPlay() {
        mChatListView.stopPlay();
    }

    private void initProvider() {
        // Both providers set each item's sortValue to its id before the cursor update, so paging
        // follows item ids rather than times.
        PagedListProvider<ChatItem> updateProvider = new PagedListProvider<ChatItem>() {

            @Override
            protected void updateCursor(ArrayList<TimedItem> items) {
                // Page by lego id
                for (TimedItem timedItem : items) {
                    ChatItem item = (ChatItem) timedItem;
                    item.sortValue = item.id;
                }
                super.updateCursor(items);
            }
        };
        updateProvider.setFetcher(new PagedSource<ChatItem>() {

            @Override
            public void fetchNewer(long cursor, final ValueResultCallback<ArrayList<ChatItem>> callback) {
                // A network error or an error response passes null to the callback. Success goes
                // to formatData with isUpdate true, which refreshes mLastLegoId.
                String url = combineUpdateUrl(cursor);
                HttpClient.get(url, new HttpClient.HttpCallback() {
                    @Override
                    public void done(Exception e, String result) {
                        if (e != null || ThemeParser.isErrorResponse(result)) {
                            callback.onResult(null);
                        } else {
                            formatData(result, callback, true);
                        }
                    }
                });
            }

            @Override
            public boolean fetchOlder(long cursor, ValueResultCallback<ArrayList<ChatItem>> callback) {
                return false;
            }

            @Override
            public boolean isDescending() {
                return false;
            }
        });

        TimeDataProvider<ChatItem> nextProvider = new TimeDataProvider<ChatItem>() {

            @Override
            protected void updateCursor(ArrayList<TimedItem> items) {
                // Page by lego id
                for (TimedItem timedItem : items) {
                    ChatItem item = (ChatItem) timedItem;
                    item.sortValue = item.id;
                }
                super.updateCursor(items);
            }
        };
        nextProvider.setFetcher(new PagedSource<ChatItem>() {
            @Override
            public void fetchNewer(long cursor, final ValueResultCallback<ArrayList<ChatItem>> callback) {
                String url = combineNextUrl(cursor);
                HttpClient.get(url, new HttpClient.HttpCallback() {
                    @Override
                    public void done(Exception e, String result) {
                        if (e != null || ThemeParser.isErrorResponse(result)) {
                            callback.onResult(null);
                        } else {
                            // isUpdate is false here, so formatData records last_count instead of
                            // mLastLegoId.
                            formatData(result, callback, false);
                        }
                    }
                });
            }

            @Override
            public boolean fetchOlder(long cursor, ValueResultCallback<ArrayList<ChatItem>> callback) {
                return false;
            }

            @Override
            public boolean isDescending() {
                return false;
            }
        });
        // The next provider's cursor begins at Long.MAX_VALUE, the largest id any item could have.
        nextProvider.resetToTime(Long.MAX_VALUE);

        mUpdateAndFetchLayout.setProviders(updateProvider, nextProvider);
    }

    /**
     * For example, with startLegoId 500 and mLastLegoId 900 this yields base + userId +
     * "&start_lego_id=500&orient=down&limit=10&last_lego_id=900".
     */
    public String combineNextUrl(long startLegoId) {
        return mUrl + UserManager.getInstance().getUserId() + "&start_lego_id=" + startLegoId
                + "&orient=down&limit=10" + "&last_lego_id=" + mLastLegoId;
    }

    /**
     * The upward request carries only the cursor and direction, with no limit or last_lego_id.
     */
    public String combineUpdateUrl(long startLegoId) {
        return mUrl + UserManager.getInstance().getUserId() + "&start_lego_id=" + startLegoId
                + "&orient=up";
    }

    /**
     * Opens the detail view for the item and records both a view event and an item event for it.
     */
    private void goCommend(ChatItem item, ChatSession chatSession) {
        NotificationDetailView detailView = new NotificationDetailView(getContext(), item);

        AppUiManager.getInstance().showView(detailView);
        Analytics.getInstance().trackView(item, AppConfig.getUid(), item.id);
        Analytics.getInstance().trackItem(item);
    }

    private boolean initData() {
        if (!mInit) {
            mUpdateAndFetchLayout.update();
            mLoadingLayout.showLoading();
            mInit = true;
            return true;
        } else {
            if (mRecycleAdapter != null) {
                mRecycleAdapter.notifyDataSetChanged();
            }
            return false;
        }
    }

    /**
     * Shows the refresh spinner and asks for newer items without going through initData, so mInit
     * stays unchanged.
     */
    public void refresh() {
        mUpdateAndFetchLayout.setRefreshing(true);
        mUpdateAndFetchLayout.update();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The first attach starts the initial load; later attaches only redraw the existing cards.
        initData();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        if (mFloatUpdateTipView.getVisibility() == VISIBLE) {
            measureExactly(mFloatUpdateTipView, dpToPx(135), dpToPx(26));
        }
        measureExactly(mLoadingLayout, width, height);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The floating tip is centred horizontally, 12dp below the top, over the full-size loading
        // layout.
        layoutAt(mFloatUpdateTipView, (getMeasuredWidth() - mFloatUpdateTipView
                .getMeasuredWidth()) / 2, dpToPx(12));
        layoutAt(mLoadingLayout, 0, 0);
    }

    @Override
    protected void onModelChanged(Object model) {

    }

    /**
     * Sets both tips to the same text and starts the 5-second window during which scrolling does
     * not hide the floating tip.
     */
    public void showUpdateTipView(String tip) {
        setTopUpdateText(tip);
        setFloatUpdateText(tip);
        mShowUpdateTipsTime = System.currentTimeMillis();
    }

    public void hideFloatUpdateTipView() {
        // Cleared before the animation guard, so even a call that finds a fade already running
        // still ends the 5-second window.
        mShowUpdateTipsTime = 0;

        if (isInAnimation) {
            return;
        }
        isInAnimation = true;

        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
        // The view is set to GONE only when the one-second fade ends, and the flag is cleared at
        // the same moment.
        animation.setDuration(1000);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mFloatUpdateTipView.setVisibility(GONE);
                isInAnimation = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mFloatUpdateTipView.startAnimation(animation);
    }

    /**
     * A null or empty tip hides the header and removes it from the list, while any other text
     * shows it as the list header. The text is stored in both cases.
     */
    public void setTopUpdateText(String tip) {
        if (TextUtils.isEmpty(tip)) {
            mTopUpdateTipView.setVisibility(GONE);
            mChatListView.removeHeaderView();
        } else {
            mTopUpdateTipView.setVisibility(VISIBLE);
            mChatListView.setHeaderView(mTopUpdateTipView);
        }
        mTopUpdateTipView.setText(tip);
    }

    public void setFloatUpdateText(String tip) {
        if (TextUtils.isEmpty(tip)) {
            mFloatUpdateTipView.setVisibility(GONE);
        } else {
            mFloatUpdateTipView.setVisibility(VISIBLE);
        }
        mFloatUpdateTipView.setText(tip);
    }

    /**
     * Parses result.sessions into ChatItems and skips entries that ThemeParser turns into null. A
     * JSONException sends null to the callback instead of a partial list.
     */
    public void formatData(String result, ValueResultCallback<ArrayList<ChatItem>> callback, boolean isUpdate) {
        ArrayList<ChatItem> data = new ArrayList<>();
        try {
            JSONObject root = new JSONObject(result);
            JSONObject resultObject = root.optJSONObject("result");
            JSONArray array = resultObject.optJSONArray("sessions");

            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                ChatItem item = ThemeParser.parseTheme(object);
                if (item != null)
                    data.add(item);
            }

            // In update responses the first item is taken as the newest. For example, ids [905,
            // 903] set mLastLegoId to 905; an empty update leaves it unchanged.
            if (isUpdate && data.size() > 0) {
                mLastLegoId = data.get(0).id;
            }

            if (!isUpdate) {
                // Stored before the callback runs, so onNextPage, which that callback triggers,
                // sees this response's count.
                mLastCount = resultObject.optInt("last_count");
            }

            callback.onResult(data);
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onResult(null);
        }
    }

    @Override
    public void onFirstPage(boolean first, boolean empty) {
        // An empty first page shows the error state, which offers retry. Otherwise content is
        // shown, and when the flag is false the list jumps back to the top.
        if (empty) {
            mLoadingLayout.showError();
        } else {
            mLoadingLayout.showContent(first);
            if (!first) {
                mChatListView.scrollToPosition(0);
            }
        }
    }

    @Override
    public void onUpdate(ArrayList<ChatItem> items, boolean first) {
        // Any update result clears the header tip, even an empty one.
        setTopUpdateText("");
        if (items.isEmpty()) {
            return;
        }
        if (first) {
            // On a first update the existing cards are cleared before the new ones are prepended.
            mRecycleAdapter.clear();
        }

        // New cards are inserted at position 0, and mLastLegoId tracks the first item for the
        // next-page URL.
        mLastLegoId = items.get(0).id;
        mRecycleAdapter.addAll(0, RecommendManager.buildCards(items));
        mChatListView.smoothScrollToPosition(0);
    }

    @Override
    public void onUpdateErr() {

    }

    @Override
    public void onNextPage(ArrayList<ChatItem> items, boolean first) {
        // Null or empty pages add nothing, but the tip check below still runs.
        if (items != null && !items.isEmpty()) {
            mRecycleAdapter.addAll(RecommendManager.buildCards(items));
        }
        // mLastCount keeps its last value until another next-page response replaces it. For
        // example, last_count 3 shows "更新了3条帖子" in both tips.
        if (mLastCount > 0) {
            showUpdateTipView("更新了" + mLastCount + "条帖子");
        }
    }

    @Override
    public void onNextErr() {

    }
}
