/*
 * Builds a full-screen ranking page for one topic's fan groups: a collapsing header with the top
 * three groups above a pull-to-refresh list of the rest, a transparent title bar, and a gift panel
 * that slides up from the bottom. getGroupTopic fetches the ranking, puts ranks one to three in
 * the header and the rest in the list, and runs again on refresh, on retry and after each gift
 * response. Tapping an item stores it in selectedItem and opens the gift panel. Sending a gift
 * posts for that item, updates its model and the bean balance, then reloads. contentOffset,
 * animated by expandGiftPanel and collapseGiftPanel, is the only value onLayout uses to place the
 * panel.
 */
package cn.fenbedex.fensib.topic.rank;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.card_feature.chatbean.ChargeRepository;
import cn.fenbedex.fensib.card_feature.chatbean.ChatBeanItem;
import cn.fenbedex.fensib.common.base_model.GroupInfoModel;
import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.fensib.framework.yang.recycleview.WaPullRecycleView;
import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleAdapter;
import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleView;
import cn.fenbedex.fensib.home.user.fansgroup.FansGroupManager;
import cn.fenbedex.fensib.home.user.fansgroup.WaFansGroupPage;
import cn.fenbedex.fensib.widget.SplitHeaderLayout;
import cn.fenbedex.fensib.widget.TitleBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ClickGuard;
import unnamed.HttpClient;
import unnamed.ImageCachePolicy;
import unnamed.ImageLoader;
import unnamed.ImageRequestOptions;
import unnamed.LayoutConfig;
import unnamed.StateLayout;
import unnamed.UserManager;
import unnamed.ViewClickListener;
import unnamed.ViewUtils;

public class GroupRankView extends FrameLayout implements RankItemListener {

    private SplitHeaderLayout contentContainer;

    private RankHeaderView header;
    private WaRecycleView rankList;
    private WaPullRecycleView pullRefresh;
    private StateLayout stateView;
    private WaRecycleAdapter adapter;

    private WaGiveGiftView giftView;
    private View maskView;
    private TitleBar titleBar;

    /**
     * Pixels of the gift panel currently raised above the bottom edge, from 0 when closed to
     * collapsedHeight when open; onLayout reads it on every pass.
     */
    private int contentOffset = 0;
    /**
     * Height of the header handed to SplitHeaderLayout.
     */
    private int expandedHeight = ViewUtils.dpToPx(220);
    private int margin = ViewUtils.dpToPx(16);

    /**
     * Height the gift panel is always measured at and the end value of expandGiftPanel's
     * animation; the mask is measured to the view height minus this value.
     */
    private int collapsedHeight = ViewUtils.dpToPx(164);

    /**
     * Row whose button opened the gift panel and the group a gift is sent to; null means there is
     * no target, and collapseGiftPanel clears it and unchecks its button.
     */
    private WaGroupRankItemView selectedItem;

    /**
     * Models for ranks one to three shown in the header; after a successful load it is padded with
     * placeholders to exactly three.
     */
    private ArrayList<GroupRankModel> topThreeGroups;
    /**
     * Replaced with a new object on each successful load; its groups list holds rank four and
     * below and feeds the list adapter.
     */
    private RankTopic topic;
    private ChargeRepository.ChatBeanListener beanListener;

    public GroupRankView(@NonNull Context context, RankTopic topic) {
        super(context);

        this.topic = topic;
        header = new RankHeaderView(context);
        // Every row is a WaGroupRankItemView with this view as its RankItemListener, so taps on a
        // row's button come back to onItemClick.
        rankList = new WaRecycleView<GroupRankModel>(context) {
            @Override
            protected WaBaseRecycleItem<GroupRankModel> getItemView(ViewGroup parent, int viewType) {
                return new WaGroupRankItemView(getContext(), GroupRankView.this);
            }
        };
        adapter = rankList.getAdapter();
        rankList.setHeaderView(new View(context));
        rankList.setLayoutManager(new LinearLayoutManager(context));

        pullRefresh = new WaPullRecycleView(context, rankList);
        pullRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getGroupTopic();
            }
        });
        // A row click opens that group. The model is read from the row view itself, so clicks on
        // views of any other type are ignored.
        rankList.setOnItemClickListener(new WaRecycleView.OnItemClickListener() {
            @Override
            public void onItemClick(Object item, View view) {
                if (!(view instanceof WaGroupRankItemView)) {
                    return;
                }
                GroupRankModel model = ((WaGroupRankItemView) view).mModel;
                FansGroupManager.getInstance().enterGroupByKey(getContext(), model.groupId);
            }
        });
        // The empty state uses the same escaped text that later names the placeholder groups.
        LayoutConfig config = new LayoutConfig();
        config.iconRes = R.drawable.ic_vtuber;
        config.emptyText = "\u865a\u4f4d\u4ee5\u5f85";
        stateView = new StateLayout(getContext());
        stateView.setContent(pullRefresh);
        stateView.stopLoading();
        stateView.setConfig(config);
        // Retry shows the spinner again before it refetches.
        stateView.setOnRetryListener(new ViewClickListener() {
            @Override
            public void onClick(View view) {
                stateView.showLoading();
                getGroupTopic();
            }
        });

        contentContainer = new SplitHeaderLayout(context, header, stateView, expandedHeight);
        addView(contentContainer);

        titleBar = new TitleBar(context);
        // The title bar starts fully transparent, with white text and a white arrow, so it can be
        // read over the header image.
        titleBar.setTitle(topic.text + "\u699c\u5355");
        titleBar.setBgAlpha(0.0f);
        titleBar.setWhiteBackArrow(true);
        titleBar.setTitleColor(0xFFFFFFFF);
        addView(titleBar);

        giftView = new WaGiveGiftView(context);
        // The gift type argument is ignored; only a non-null gift is sent.
        giftView.setOnClickSendButtonListener(new WaGiveGiftView.OnClickSendButtonListener() {
            @Override
            public void onClickSend(RankGroupInfo gift, int giftType) {
                if (gift != null) {
                    sendGift(gift);
                }
            }
        });
        addView(giftView);

        // The mask has no background, so it only catches touches. It consumes every touch, and a
        // press collapses the panel. It is measured to stop where the open panel begins.
        maskView = new View(context);
        maskView.setBackground(null);
        maskView.setVisibility(GONE);
        addView(maskView);

        maskView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    collapseGiftPanel();
                }
                return true;
            }
        });

        setBackgroundColor(0xFFFFFFFF);

        // Keeps the bean balance shown in the gift panel in step with the charge repository while
        // the screen is attached.
        beanListener = createBeanListener(giftView);

        // The spinner stays up until the first load's callback chooses content, hidden or error.
        stateView.showLoading();

        getGroupTopic();

    }

    // The repository is a singleton, so the listener holds the gift panel only weakly and does
    // not keep a closed screen alive.
    private static ChargeRepository.ChatBeanListener createBeanListener(WaGiveGiftView giftView) {
        final WeakReference<WaGiveGiftView> giftViewRef = new WeakReference<>(giftView);
        return new ChargeRepository.ChatBeanListener() {
            // Only the bean count is forwarded to the panel; the item-list and coin callbacks do
            // nothing.
            @Override
            public void onChatBeanItemsChanged(ArrayList<ChatBeanItem> chatBeanItems) {

            }

            @Override
            public void onChatBeanChanged(int num) {
                WaGiveGiftView view = giftViewRef.get();
                if (view != null) {
                    view.setChatBean(num);
                }
            }

            @Override
            public void onCoinChanged(int coin) {

            }
        };
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Adding the listener on attach and removing it on detach keeps the repository from
        // holding it while the view is off screen; a view attached again registers again.
        ChargeRepository.getInstance().addListener(beanListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ChargeRepository.getInstance().removeListener(beanListener);
    }

    public GroupRankView(@NonNull Context context, WaFansGroupPage.GroupListResult info) {
        this(context, topicOf(info));
    }

    /**
     * Builds a minimal topic from a group list result: title becomes text, pageNum goes to groupId
     * and pageSize to topicId. The first getGroupTopic call reads topicId from it and then
     * replaces the whole topic.
     */
    private static RankTopic topicOf(WaFansGroupPage.GroupListResult info) {
        RankTopic topic = new RankTopic();
        topic.text = info.title;
        topic.groupId = info.pageNum;
        topic.topicId = info.pageSize;
        return topic;
    }

    /**
     * Both list rows and the header's top-three view report to this method, since each receives
     * this view as listener.
     */
    @Override
    public void onItemClick(WaGroupRankItemView item) {
        selectedItem = item;
        expandGiftPanel();
    }

    /**
     * Shows the mask and the panel at once, then animates contentOffset from 0 to collapsedHeight
     * over 500 ms. Each frame calls requestLayout, and onLayout moves the panel's top to the
     * height minus contentOffset. For example, on a 1920 px view with a 492 px panel, the top
     * slides from 1920 to 1428.
     */
    public void expandGiftPanel() {

        maskView.setVisibility(VISIBLE);
        giftView.setVisibility(VISIBLE);
        ValueAnimator animator = ValueAnimator.ofInt(0, collapsedHeight);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                contentOffset = (int) animation.getAnimatedValue();
                requestLayout();
            }
        });
        animator.setDuration(500);
        animator.start();
    }

    /**
     * Clears the panel's selection and the row's checked button, hides the mask, then animates
     * contentOffset back to 0. The panel stays VISIBLE but ends laid out just below the bottom
     * edge.
     */
    public void collapseGiftPanel() {

        giftView.resetSelection();
        if (selectedItem != null) {
            selectedItem.getRankTopBtn().setChecked(false);
            selectedItem = null;
        }
        maskView.setVisibility(GONE);

        ValueAnimator animator = ValueAnimator.ofInt(collapsedHeight, 0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                contentOffset = (int) animation.getAnimatedValue();
                requestLayout();
            }
        });
        animator.setDuration(500);
        animator.start();
    }

    //获取榜单数据
    public void getGroupTopic() {
        // Requests the ranking for the current topic's topicId and the app's uid.
        String url = "https://api.service.example/group/topics/get/topic?topic_id=" + topic.topicId
                + "&uid=" + AppConfig.getUid();
        HttpClient.get(url, new HttpClient.HttpCallback() {
            @Override
            public void done(Exception e, String result) {
                // Any parse failure or missing required key lands in the outer catch, which shows
                // the error state and stops the refresh spinner.
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int errNo = jsonObject.getInt("err_no");
                    if (errNo == 0) {
                        // On success the topic is rebuilt from the response, so later loads use
                        // the server's topic_id.
                        topic = new RankTopic();
                        JSONObject res = jsonObject.getJSONObject("result");
                        topic.topicId = res.getInt("topic_id");
                        topic.text = res.getString("text");
                        topic.display = res.getString("display");
                        topic.subroot = res.getString("subroot");
                        topic.score = res.getInt("score");
                        topic.size = res.getInt("size");
                        topic.groups = new ArrayList<>();
                        topThreeGroups = new ArrayList<>();
                        JSONArray jsonArray = res.getJSONArray("groups");
                        if (jsonArray.length() > 3) {
                            stateView.hideAll();
                        } else {
                            stateView.showContent(true);
                        }
                        // Groups arrive in rank order, so index i gets rank i + 1.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            GroupRankModel groupRankModel = new GroupRankModel();
                            JSONObject groupJson = jsonArray.getJSONObject(i);
                            groupRankModel.rank = i + 1;
                            groupRankModel.groupId = groupJson.getString("group");
                            groupRankModel.avatar = groupJson.getString("avatar");
                            groupRankModel.name = groupJson.getString("name"); // 粉丝群名
                            groupRankModel.desc = groupJson.getString("desc");
                            groupRankModel.fansCount = groupJson.getInt("fans_count"); // 粉丝数
                            groupRankModel.score = groupJson.getInt("score"); // 积分
                            groupRankModel.size = groupJson.getInt("size");
                            groupRankModel.joined = groupJson.optBoolean("joined", false); // 是否已加入
                            // Only the first-ranked group's background is fetched. It loads
                            // asynchronously and is applied to the header only when it is
                            // non-empty.
                            if (i == 0) {
                                final String groupId = groupJson.getString("group");
                                // 加载背景图
                                FansGroupManager.getInstance().loadGroup(groupId, new ResultCallback<GroupInfoModel>() {
                                    @Override
                                    public void onResult(Exception e, GroupInfoModel groupInfoModel) {
                                        if (groupInfoModel != null) {
                                            String url = groupInfoModel.background;
                                            if (!"".equals(url)) {
                                                header.loadBackground(url);
                                            }
                                        }
                                    }
                                });
                            }
                            // style is itself a JSON string. When it is missing or malformed, the
                            // inner catch leaves the model's default colours, and the group is
                            // still added.
                            String style = groupJson.optString("style");
                            try {
                                JSONObject styleJson = new JSONObject(style);
                                int bg = styleJson.optInt("bg");
                                int highlight = styleJson.optInt("highlight");
                                groupRankModel.style.setBgColor(bg);
                                groupRankModel.style.setHighlightColor(highlight);
                            } catch (Exception ee) {
                            }
                            //加入排行前三的列表
                            if (i < 3) {
                                topThreeGroups.add(groupRankModel);
                            } else {
                                topic.groups.add(groupRankModel);
                            }
                        }
                        // 添加占位
                        while (topThreeGroups.size() < 3) {
                            GroupRankModel groupRankModel = new GroupRankModel();
                            groupRankModel.name = "\u865a\u4f4d\u4ee5\u5f85";
                            topThreeGroups.add(groupRankModel);
                        }
                    } else {
                        stateView.showError();
                    }
                    header.setTop3Models(topThreeGroups);
                    adapter.replaceWith(topic.groups);

                    // When a gift target is still selected as a reload finishes, the panel closes.
                    // A target below the top three first scrolls the list to position rank minus
                    // 3, so rank 7 scrolls to position 4.
                    if (selectedItem != null) {
                        if (selectedItem.mModel.rank > 3) {
                            rankList.scrollToPosition(selectedItem.mModel.rank - 3);
                        }
                        collapseGiftPanel();
                    }
                    // The spinner is stopped only when a pull-to-refresh started this load.
                    if (pullRefresh.isRefreshing()) {
                        pullRefresh.setRefreshing(false);
                    }
                } catch (Exception e1) {
                    stateView.showError();
                    pullRefresh.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Without a target the panel just closes. Otherwise the method posts the user id, the gift's
     * groupName as gift_name and the target's group id.
     */
    public void sendGift(RankGroupInfo gift) {

        if (selectedItem == null) {
            collapseGiftPanel();
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", UserManager.getInstance().getUserId());
            jsonObject.put("gift_name", gift.groupName);
            jsonObject.put("group", selectedItem.mModel.groupId);

            HttpClient.post("https://api.service.example/group/score/give/gift", jsonObject.toString(), new HttpClient.HttpCallback() {
                @Override
                public void done(Exception e, String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int errNo = jsonObject.getInt("err_no");
                        // Errors are checked at two levels: err_no for the request, then
                        // result.error.err_code for the gift itself, whose err_msg is shown as a
                        // warning.
                        if (errNo == 0) {
                            JSONObject resultJson = jsonObject.getJSONObject("result");
                            JSONObject error = resultJson.getJSONObject("error");
                            int errCode = error.getInt("err_code");
                            if (errCode == 0) {
                                JSONObject group = resultJson.getJSONObject("group");
                                // selectedItem is checked again because the panel may have been
                                // collapsed while the request was running; the response's group
                                // data is copied into that row's model.
                                if (selectedItem != null) {
                                    selectedItem.mModel.groupId = group.getString("group");
                                    selectedItem.mModel.avatar = group.getString("avatar");
                                    selectedItem.mModel.name = group.getString("name");
                                    selectedItem.mModel.desc = group.getString("desc");
                                    selectedItem.mModel.fansCount = group.getInt("fans_count");
                                    selectedItem.mModel.score = group.getInt("score");
                                    selectedItem.mModel.size = group.getInt("size");
                                }
                                // total_bean sets the panel's balance directly, in addition to any
                                // update from the repository listener.
                                int totalBean = resultJson.getInt("total_bean");
                                giftView.setChatBean(totalBean);
                            } else {
                                String errMsg = error.getString("err_msg");
                                AppUiManager.getInstance().showWarningToast(errMsg);
                            }
                        } else {
                            AppUiManager.getInstance().showWarningToast("赠送失败");
                        }
                        // Whatever the outcome, the list is redrawn and the ranking refetched.
                        // That reload then collapses the panel if a target is still selected.
                        adapter.notifyDataSetChanged();
                        getGroupTopic();
                    } catch (Exception e1) {
                        AppUiManager.getInstance().showWarningToast("赠送失败");
                        getGroupTopic();
                    }
                }
            });
        } catch (Exception e) {
        }

    }

    /**
     * Header placed in SplitHeaderLayout: the background image sits under the top-three view, and
     * both are stretched to the header's full size.
     */
    class RankHeaderView extends FrameLayout {

        private ImageView backgroundView;
        private WaTop3GroupView top3View;

        public RankHeaderView(@NonNull Context context) {
            super(context);

            backgroundView = new ImageView(getContext());
            backgroundView.setBackgroundResource(R.drawable.shape_rank_head_default_bg);
            addView(backgroundView);

            top3View = new WaTop3GroupView(getContext());
            top3View.setListener(GroupRankView.this);
            addView(top3View);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            ViewUtils.measureExactly(backgroundView, width, height);
            ViewUtils.measureExactly(top3View, width, height);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            ViewUtils.layoutAt(backgroundView, 0, 0);
            ViewUtils.layoutAt(top3View, 0, 0);
        }

        /**
         * Skips the request when ClickGuard reports the context destroyed, so a group callback
         * that arrives after the screen closes starts no image load.
         */
        public void loadBackground(String url) {

            backgroundView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            if (ClickGuard.isDestroyed(getContext())) {
                return;
            }

            ImageLoader.with(getContext())
                    .load(url)
                    .apply(new ImageRequestOptions()
                            .cachePolicy(ImageCachePolicy.DEFAULT))
                    .into(backgroundView);
        }

        public void setTop3Models(ArrayList<GroupRankModel> models) {
            top3View.setTop3GroupRankModel(models);
        }
    }

    /**
     * Every child gets an exact size. The mask is the height minus collapsedHeight, so it never
     * overlaps the open panel. The panel is always full size; only its position changes while it
     * animates.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        ViewUtils.measureExactly(titleBar, width, 0);
        ViewUtils.measureExactly(maskView, width, height - collapsedHeight);
        ViewUtils.measureExactly(giftView, width, collapsedHeight);
        ViewUtils.measureExactly(contentContainer, width, height);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        // The mask is laid out only while it is visible.
        if (maskView.getVisibility() == VISIBLE) {
            ViewUtils.layoutAt(maskView, 0, 0);
        }

        ViewUtils.layoutAt(titleBar, 0, 0);
        int top3Top = margin;
        ViewUtils.layoutAt(contentContainer, 0, 0);

        // At offset 0 the panel's top is at the bottom edge, so it is off screen; at
        // collapsedHeight its bottom meets the bottom edge.
        int giftViewTop = getMeasuredHeight() - contentOffset;
        ViewUtils.layoutAt(giftView, 0, giftViewTop);
    }
}
