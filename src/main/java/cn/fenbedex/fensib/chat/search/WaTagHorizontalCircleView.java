/*
 * Builds a search screen with a fixed input bar at the top, a 1dp divider, and a scroll area that
 * stacks three result sections: a horizontal row of matching groups, up to three hot post cards
 * with a "more" row, and a column of live post cards. Each change to non-empty text clears the
 * three sections and starts three async searches. Every search callback, and every task it posts,
 * first checks that its query still equals the input text, so a late response for an older query
 * adds nothing. Card events reach one of two ListBridge instances; both run the same per-type
 * actions but update their own adapter and container. The status bar color is switched to white
 * while the view is attached and put back on detach.
 */
package cn.fenbedex.fensib.chat.search;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ActionCallback;
import cn.fenbedex.corelib.core.ExceptionCallback;
import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.card_feature.recommend.RecommendView;
import cn.fenbedex.fensib.chat.list.UnreadBadgeView;
import cn.fenbedex.fensib.card_feature.talk.group_notification.detail.NotificationDetailView;
import cn.fenbedex.fensib.chat.list.LegoActionManager;
import cn.fenbedex.fensib.common.base_model.ChatSession;
import cn.fenbedex.fensib.common.base_model.ChatState;
import cn.fenbedex.fensib.common.base_model.GroupInfoModel;
import cn.fenbedex.fensib.danmu.ViewFinder;
import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleAdapter;
import cn.fenbedex.fensib.group.CommentListView;
import cn.fenbedex.fensib.group.GroupCardModel;
import cn.fenbedex.fensib.group.GroupCardView;
import cn.fenbedex.fensib.group.ListBridge;
import cn.fenbedex.fensib.group.WaGroupStreamCombinationCard;
import cn.fenbedex.fensib.group.WaGroupStreamListView;
import cn.fenbedex.fensib.home.user.fansgroup.BorderedImageView;
import cn.fenbedex.fensib.home.user.fansgroup.FansGroupManager;
import cn.fenbedex.fensib.home.user.fansgroup.FansGroupRecommendView;
import cn.fenbedex.fensib.home.user.fansgroup.FansGroupTexts;
import cn.fenbedex.fensib.home.user.fansgroup.WaFansGroupPage;
import cn.fenbedex.fensib.home.user.fansgroup.WaMyGroupsHorizantalRecyclerView;
import cn.fenbedex.fensib.home.user.profile.ProfileApi;
import cn.fenbedex.fensib.topic.rank.GroupRankTopicView;
import cn.fenbedex.fensib.widget.WaHorizonalRecycleView;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Analytics;
import unnamed.ActionDialog;
import unnamed.ChatItem;
import unnamed.ClickGuard;
import unnamed.ImageUrlUtil;
import unnamed.StatusBarUtils;
import unnamed.SwipeTouchListener;
import unnamed.ThemeParser;
import unnamed.UserManager;
import unnamed.UserStateListener;
import unnamed.VideoManager;
import unnamed.ViewClickListener;
import unnamed.ViewStack;
import unnamed.ViewUtils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

/**
 * onMeasure and onLayout place only three direct children: searchInput, divider and
 * scrollContainer. Every result view is nested inside contentLayout, within scrollContainer.
 */
public class WaTagHorizontalCircleView extends ViewGroup implements RecommendView {

    /**
     * Set by the tasks that loadTopCards posts for card positions 0, 1 and 2. They stay null until
     * those tasks run. onAnswerBack only calls setModel on them, so it depends on loadTopCards
     * having created them first.
     */
    private WaGroupStreamCombinationCard topCardFirst;
    private WaGroupStreamCombinationCard topCardSecond;
    private WaGroupStreamCombinationCard topCardThird;

    /**
     * hotBridge is given to hotStreamList and to every top card, and liveBridge to liveStreamList
     * and every live card. Both are built in the constructor before their stream lists, because
     * each list takes its bridge when it is created.
     */
    private ListBridge hotBridge;
    private ListBridge liveBridge;

    /**
     * Set to true on ACTION_DOWN and to false on ACTION_UP or ACTION_CANCEL in dispatchTouchEvent,
     * so it is true only while a gesture is in progress.
     */
    private boolean touching = false;

    /**
     * Holds -1 until a joined-group search result gives "topic_id". The more-hot row ignores
     * clicks while it is still -1. New searches do not reset it, so it keeps the last parsed
     * value.
     */
    public int topicId = -1;

    /**
     * The status bar color saved in onAttachedToWindow and restored in onDetachedFromWindow. It is
     * -1 only before the first attach.
     */
    int windowFlag = -1;

    private SearchInputView searchInput;
    private ScrollView scrollContainer;
    private LinearLayout contentLayout;
    private WaMyGroupsHorizantalRecyclerView joinedGroupsView;
    private View divider;
    /**
     * Receives every touch event before any child does, through dispatchTouchEvent, and is always
     * passed a null view.
     */
    private SwipeTouchListener touchListener;

    private View topSpacer;
    private TextView hotTopicTitle;
    private LinearLayout topCardContainer;
    private LinearLayout moreHotRow;
    private TextView moreHotText;
    private ImageView moreHotArrow;
    private View liveSpacer;
    private TextView liveTopicTitle;
    public WaGroupStreamListView hotStreamList;
    /**
     * The adapter of hotStreamList. The hot bridge's report, delete and local-remove branches
     * search it by item id and remove the first match.
     */
    private WaRecycleAdapter hotAdapter;
    public WaGroupStreamListView liveStreamList;
    private WaRecycleAdapter liveAdapter;
    /**
     * Holds the live cards that loadLiveCards posts, in response order. removeCard and
     * findLiveCard search it, and a non-empty search clears it.
     */
    private LinearLayout liveContainer;

    /**
     * Builds the whole view tree in a fixed order. Each search section is added to contentLayout
     * in the order it should appear, and every view a loader touches must exist before that
     * loader's results are posted. The three loaders run once here for the initial text; the
     * joined-group load runs only when a session exists.
     */
    public WaTagHorizontalCircleView(final Context context, String text) {
        super(context);
        setBackgroundColor(Color.WHITE);

        searchInput = new SearchInputView(context);
        // The text is set before the watcher is attached, so the initial text does not fire
        // afterTextChanged. That is why the constructor calls the loaders for it explicitly.
        searchInput.setText(text);
        searchInput.addTextWatcher(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            // Non-empty text clears all three sections and reloads them for the new query. Empty
            // text only hides the spacers and section titles. Cards and joined groups already
            // shown stay in place until the next non-empty query clears them.
            @Override public void afterTextChanged(Editable editable) {
                String inputText = searchInput.getText();
                if (!TextUtils.isEmpty(inputText)) {
                    // The clearing happens before the new loads start, so the new results are
                    // appended to empty containers. topicId is not cleared, and the more-hot row
                    // keeps using the previous value until a new result arrives.
                    joinedGroupsView.getRecycleView().getAdapter().clear();
                    topCardContainer.removeAllViews();
                    liveContainer.removeAllViews();
                    loadJoinedGroups(inputText);
                    loadTopCards(inputText);
                    loadLiveCards(inputText);
                } else {
                    topSpacer.setVisibility(View.GONE);
                    hotTopicTitle.setVisibility(View.GONE);
                    moreHotRow.setVisibility(View.GONE);
                    liveSpacer.setVisibility(View.GONE);
                    liveTopicTitle.setVisibility(View.GONE);
                }
            }
        });
        addView(searchInput);

        scrollContainer = new ScrollView(context);
        // View.setOnScrollChangeListener needs API 23 (M). On older versions, scrolling does not
        // hide the keyboard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            scrollContainer.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    AppUiManager.getInstance().hideKeyboard();
                }
            });
        }

        contentLayout = new LinearLayout(getContext());
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        scrollContainer.addView(contentLayout);

        // This anonymous subclass only supplies the row item type. Each joined group is bound to a
        // MyJoinedGroupItem, defined below.
        joinedGroupsView = new WaMyGroupsHorizantalRecyclerView(getContext()) {
            @Override
            public WaBaseRecycleItem getItemView() {
                return new MyJoinedGroupItem(getContext());
            }
        };

        WaHorizonalRecycleView.SeeMoreTitleLayout titleLayout = new WaHorizonalRecycleView.SeeMoreTitleLayout(getContext());
        titleLayout.setTitle(0xFF424242, 18, "圈子");
        titleLayout.setSeeMoreTxt("相关圈子");
        // The rank view is built with the input text read at click time, not with the text from
        // when the row was filled.
        titleLayout.setOnSeeMore(new ValueResultCallback<View>() {
            @Override
            public void onResult(View params) {
                GroupRankTopicView crv = new GroupRankTopicView(getContext(), searchInput.getText());
                AppUiManager.getInstance().showView(crv);
            }
        });
        titleLayout.makeTitleBold();
        joinedGroupsView.setTitleView(titleLayout);

        contentLayout.addView(joinedGroupsView);
        // The hash is reset before the first joined-group load. loadJoinedGroups resets it again
        // when a search returns no groups.
        FansGroupManager.getInstance().resetLastHash();
        // Without a session the group row starts hidden. onLogin later only makes it visible and
        // starts no load, so the row fills on the next non-empty text change.
        if (UserManager.getInstance().hasSession()) {
            loadJoinedGroups(text);
        } else {
            joinedGroupsView.setVisibility(View.GONE);
        }
        // Login and logout only toggle the row's visibility. The adapter contents are left
        // untouched.
        UserManager.getInstance().enqueueMessage(new UserStateListener() {
            @Override
            public void onLogin(int count) {
                joinedGroupsView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLogout() {
                joinedGroupsView.setVisibility(View.GONE);
            }
        });

        divider = new View(getContext());
        divider.setBackgroundColor(0xFFEFF1F4);
        // The divider is a direct child of this view, not of contentLayout. It is added between
        // searchInput and scrollContainer, and onLayout pins it to the input's bottom edge so it
        // does not scroll.
        addView(divider);

        touchListener = new SwipeTouchListener();

        // The order of the addView calls on contentLayout sets the vertical order: groups row, hot
        // spacer, hot title, top card container, more row, live spacer, live title, live
        // container. The spacers and titles start visible and are switched by the loaders'
        // results.
        topSpacer = new View(getContext());
        topSpacer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(10)));
        topSpacer.setBackgroundColor(0xFFF8F8F8);
        contentLayout.addView(topSpacer);

        hotTopicTitle = new TextView(getContext());
        hotTopicTitle.setPadding(ViewUtils.dpToPx(16), ViewUtils.dpToPx(8), ViewUtils.dpToPx(16), ViewUtils.dpToPx(8));
        hotTopicTitle.setTextColor(0xFF9B9B9B);
        hotTopicTitle.setTextSize(13);
        hotTopicTitle.setText("热门帖子");
        contentLayout.addView(hotTopicTitle);

        topCardContainer = new LinearLayout(getContext());
        topCardContainer.setOrientation(LinearLayout.VERTICAL);
        contentLayout.addView(topCardContainer);

        moreHotRow = new LinearLayout(getContext());
        moreHotRow.setOrientation(LinearLayout.HORIZONTAL);
        moreHotRow.setPadding(ViewUtils.dpToPx(16), ViewUtils.dpToPx(8), ViewUtils.dpToPx(16), ViewUtils.dpToPx(8));
        moreHotRow.setGravity(Gravity.CENTER);
        moreHotRow.setBackgroundColor(0xFFFFFFFF);
        LinearLayout.LayoutParams moreParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The negative 11dp top margin pulls the more row up over the bottom of topCardContainer.
        moreParams.setMargins(0, ViewUtils.dpToPx(-11), 0, 0);
        moreHotRow.setLayoutParams(moreParams);

        moreHotText = new TextView(getContext());
        moreHotText.setTextColor(0xFF9B9B9B);
        moreHotText.setTextSize(14);
        ViewGroup.LayoutParams textParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        moreHotText.setLayoutParams(textParams);
        moreHotText.setText("更多热门帖子");
        moreHotRow.addView(moreHotText);
        moreHotRow.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View v) {
                // -1 means no joined-group result has supplied a topic id yet, so the click does
                // nothing.
                if (topicId == -1) {
                    return;
                }
                // The result object takes the current input text and topicId. The recommend page
                // is opened from a posted task rather than directly inside the click handler.
                final WaFansGroupPage.GroupListResult searchResult = new WaFansGroupPage.GroupListResult();
                searchResult.title = searchInput.getText();
                searchResult.pageNum = 0;
                searchResult.pageSize = topicId;
                AppUiManager.getInstance().postTask(new ActionCallback() {
                    @Override
                    public void run() {
                        FansGroupRecommendView frv = new FansGroupRecommendView(getContext(), searchResult);
                        AppUiManager.getInstance().showView(frv);
                    }
                });
            }
        });

        moreHotArrow = new ImageView(getContext());
        ViewGroup.MarginLayoutParams arrowParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        arrowParams.leftMargin = ViewUtils.dpToPx(4);
        moreHotArrow.setLayoutParams(arrowParams);
        moreHotArrow.setImageResource(R.drawable.ic_more_hot_arrow);
        moreHotRow.addView(moreHotArrow);
        contentLayout.addView(moreHotRow);

        liveSpacer = new View(getContext());
        liveSpacer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(10)));
        liveSpacer.setBackgroundColor(0xFFF8F8F8);
        contentLayout.addView(liveSpacer);

        liveTopicTitle = new TextView(getContext());
        liveTopicTitle.setPadding(ViewUtils.dpToPx(16), ViewUtils.dpToPx(8), ViewUtils.dpToPx(16), ViewUtils.dpToPx(8));
        liveTopicTitle.setTextColor(0xFF9B9B9B);
        liveTopicTitle.setTextSize(13);
        liveTopicTitle.setText("实时帖子");
        contentLayout.addView(liveTopicTitle);

        // The top cards are requested before the bridges and stream lists exist. The cards are
        // only built in the posted tasks, and those tasks attach hotBridge to each card.
        loadTopCards(text);

        createHotBridge();
        hotStreamList = new WaGroupStreamListView(context, hotBridge);
        // With a view cache size of 0, a view that scrolls off screen goes straight to the
        // recycled pool instead of being kept bound. A card scrolled back in is therefore rebound,
        // which the auto-play check sees again.
        hotStreamList.setItemViewCacheSize(0);
        hotStreamList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Auto-play is checked only when scrolling stops, not on every scroll frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    playHotVisibleCard();
                }
            }
        });
        hotAdapter = hotStreamList.getAdapter();

        createLiveBridge();
        liveStreamList = new WaGroupStreamListView(context, liveBridge);
        liveStreamList.setItemViewCacheSize(0);
        liveStreamList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    playLiveVisibleCard();
                }
            }
        });
        liveAdapter = liveStreamList.getAdapter();

        // liveContainer must exist before loadLiveCards runs, because the tasks that loader posts
        // add cards to it.
        liveContainer = new LinearLayout(getContext());
        liveContainer.setOrientation(LinearLayout.VERTICAL);
        contentLayout.addView(liveContainer);

        addView(scrollContainer);

        // The live cards are loaded last, after liveBridge and liveContainer are set up; both are
        // referenced by the tasks the loader posts.
        loadLiveCards(text);
    }

    /**
     * Focuses the input and saves the current status bar color before setting it to white. The
     * cast means this view must be created with an Activity context, or a ClassCastException is
     * thrown here.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        searchInput.requestInputFocus();
        windowFlag = StatusBarUtils.statusBarColor;
        StatusBarUtils.setStatusBarColor((Activity) getContext(), Color.WHITE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The color saved on attach is restored. windowFlag is overwritten on every attach, so
        // attaching again saves the then-current color.
        StatusBarUtils.setStatusBarColor((Activity) getContext(), windowFlag);
    }

    /**
     * Returns at once when auto-play is off. Otherwise it walks the visible positions from first
     * to last and plays only the first combination card whose top is less than 180dp above the
     * list's top edge. Example: a card at -200dp is skipped and the next one, at 150dp, plays. An
     * empty list gives position -1 for both bounds, and the single lookup returns null, so nothing
     * plays. The layout manager must be a LinearLayoutManager for the cast.
     */
    private void playHotVisibleCard() {
        if (!VideoManager.getInstance().isAutoPlayEnabled()) {
            return;
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) hotStreamList.getLayoutManager();
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        for (int i = firstVisibleItemPosition; i <= lastVisibleItemPosition; i++) {
            View viewByPosition = layoutManager.findViewByPosition(i);
            if (viewByPosition instanceof WaGroupStreamCombinationCard
                    && viewByPosition.getTop() > - ViewUtils.dpToPx(180)) {
                ((WaGroupStreamCombinationCard) viewByPosition).play();
                break;
            }
        }
    }

    /**
     * Same selection as playHotVisibleCard, but over liveStreamList: the first visible combination
     * card whose top is above -180dp starts playing, and the rest are left as they are.
     */
    private void playLiveVisibleCard() {
        if (!VideoManager.getInstance().isAutoPlayEnabled()) {
            return;
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) liveStreamList.getLayoutManager();
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        for (int i = firstVisibleItemPosition; i <= lastVisibleItemPosition; i++) {
            View viewByPosition = layoutManager.findViewByPosition(i);
            if (viewByPosition instanceof WaGroupStreamCombinationCard
                    && viewByPosition.getTop() > - ViewUtils.dpToPx(180)) {
                ((WaGroupStreamCombinationCard) viewByPosition).play();
                break;
            }
        }
    }

    /**
     * Runs before any child sees the event. The swipe listener and the touching flag are updated
     * first, and then the event is passed on unchanged through super, so children still get every
     * event.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        touchListener.onTouch(null, ev);
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touching = true;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            touching = false;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Builds the bridge for hot cards. Each event type runs one action, and the removal branches
     * update both hotAdapter and topCardContainer. data has a different runtime type per event
     * type, and each branch casts it without checking.
     */
    private void createHotBridge() {
        hotBridge = new ListBridge() {
            @Override
            public void onEvent(final int type, final Object data) {
                // The item is passed straight to FansGroupManager to share. No local state
                // changes.
                if (type == 1) {
                    ChatItem item = (ChatItem) data;
                    FansGroupManager.getInstance().shareTopic(item);
                    return;
                }
                // The favorite flag is captured before the async call. The callback flips the
                // header flag and picks the toast text from that captured value rather than
                // rereading it. A null callback argument ends the callback with no change.
                if (type == 24) {
                    final ChatItem item = (ChatItem) data;
                    final Long legoId = item.id;
                    final boolean favoriteState = item.header.isFavorite();
                    LegoActionManager.getInstance().toggleFavorite(legoId, favoriteState, new ValueResultCallback() {
                        @Override
                        public void onResult(Object error) {
                            if (error == null) {
                                return;
                            }
                            String msg = "收藏成功";
                            if (favoriteState) {
                                item.header.setFavorite(false);
                                msg = "取消收藏成功";
                            } else {
                                item.header.setFavorite(true);
                            }
                            AppUiManager.getInstance().showSuccessToast(msg);
                        }
                    });
                    return;
                }
                // data must be a boxed Long for the unboxing cast. Once the report completes, the
                // first adapter entry with that id is removed, followed by the first top card with
                // that id. Either search may find nothing, and that is a no-op.
                if (type == 21) {
                    final long reportId = (Long) data;
                    LegoActionManager.getInstance().report(reportId, new LegoActionManager.ReportCallback() {
                        @Override
                        public void onDone() {
                            AppUiManager.getInstance().showSuccessToast("举报成功");
                            for (int i = 0; i < hotAdapter.size(); i++) {
                                // Every adapter entry is cast to GroupCardModel, so the adapter
                                // may hold only that type. An entry with null info is skipped.
                                GroupCardModel cardModel = (GroupCardModel) hotAdapter.get(i);
                                ChatItem info = cardModel.info;
                                if (info != null && info.id == reportId) {
                                    hotAdapter.remove(i);
                                    break;
                                }
                            }
                            removeCard(topCardContainer, reportId);
                        }
                    });
                    return;
                }
                // Opens the fans-group page with the count taken from the ChatState.
                if (type == 25) {
                    ChatState state = (ChatState) data;
                    ProfileApi.openFansGroup(getContext(), state.getCount());
                    return;
                }
                // The block result is shown as a status toast only when it is a String. Null and
                // any other type show nothing.
                if (type == 26) {
                    final String groupId = (String) data;
                    FansGroupManager.getInstance().blockGroup(groupId, new ValueResultCallback() {
                        @Override
                        public void onResult(Object msg) {
                            if (msg == null) {
                                return;
                            }
                            if (msg instanceof String) {
                                AppUiManager.getInstance().showStatusToast((String) msg);
                            }
                        }
                    });
                } else if (type == 15) {
                    final ChatSession session = (ChatSession) data;
                    final ChatItem item = session.loader;
                    if (FansGroupManager.isPublicGroup(currentModel, item, null)) {
                        openHotDetail(item, session);
                        return;
                    }
                    if (currentModel == null) {
                        // The group key is the header's subtext, and the check uses the current
                        // user id from AppConfig.
                        FansGroupManager.checkMemberStatus(item.header.getSubText(), AppConfig.getUid(), new ValueResultCallback<Boolean>() {
                            @Override
                            public void onResult(Boolean member) {
                                if (member == null) {
                                    AppUiManager.getInstance().showStatusToast("请稍后重试");
                                    return;
                                }
                                if (!member) {
                                    FansGroupManager.getInstance().openGroupById(getContext(), item.header.getSubText());
                                    return;
                                }
                                openHotDetail(item, session);
                            }
                        });
                        return;
                    }
                    if (!currentModel.isOpen) {
                        FansGroupManager.getInstance().openGroupById(getContext(), currentModel.groupId);
                        return;
                    }
                    openHotDetail(item, session);
                } else if (type == 17) {
                    ActionDialog dialog = AppUiManager.getInstance().createDialog();
                    if (dialog == null) {
                        return;
                    } else {
                        dialog.setMessage("确定要删除吗").setOnConfirm(new ExceptionCallback() {
                            @Override
                            public void onCallback(Exception e) {
                                final Long legoId = (Long) data;
                                // After the delete call returns, the first matching entry is
                                // removed from hotAdapter and the first matching card from
                                // topCardContainer, both compared by unboxed id.
                                FansGroupManager.getInstance().deleteLego(legoId, new ValueResultCallback() {
                                    @Override
                                    public void onResult(Object err) {
                                        for (int i = 0; i < hotAdapter.size(); i++) {
                                            GroupCardModel cardModel = (GroupCardModel) hotAdapter.get(i);
                                            ChatItem info = cardModel.info;
                                            if (info != null && info.id == legoId.longValue()) {
                                                hotAdapter.remove(i);
                                                break;
                                            }
                                        }
                                        removeCard(topCardContainer, legoId.longValue());
                                    }
                                });
                            }
                        }).show();
                        return;
                    }
                } else if (type == 19) {
                    // This removes the card from the hot adapter and the top card container
                    // locally, without a server call.
                    final long legoId = (Long) data;
                    for (int i = 0; i < hotAdapter.size(); i++) {
                        GroupCardModel cardModel = (GroupCardModel) hotAdapter.get(i);
                        ChatItem info = cardModel.info;
                        if (info != null && info.id == legoId) {
                            hotAdapter.remove(i);
                            break;
                        }
                    }
                    removeCard(topCardContainer, legoId);
                }
            }
        };
    }

    /**
     * Removes only the first direct child whose recommend model has the given id; no match leaves
     * the container unchanged. Every child is cast to WaGroupStreamCombinationCard, so the
     * container may hold only those cards.
     */
    private void removeCard(ViewGroup container, long legoId) {
        for (int i = 0; i < container.getChildCount(); i++) {
            ChatItem info = ((WaGroupStreamCombinationCard) container.getChildAt(i)).getRecommendModel();
            if (info != null && info.id == legoId) {
                container.removeViewAt(i);
                break;
            }
        }
    }

    /**
     * Builds the bridge for live cards. It has the same branches as the hot bridge, but reports,
     * deletes and local removals change liveAdapter and liveContainer, and event type 15 opens
     * openLiveDetail.
     */
    private void createLiveBridge() {
        liveBridge = new ListBridge() {
            @Override
            public void onEvent(final int type, final Object data) {
                if (type == 1) {
                    ChatItem item = (ChatItem) data;
                    FansGroupManager.getInstance().shareTopic(item);
                    return;
                }
                // Same favorite flow as the hot bridge. The header flag is flipped in place on the
                // shared ChatItem, so any card bound to that item sees the new state on its next
                // refresh.
                if (type == 24) {
                    final ChatItem item = (ChatItem) data;
                    final Long legoId = item.id;
                    final boolean favoriteState = item.header.isFavorite();
                    LegoActionManager.getInstance().toggleFavorite(legoId, favoriteState, new ValueResultCallback() {
                        @Override
                        public void onResult(Object error) {
                            if (error == null) {
                                return;
                            }
                            String msg = "收藏成功";
                            if (favoriteState) {
                                item.header.setFavorite(false);
                                msg = "取消收藏成功";
                            } else {
                                item.header.setFavorite(true);
                            }
                            AppUiManager.getInstance().showSuccessToast(msg);
                        }
                    });
                    return;
                }
                // Removal follows the same order as the hot bridge, first liveAdapter and then
                // liveContainer. Top cards are not touched even if they show the same id.
                if (type == 21) {
                    final long reportId = (Long) data;
                    LegoActionManager.getInstance().report(reportId, new LegoActionManager.ReportCallback() {
                        @Override
                        public void onDone() {
                            AppUiManager.getInstance().showSuccessToast("举报成功");
                            for (int i = 0; i < liveAdapter.size(); i++) {
                                GroupCardModel cardModel = (GroupCardModel) liveAdapter.get(i);
                                ChatItem info = cardModel.info;
                                if (info != null && info.id == reportId) {
                                    liveAdapter.remove(i);
                                    break;
                                }
                            }
                            removeCard(liveContainer, reportId);
                        }
                    });
                    return;
                }
                if (type == 25) {
                    ChatState state = (ChatState) data;
                    ProfileApi.openFansGroup(getContext(), state.getCount());
                    return;
                }
                if (type == 26) {
                    final String groupId = (String) data;
                    FansGroupManager.getInstance().blockGroup(groupId, new ValueResultCallback() {
                        @Override
                        public void onResult(Object msg) {
                            if (msg == null) {
                                return;
                            }
                            if (msg instanceof String) {
                                AppUiManager.getInstance().showStatusToast((String) msg);
                            }
                        }
                    });
                } else if (type == 15) {
                    final ChatSession session = (ChatSession) data;
                    final ChatItem item = session.loader;
                    if (FansGroupManager.isPublicGroup(currentModel, item, null)) {
                        openLiveDetail(item, session);
                        return;
                    }
                    if (currentModel == null) {
                        FansGroupManager.checkMemberStatus(item.header.getSubText(), AppConfig.getUid(), new ValueResultCallback<Boolean>() {
                            @Override
                            public void onResult(Boolean member) {
                                if (member == null) {
                                    AppUiManager.getInstance().showStatusToast("请稍后重试");
                                    return;
                                }
                                if (!member) {
                                    FansGroupManager.getInstance().openGroupById(getContext(), item.header.getSubText());
                                    return;
                                }
                                openLiveDetail(item, session);
                            }
                        });
                        return;
                    }
                    if (!currentModel.isOpen) {
                        FansGroupManager.getInstance().openGroupById(getContext(), currentModel.groupId);
                        return;
                    }
                    openLiveDetail(item, session);
                } else if (type == 17) {
                    ActionDialog dialog = AppUiManager.getInstance().createDialog();
                    if (dialog == null) {
                        return;
                    } else {
                        // The confirm callback ignores its exception argument. The delete runs
                        // whenever the confirm action fires.
                        dialog.setMessage("确定要删除吗").setOnConfirm(new ExceptionCallback() {
                            @Override
                            public void onCallback(Exception e) {
                                final Long legoId = (Long) data;
                                FansGroupManager.getInstance().deleteLego(legoId, new ValueResultCallback() {
                                    @Override
                                    public void onResult(Object err) {
                                        for (int i = 0; i < liveAdapter.size(); i++) {
                                            GroupCardModel cardModel = (GroupCardModel) liveAdapter.get(i);
                                            ChatItem info = cardModel.info;
                                            if (info != null && info.id == legoId.longValue()) {
                                                liveAdapter.remove(i);
                                                break;
                                            }
                                        }
                                        removeCard(liveContainer, legoId.longValue());
                                    }
                                });
                            }
                        }).show();
                        return;
                    }
                } else if (type == 19) {
                    // This removes the matching card from the live adapter and the live container
                    // locally. Only the first match is removed.
                    final long legoId = (Long) data;
                    for (int i = 0; i < liveAdapter.size(); i++) {
                        GroupCardModel cardModel = (GroupCardModel) liveAdapter.get(i);
                        ChatItem info = cardModel.info;
                        if (info != null && info.id == legoId) {
                            liveAdapter.remove(i);
                            break;
                        }
                    }
                    removeCard(liveContainer, legoId);
                }
            }
        };
    }

    /**
     * Opens the detail view for one item. When a comment is posted, the session that opened the
     * detail is appended to item.subItems, and then the comment lists and action bars of the
     * matching top card are refreshed from the updated item. The comment options are shown 300 ms
     * after the show animation ends. Both analytics calls run at once, before the view finishes
     * showing.
     */
    private void openHotDetail(final ChatItem item, final ChatSession session) {
        final NotificationDetailView detailView = new NotificationDetailView(getContext(), item);
        detailView.setCommentDoneCallback(new ResultCallback<ChatSession>() {
            @Override
            public void onComplete(Exception e, ChatSession result) {
                item.subItems.add(session);
                // The card is found only while it is attached under topCardContainer. If it is
                // gone, the lookup gives null and only the model is updated.
                WaGroupStreamCombinationCard card = findHotCard(item);
                if (card != null) {
                    // ViewFinder already filters by type. The instanceof checks only guard the
                    // casts.
                    ArrayList<View> comments = ViewFinder.findViewsOfType(card, CommentListView.class);
                    for (int i = 0; i < comments.size(); i++) {
                        View v = comments.get(i);
                        if (v instanceof CommentListView) {
                            ((CommentListView) v).setData(item);
                        }
                    }
                    ArrayList<View> actionBars = ViewFinder.findViewsOfType(card, GroupCardView.ActionBar.class);
                    for (int i = 0; i < actionBars.size(); i++) {
                        View v = actionBars.get(i);
                        if (v instanceof GroupCardView.ActionBar) {
                            ((GroupCardView.ActionBar) v).refreshCounts();
                        }
                    }
                }
            }
        });
        // The delayed task holds the final detailView reference. It runs even if the user has
        // already moved on, since nothing cancels it.
        AppUiManager.getInstance().attachView(detailView, new ViewStack.CollectionSourceOption() {
            @Override
            public void onShowEnd() {
                super.onShowEnd();
                AppUiManager.getInstance().postTaskDelayed(new ActionCallback() {
                    @Override
                    public void run() {
                        detailView.showCommentOptions(session);
                    }
                }, 300);
            }
        });
        Analytics.getInstance().logDetailOpen(item, AppConfig.getUid(), item.id);
        Analytics.getInstance().logRead(item);
    }

    /**
     * Mirror of openHotDetail. Comment refreshes look only for a card inside liveContainer, so a
     * top card showing the same item is not updated.
     */
    private void openLiveDetail(final ChatItem item, final ChatSession session) {
        final NotificationDetailView detail = new NotificationDetailView(getContext(), item);
        detail.setCommentDoneCallback(new ResultCallback<ChatSession>() {
            @Override
            public void onComplete(Exception e, ChatSession result) {
                item.subItems.add(session);
                // Only cards attached under liveContainer are searched. A missing card leaves
                // just the model updated.
                WaGroupStreamCombinationCard card = findLiveCard(item);
                if (card != null) {
                    ArrayList<View> comments = ViewFinder.findViewsOfType(card, CommentListView.class);
                    for (int i = 0; i < comments.size(); i++) {
                        View v = comments.get(i);
                        if (v instanceof CommentListView) {
                            ((CommentListView) v).setData(item);
                        }
                    }
                    ArrayList<View> actionBars = ViewFinder.findViewsOfType(card, GroupCardView.ActionBar.class);
                    for (int i = 0; i < actionBars.size(); i++) {
                        View v = actionBars.get(i);
                        if (v instanceof GroupCardView.ActionBar) {
                            ((GroupCardView.ActionBar) v).refreshCounts();
                        }
                    }
                }
            }
        });
        // The comment options open 300 ms after the show animation ends, against the same session
        // that opened the detail.
        AppUiManager.getInstance().attachView(detail, new ViewStack.CollectionSourceOption() {
            @Override
            public void onShowEnd() {
                super.onShowEnd();
                AppUiManager.getInstance().postTaskDelayed(new ActionCallback() {
                    @Override
                    public void run() {
                        detail.showCommentOptions(session);
                    }
                }, 300);
            }
        });
        Analytics.getInstance().logDetailOpen(item, AppConfig.getUid(), item.id);
        Analytics.getInstance().logRead(item);
    }

    /**
     * Returns the first card under topCardContainer whose recommend model equals the item, or
     * null. equals is called on each card's model, so every card must have a model set; the
     * loaders call setModel right after adding each card.
     */
    private WaGroupStreamCombinationCard findHotCard(ChatItem item) {
        ArrayList<View> cards = ViewFinder.findViewsOfType(topCardContainer, WaGroupStreamCombinationCard.class);
        for (int i = 0; i < cards.size(); i++) {
            View card = cards.get(i);
            if (card instanceof WaGroupStreamCombinationCard) {
                WaGroupStreamCombinationCard c = (WaGroupStreamCombinationCard) card;
                if (c.getRecommendModel().equals(item)) {
                    return c;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first card under liveContainer whose recommend model equals the item, or null
     * when no attached card matches.
     */
    private WaGroupStreamCombinationCard findLiveCard(ChatItem item) {
        ArrayList<View> cards = ViewFinder.findViewsOfType(liveContainer, WaGroupStreamCombinationCard.class);
        for (int i = 0; i < cards.size(); i++) {
            View card = cards.get(i);
            if (card instanceof WaGroupStreamCombinationCard) {
                WaGroupStreamCombinationCard c = (WaGroupStreamCombinationCard) card;
                // Same lookup as findHotCard, but over liveContainer.
                if (c.getRecommendModel().equals(item)) {
                    return c;
                }
            }
        }
        return null;
    }

    /**
     * Requests live sessions for the query. It sets the live header visibility from the result,
     * parses each session into a ChatItem and drops the ones that fail to parse. One card per item
     * is then posted, to be appended to liveContainer. An item whose data has both "jump_type" and
     * "jump_key" non-empty also gets a link model at position 2, placed before its own position-0
     * model in the local list.
     */
    public void loadLiveCards(final String topic) {
        FansGroupManager.getInstance().searchGroupSessions(topic, new ValueResultCallback<JSONObject>() {
            @Override
            public void onResult(JSONObject result) {
                // A response for a query that no longer matches the input is ignored completely,
                // including the header visibility.
                if (!TextUtils.equals(topic, searchInput.getText())) return;
                try {
                    ArrayList<GroupCardModel> models = new ArrayList<GroupCardModel>();
                    JSONArray sessionsStr = result.optJSONArray("sessions");
                    ArrayList<ChatItem> chatItems = new ArrayList<ChatItem>();
                    if (sessionsStr != null && sessionsStr.length() > 0) {
                        liveSpacer.setVisibility(View.VISIBLE);
                        liveTopicTitle.setVisibility(View.VISIBLE);
                    } else {
                        liveSpacer.setVisibility(View.GONE);
                        liveTopicTitle.setVisibility(View.GONE);
                    }

                    // The headers are set before this return, so an empty or missing "sessions"
                    // array hides them and adds no cards.
                    if (sessionsStr == null || sessionsStr.length() == 0) {
                        return;
                    }
                    for(int i = 0; i < sessionsStr.length(); i++) {
                        // getJSONObject throws JSONException for an element that is not an object.
                        // Since parsing finishes before any card is posted, one bad element means
                        // no live cards at all for that response.
                        ChatItem ci = ThemeParser.parseTheme(sessionsStr.getJSONObject(i));
                        if (ci != null) chatItems.add(ci);
                    }

                    for (int i = 0; i < chatItems.size(); i++) {
                        final ChatItem clickP = chatItems.get(i);
                        if (clickP == null) {
                            continue;
                        }
                        JSONObject block_info = clickP.data;
                        if (block_info != null) {
                            String[] keys = new String[] {block_info.optString("jump_type"), block_info.optString("jump_key")};
                            if (!ClickGuard.hasEmpty(keys)) {
                                GroupCardModel linkModel = new GroupCardModel();
                                linkModel.position = 2;
                                linkModel.setTitle(block_info.toString());
                                models.add(linkModel);
                            }
                        }

                        final GroupCardModel model = new GroupCardModel();
                        model.position = 0;
                        model.info = clickP;
                        model.extra = clickP.header;
                        model.items = clickP.content.items;

                        models.add(model);
                        AppUiManager.getInstance().postTask(new ActionCallback() {
                            @Override
                            public void run() {
                                // Each card has its own task and repeats the stale check. If the
                                // text changes between the response and a task, that task adds no
                                // card, and neither do the ones after it for the old query.
                                if (!TextUtils.equals(topic, searchInput.getText())) return;
                                WaGroupStreamCombinationCard subCard = new WaGroupStreamCombinationCard(getContext());
                                liveContainer.addView(subCard);
                                subCard.setStreamListBridge(liveBridge);
                                subCard.setModel(model);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Requests hot sessions and builds at most three top cards. The card position is the index in
     * the filtered chatItems list, not in the JSON array. Example: five sessions where the second
     * fails to parse give four items; items 0–2 become the first, second and third cards, and item
     * 3 builds a model but its task matches no branch and adds nothing.
     */
    public void loadTopCards(final String topic) {
        FansGroupManager.getInstance().searchPopSessions(topic, new ValueResultCallback<JSONObject>() {
            @Override
            public void onResult(JSONObject result) {
                if (!TextUtils.equals(topic, searchInput.getText())) return;
                try {
                    ArrayList<GroupCardModel> models = new ArrayList<GroupCardModel>();
                    JSONArray sessionsStr = result.optJSONArray("sessions");
                    ArrayList<ChatItem> chatItems = new ArrayList<ChatItem>();
                    // The more row is shown and hidden together with the hot spacer and title, so
                    // it is visible exactly when the response has at least one session.
                    if (sessionsStr != null && sessionsStr.length() > 0) {
                        topSpacer.setVisibility(View.VISIBLE);
                        hotTopicTitle.setVisibility(View.VISIBLE);
                        moreHotRow.setVisibility(View.VISIBLE);
                    } else {
                        topSpacer.setVisibility(View.GONE);
                        hotTopicTitle.setVisibility(View.GONE);
                        moreHotRow.setVisibility(View.GONE);
                    }

                    if (sessionsStr == null || sessionsStr.length() == 0) {
                        return;
                    }
                    for(int i = 0; i < sessionsStr.length(); i++) {
                        ChatItem ci = ThemeParser.parseTheme(sessionsStr.getJSONObject(i));
                        if (ci != null) chatItems.add(ci);
                    }

                    for (int i = 0; i < chatItems.size(); i++) {
                        final ChatItem clickP = chatItems.get(i);
                        if (clickP == null) {
                            continue;
                        }
                        JSONObject block_info = clickP.data;
                        if (block_info != null) {
                            String[] keys = new String[] {block_info.optString("jump_type"), block_info.optString("jump_key")};
                            if (!ClickGuard.hasEmpty(keys)) {
                                GroupCardModel linkModel = new GroupCardModel();
                                linkModel.position = 2;
                                linkModel.setTitle(block_info.toString());
                                models.add(linkModel);
                            }
                        }

                        final GroupCardModel model = new GroupCardModel();
                        model.position = 0;
                        model.info = clickP;
                        model.extra = clickP.header;
                        model.items = clickP.content.items;

                        models.add(model);
                        // The index is captured in a final local because the posted task runs
                        // later, outside the loop.
                        final int position = i;
                        AppUiManager.getInstance().postTask(new ActionCallback() {
                            @Override
                            public void run() {
                                if (!TextUtils.equals(topic, searchInput.getText())) return;
                                // Each branch replaces the matching field with a new card. A stale
                                // card from an earlier query is only detached by the
                                // removeAllViews in the text watcher.
                                if (position == 0) {
                                    topCardFirst = new WaGroupStreamCombinationCard(getContext());
                                    topCardContainer.addView(topCardFirst);
                                    topCardFirst.setStreamListBridge(hotBridge);
                                    topCardFirst.setModel(model);
                                } else if (position == 1) {
                                    topCardSecond = new WaGroupStreamCombinationCard(getContext());
                                    topCardContainer.addView(topCardSecond);
                                    topCardSecond.setStreamListBridge(hotBridge);
                                    topCardSecond.setModel(model);
                                } else if (position == 2) {
                                    topCardThird = new WaGroupStreamCombinationCard(getContext());
                                    topCardContainer.addView(topCardThird);
                                    topCardThird.setStreamListBridge(hotBridge);
                                    topCardThird.setModel(model);
                                }
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Searches groups matching the query. The result is stringified and parsed again as JSON, and
     * topicId is stored from "topic_id". The "groups" array is then added to the row in order. The
     * row is made visible before parsing; an empty list resets the hash and hides it again. A
     * missing key throws JSONException, which is caught and printed, so the row stays visible
     * without new groups.
     */
    public void loadJoinedGroups(final String topic) {
        FansGroupManager.getInstance().searchTopicByText(topic, new ValueResultCallback() {
            @Override
            public void onResult(Object result) {
                if (!TextUtils.equals(topic, searchInput.getText())) return;
                try {
                    JSONObject obj = new JSONObject(result.toString());
                    joinedGroupsView.setVisibility(View.VISIBLE);
                    // topicId is updated even when the group list is empty, so the more-hot row
                    // can open with this topic id.
                    topicId = obj.getInt("topic_id");
                    final ArrayList<FansGroupTexts> groups = parseJsonList(obj.getString("groups"), FansGroupTexts.class);
                    if (groups.size() == 0) {
                        FansGroupManager.getInstance().resetLastHash();
                        joinedGroupsView.setVisibility(View.GONE);
                        return;
                    }
                    // adds the groups one at a time, 100 ms apart
                    ClickGuard.runInSequence(new ClickGuard.SequenceStep() {
                        @Override
                        public void onStep(Object sender, final ExceptionCallback errCallback, int checkPassedCount) {
                            if (!TextUtils.equals(topic, searchInput.getText())) return;
                            FansGroupTexts model = groups.get(checkPassedCount);
                            joinedGroupsView.mRecycleView.getAdapter().add(model);
                            AppUiManager.getInstance().postTaskDelayed(new ActionCallback() {
                                @Override
                                public void run() {
                                    errCallback.onCallback(null);
                                }
                            }, 100);
                        }
                    }, new ExceptionCallback(){
                        @Override
                        public void onCallback(Exception e) {
                        }
                    }, groups);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Static and has no side effects on this view. Each call creates its own Gson instances and
     * returns a new list in the array's order.
     */
    public static <T> ArrayList<T> parseJsonList(String json, final Class<T> elementType) {
        final Type type = new TypeToken<ArrayList<JsonElement>>(){}.getType();
        // The list is read in two steps: first as ArrayList<JsonElement>, then each element is converted
        // to elementType with its own call. The list's type token is fixed, so T only reaches the
        // per-element conversion. An empty JSON array gives an empty list, and loadJoinedGroups
        // relies on that to hide the row.
        final ArrayList<JsonElement> unparsed = (ArrayList) new Gson().fromJson(json, type);
        final ArrayList<T> parsed = new ArrayList<>();
        for (final JsonElement item : unparsed)
            parsed.add(new Gson().fromJson(item, elementType));
        return parsed;
    }

    /**
     * The input is measured with the given width and a zero height spec, which is UNSPECIFIED
     * mode, so it takes its natural height. The scroll area gets exactly the remaining height, and
     * the divider is exactly 1dp tall. This view always takes the full spec sizes whatever the
     * mode. Example: 1920 height and a 144 px input leave 1776 px for scrolling.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);
        searchInput.measure(widthMeasureSpec, 0);

        ViewUtils.measureExactly(scrollContainer, width, height - searchInput.getMeasuredHeight());
        divider.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(ViewUtils.dpToPxRounded(1), MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    /**
     * The input sits at the top. The divider is placed so its bottom lines up with the input's
     * bottom, overlapping the input's last 1dp rather than the scroll area. The scroll area starts
     * right below the input.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        ViewUtils.layoutAt(searchInput, 0, 0);
        ViewUtils.layoutAt(divider, 0, searchInput.getBottom() - divider.getMeasuredHeight());

        int dp = searchInput.getMeasuredHeight();
        ViewUtils.layoutAt(scrollContainer, 0, 0 + dp);
    }

    /**
     * A fixed-size tile in the joined-groups row. It shows the avatar, a rank badge for the first
     * three positions, the name and a count badge. Touches swap the background drawable, and a
     * click enters the group by the bound model's titleText.
     */
    class MyJoinedGroupItem extends WaBaseRecycleItem<FansGroupTexts> {

        private FansGroupTexts mModel;
        /**
         * Computed once per item at construction. onMeasure and onLayout derive every offset from
         * these two sizes.
         */
        private final int mWidth = ViewUtils.dpToPxRounded(84);
        private final int mHeight = ViewUtils.dpToPxRounded(90);

        /**
         * Both drawables use the same 1px stroke and 6dp corners and differ only in fill, so the
         * tile's outline does not move when it is pressed.
         */
        private GradientDrawable mBgDrawable = new GradientDrawable();
        private GradientDrawable mPressDrawable;
        private View mBgView;

        private BorderedImageView mAvatar;
        public ImageView mRankingImgView;
        private TextView mName;

        private UnreadBadgeView mTalkNumView;

        public MyJoinedGroupItem(@NonNull Context context) {
            super(context);

            mBgDrawable.setColor(0xFFFFFFFF);
            mBgDrawable.setStroke(1, 0xFFE5E5E5);
            mBgDrawable.setCornerRadius(ViewUtils.dpToPxRounded(6));

            mPressDrawable = new GradientDrawable();
            mPressDrawable.setColor(0x08000000);
            mPressDrawable.setStroke(1, 0xFFE5E5E5);
            mPressDrawable.setCornerRadius(ViewUtils.dpToPxRounded(6));

            mBgView = new View(getContext());
            mBgView.setBackground(mBgDrawable);
            addView(mBgView);

            mAvatar = new BorderedImageView(getContext());
            mAvatar.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            addView(mAvatar);

            mRankingImgView = new ImageView(getContext());
            mRankingImgView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            addView(mRankingImgView);

            mName = new TextView(getContext());
            mName.setTextSize(14);
            mName.setTextColor(0xFF424242);
            mName.setGravity(Gravity.CENTER_HORIZONTAL);
            mName.setSingleLine();
            mName.setEllipsize(TextUtils.TruncateAt.END);
            addView(mName);

            mTalkNumView = new UnreadBadgeView(getContext(), false);
            addView(mTalkNumView);

            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks within ClickGuard's fast-click window are dropped before the badge is
                    // cleared or the group is entered.
                    if (ClickGuard.isFastClick()) {
                        return;
                    }
                    // The count badge is set to zero locally before entering the group.
                    mTalkNumView.setNum(0);
                    FansGroupManager.getInstance().enterGroupByKey(getContext(), mModel.titleText);
                }
            });

            // Returning true consumes the long press, so no click fires after it.
            setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    FansGroupManager.getInstance().getCurrentGroup(new ValueResultCallback<GroupInfoModel>() {
                        @Override
                        public void onResult(GroupInfoModel result) {
                            if (result == null) {
                                return;
                            }
                        }
                    });
                    return true;
                }
            });
        }

        /**
         * Sets the rank image directly. The next bind through onModelChanged replaces it with the
         * badge for that position.
         */
        public void setHeadBg(int resId) {
            mRankingImgView.setImageResource(resId);
        }

        @Override
        protected void onModelChanged(FansGroupTexts model) {
            this.mModel = model;
            // The rank comes from the model's current index in the adapter, found through indexOf
            // at bind time. Example: with [a, b, c, d], d gets no badge, and resource 0 clears the
            // image. A model not found gives -1, which also shows no badge.
            int position = joinedGroupsView.getRecycleView().getAdapter().indexOf(model);
            // rank badges for the first three groups
            if (position == 0) {
                mRankingImgView.setImageResource(R.drawable.ic_rank_no1);
            } else if (position == 1) {
                mRankingImgView.setImageResource(R.drawable.ic_rank_no2);
            } else if (position == 2) {
                mRankingImgView.setImageResource(R.drawable.ic_rank_no3);
            } else {
                mRankingImgView.setImageResource(0);
            }
            // The thumbnail is requested at 70dp with a 35dp corner radius; 70 / 2 is integer
            // division and gives 35.
            ViewUtils.loadImage(mAvatar, ImageUrlUtil.getThumbUrl(model.linkUrl),
                    ViewUtils.dpToPxRounded(70), ViewUtils.dpToPxRounded(70), ViewUtils.dpToPxRounded(70 / 2));
            mName.setText(model.subtitleText);
            // Runs on every bind. The callback returns in every case, so binding only triggers the
            // request.
            FansGroupManager.getInstance().getCurrentGroup(new ValueResultCallback<GroupInfoModel>() {
                @Override
                public void onResult(GroupInfoModel result) {
                    if (result == null) {
                        return;
                    }
                }
            });
        }

        /**
         * The press drawable is set on ACTION_DOWN and the normal one on ACTION_UP or
         * ACTION_CANCEL. The event then goes to super unchanged, so the click and long-click
         * listeners still fire. CANCEL falls into the empty default case.
         */
        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mBgView.setBackground(mPressDrawable);
                    break;
                case MotionEvent.ACTION_UP:
                    mBgView.setBackground(mBgDrawable);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    mBgView.setBackground(mBgDrawable);
                default:
                    break;
            }
            return super.dispatchTouchEvent(ev);
        }

        /**
         * The incoming specs are ignored and every size is fixed: an 84×90dp background, a 50dp
         * avatar, a 26dp rank image and a name exactly 8dp narrower than the tile. The tile
         * reports 92×90dp, and the extra 8dp at the right spaces it from the next tile.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            ViewUtils.measureExactly(mBgView, mWidth, mHeight);
            ViewUtils.setSquareSize(mAvatar, ViewUtils.dpToPxRounded(50));
            ViewUtils.setSquareSize(mRankingImgView, ViewUtils.dpToPxRounded(26));
            mName.measure(MeasureSpec.makeMeasureSpec(mWidth - ViewUtils.dpToPxRounded(8), MeasureSpec.EXACTLY), 0);
            mTalkNumView.measure(0, 0);
            setMeasuredDimension(mWidth + ViewUtils.dpToPxRounded(8), mHeight);
        }

        /**
         * Offsets are relative to the 84dp background. The avatar is centered at 14dp from the
         * top: (84 − 50) / 2 = 17dp from the left. The rank image starts 4dp right of center at
         * the top. The badge's right edge sits 4dp past the avatar, in line with the avatar's top.
         * The name is centered 4dp below the avatar.
         */
        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            ViewUtils.layoutAt(mBgView, 0, 0);
            ViewUtils.layoutAt(mAvatar, (mWidth - mAvatar.getMeasuredWidth()) / 2, ViewUtils.dpToPxRounded(14));
            ViewUtils.layoutAt(mRankingImgView, mWidth/2 + ViewUtils.dpToPxRounded(4), 0);
            ViewUtils.layoutAt(mTalkNumView, mAvatar.getRight() - mTalkNumView.getMeasuredWidth() + ViewUtils.dpToPxRounded(4), mAvatar.getTop());

            ViewUtils.layoutAt(mName, (mWidth - mName.getMeasuredWidth()) / 2, mAvatar.getBottom() + ViewUtils.dpToPxRounded(4));
        }
    }

    /**
     * Builds models from the answer in the same way as the loaders, but only calls setModel on the
     * three existing top cards for positions 0–2. It does not check the current query. Positions
     * past 2 are ignored, and the top cards must already exist.
     */
    @Override
    public void onAnswerBack(ArrayList<ChatItem> answer, boolean isTextWrong) {
        ArrayList<GroupCardModel> models = new ArrayList<GroupCardModel>();
        for (int i = 0; i < answer.size(); i++) {
            final ChatItem clickP = answer.get(i);
            if (clickP == null) {
                continue;
            }
            JSONObject block_info = clickP.data;
            if (block_info != null) {
                String[] keys = new String[] {block_info.optString("jump_type"), block_info.optString("jump_key")};
                if (!ClickGuard.hasEmpty(keys)) {
                    GroupCardModel linkModel = new GroupCardModel();
                    linkModel.position = 2;
                    linkModel.setTitle(block_info.toString());
                    models.add(linkModel);
                }
            }

            final GroupCardModel model = new GroupCardModel();
            model.position = 0;
            model.info = clickP;
            model.extra = clickP.header;
            model.items = clickP.content.items;

            models.add(model);
            final int position = i;
            AppUiManager.getInstance().postTask(new ActionCallback() {
                @Override
                public void run() {
                    if (position == 0) {
                        topCardFirst.setModel(model);
                    } else if (position == 1) {
                        topCardSecond.setModel(model);
                    } else if (position == 2) {
                        topCardThird.setModel(model);
                    }
                }
            });
        }
    }

    /**
     * Errors reported through RecommendView are ignored: nothing is shown, cleared or retried.
     */
    @Override
    public void onErr() {

    }

}
