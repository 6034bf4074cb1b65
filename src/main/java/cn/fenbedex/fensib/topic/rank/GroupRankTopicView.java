/*
 * Shows a ranking of fan groups for one keyword topic: loadTopic fetches the topic over HTTP, puts
 * the first three groups on a header panel over a background image and the remaining groups in a
 * pull-to-refresh list. Tapping a list row opens a gift panel that slides up from the bottom, and
 * sending a gift posts it for that row's group and then reloads the ranking. The field
 * selectedItem ties the row click, the open panel, the gift request and the reload together. The
 * field panelOffset is written by the show and hide animators and read by onLayout to place the
 * panel. Bean-count updates from the charge repository reach the gift panel through a weak
 * reference.
 */
package cn.fenbedex.fensib.topic.rank;

import com.bumptech.glide.request.RequestOptions;
import unnamed.ImageLoader;
import unnamed.DiskCacheStrategy;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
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
import cn.fenbedex.fensib.widget.SplitHeaderLayout;
import cn.fenbedex.fensib.widget.TitleBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ClickGuard;
import unnamed.HttpClient;
import unnamed.LayoutConfig;
import unnamed.StateLayout;
import unnamed.UserManager;
import unnamed.ViewClickListener;
import unnamed.ViewUtils;

public class GroupRankTopicView extends FrameLayout implements RankItemListener{

    /**
     * Header content for the split layout: the background image and the top-three view are stacked
     * at the same origin with the same size, and the top-three view is drawn over the image
     * because it is added second.
     */
    class BackgroundPanel extends FrameLayout {

        private ImageView       background;

        private WaTagTop3GroupView top3View;

        public BackgroundPanel(@NonNull Context context) {

            super(context);

            background = new ImageView(context);
            background.setBackgroundResource(R.drawable.topic_group_rank_bg);
            addView(background);

            top3View = new WaTagTop3GroupView(context);
            top3View.setListener(GroupRankTopicView.this);
            addView(top3View);
        }

        /**
         * Both children get exactly the size this panel was given, so the top-three overlay always
         * covers the whole image.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            int w = MeasureSpec.getSize(widthMeasureSpec);
            int h = MeasureSpec.getSize(heightMeasureSpec);

            ViewUtils.measureExactly(background, w, h);
            ViewUtils.measureExactly(top3View, w, h);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

            ViewUtils.layoutAt(background,0,0);
            ViewUtils.layoutAt(top3View,0,0);
        }

        /**
         * The scale type is set before the guard, so it applies even when the load is skipped.
         */
        public void loadImage(String imgUrl) {

            background.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The image request is not issued when ClickGuard.isInvalid returns true for this
            // view's context.
            if (ClickGuard.isInvalid(getContext())) {
                return;
            }


            ImageLoader.with(getContext())
                    .load(imgUrl)
                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA))
                    .into(background);
        }

        /**
         * Receives exactly three models from loadTopic, because that method pads the list with
         * placeholders.
         */
        public void setTop3Groups(ArrayList<GroupRankModel> groups) {

            top3View.setTop3GroupRankModel(groups);
        }
    }

    private StateLayout             loadingView;

    private SplitHeaderLayout       loadingContainer;

    private WaPullRecycleView       pullRecycleView;

    private WaRecycleView<GroupRankModel>       recycleView;

    private  WaRecycleAdapter          adapter;

    private TitleBar                titleBar;

    private WaGiveGiftView          giveGiftView;

    /**
     * Row whose gift panel is open; it is null while the panel is closed, and hidePanel clears it.
     */
    private WaGroupRankItemView     selectedItem;

    /**
     * Pixels the gift panel is raised above the bottom edge: 0 means it sits just below the view,
     * and panelHeight means it is fully shown.
     */
    private int                     panelOffset = 0;

    private View                    maskView;

    private int                     topHeight       ;

    private int                     padding         ;

    private int                     panelHeight     ;

    private String keyword;

    /**
     * Ranks 1 to 3 from the last successful load, padded with placeholder models up to three
     * entries.
     */
    private ArrayList<GroupRankModel>   top3Groups;

    /**
     * Last parsed topic; its groups list holds only ranks 4 and up, which become the list rows.
     */
    private RankTopic                   topic;

    private BackgroundPanel             backgroundPanel;

    /**
     * Builds the view tree, wires listeners and starts the first load. Children are added in the
     * order content, title bar, gift panel, mask, so each one draws over the ones added before it.
     */
    public GroupRankTopicView(@NonNull Context context, String key) {
        super(context);

        // A null or empty key falls back to a fixed default keyword, which is also used in the
        // title.
        if(TextUtils.isEmpty(key)) {
            keyword = "游戏";
        }else {
            keyword = key;
        }

        // Sizes are converted from dp once, here; panelHeight is used for measuring, for the
        // animation range and for the mask height.
        topHeight = ViewUtils.dpToPx(220);
        padding = ViewUtils.dpToPx(16);
        panelHeight = ViewUtils.dpToPx(164);

        backgroundPanel = new BackgroundPanel(context);

        // Every row is a WaGroupRankItemView created with this view as its RankItemListener, so
        // the row's own callback opens the gift panel.
        recycleView = new WaRecycleView<GroupRankModel>(context) {

            @Override
            protected WaBaseRecycleItem<GroupRankModel> getItemView(ViewGroup parent, int viewType) {

                WaBaseRecycleItem<GroupRankModel> itemView = null;
                itemView = new WaGroupRankItemView(context,GroupRankTopicView.this);

                return itemView;
            }

        };
        adapter = recycleView.getAdapter();
        recycleView.setHeaderView(new View(context));

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recycleView.setLayoutManager(layoutManager);


        pullRecycleView = new WaPullRecycleView(context, recycleView);
        // Pull-to-refresh reloads the same keyword; loadTopic ends the refresh indicator when the
        // request completes.
        pullRecycleView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                loadTopic(keyword);
            }
        });

        recycleView.setOnItemClickListener(new WaRecycleView.OnItemClickListener() {
            @Override
            public void onItemClick(Object data, View childView) {

                // Only rows of the rank item type carry a model; any other child, such as the
                // header, is ignored.
                if(!(childView instanceof WaGroupRankItemView)) {
                    return;
                }

                GroupRankModel model = ((WaGroupRankItemView) childView).mModel;

                FansGroupManager.getInstance().enterGroupByKey(context,model.groupId);
            }
        });


        // Empty-state config shown by the state layout; it uses the same placeholder text as
        // padded top-three slots.
        LayoutConfig cfg = new LayoutConfig();
        cfg.iconRes = R.drawable.estate_empty;
        cfg.emptyText = "虚位以待";

        loadingView = new StateLayout(context);
        loadingView.setContent(pullRecycleView);
        loadingView.stopLoading();

        loadingView.setConfig(cfg);

        // Retry puts the state layout back into loading before reloading, matching the initial
        // load at the end of the constructor.
        loadingView.setOnRetryListener(new ViewClickListener() {
            @Override
            public void onClick(View view) {

                loadingView.showLoading();
                loadTopic(keyword);
            }
        });

        // The split layout takes the background panel as a header of height topHeight above the
        // state layout that holds the list.
        loadingContainer = new SplitHeaderLayout(context, backgroundPanel, loadingView, topHeight);
        addView(loadingContainer);

        // Transparent title bar with white arrow and title, drawn on top of the header image.
        titleBar = new TitleBar(context);
        titleBar.setTitle(keyword + "榜单");
        titleBar.setBgAlpha(0);
        titleBar.setWhiteBackArrow(true);
        titleBar.setTitleColor(Color.WHITE);
        addView(titleBar);

        giveGiftView = new WaGiveGiftView(context);
        giveGiftView.setOnClickSendButtonListener(new WaGiveGiftView.OnClickSendButtonListener() {
            @Override
            public void onClickSend(RankGroupInfo giftInfo, int leftBean) {

                // A send with no gift info is ignored; otherwise giveGift uses selectedItem to
                // choose the target group.
                if(giftInfo != null) {
                    giveGift(giftInfo);
                }
            }
        });
        addView(giveGiftView);

        // Invisible full-width catcher above the list; it is visible only while the panel is open.
        maskView = new View(context);
        maskView.setBackground(null);
        maskView.setVisibility(View.GONE);
        maskView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                hidePanel();

                // Returning true consumes every touch on the mask, so the list underneath gets
                // none while the panel is open, and any touch closes it.
                return true;
            }
        });
        addView(maskView);

        setBackgroundColor(Color.WHITE);

        // Keeps the gift panel's bean count in sync with the shared charge repository.
        ChargeRepository.getInstance().registerListener(createBeanListener(giveGiftView));

        // The state layout shows loading until the first response picks content, hidden state or
        // error.
        loadingView.showLoading();
        loadTopic(keyword);
    }

    /**
     * Static, so the anonymous listener holds no implicit reference to this view. The repository
     * therefore keeps the gift view only through the weak reference.
     */
    private static ChargeRepository.ChatBeanListener createBeanListener(WaGiveGiftView giftView) {

        final WeakReference<WaGiveGiftView> giftViewRef = new WeakReference<>(giftView);

        return new ChargeRepository.ChatBeanListener() {

            @Override
            public void onChargeItemsLoaded(ArrayList<ChatBeanItem> beanItems) {

            }

            // The only callback with an effect; the update is dropped once the gift view has been
            // garbage collected.
            @Override
            public void onBeanCountChanged(int bean) {

                WaGiveGiftView view = giftViewRef.get();
                if (view != null) {
                    view.setChatBean(bean);
                }
            }

            @Override
            public void onBeanCharged(int bean) {

            }

        };
    }

    /**
     * Called by a rank row; it remembers that row so giveGift and hidePanel know which group and
     * which button they act on.
     */
    @Override
    public void onItemClick(WaGroupRankItemView itemView) {

        selectedItem = itemView;
        showPanel();
    }

    /**
     * Shows the mask and gift view at once, then animates panelOffset from 0 to panelHeight over
     * 500 ms.
     */
    public void showPanel() {

        maskView.setVisibility(View.VISIBLE);
        giveGiftView.setVisibility(VISIBLE);

        ValueAnimator valueAnimator = ValueAnimator.ofInt(0,panelHeight);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                panelOffset = (Integer) animation.getAnimatedValue();
                // Each frame requests layout because onLayout is where panelOffset actually moves
                // the panel.
                requestLayout();
            }
        });

        valueAnimator.setDuration(500);

        valueAnimator.start();
    }

    /**
     * Clears the panel state and the selection before animating; the gift view stays VISIBLE but
     * ends laid out just below the bottom edge.
     */
    public void hidePanel() {

        giveGiftView.reset();

        // Unchecks the row's top button so it no longer looks selected after the panel closes.
        if(selectedItem != null) {
            selectedItem.getRankTopBtn().setChecked(false);
            selectedItem = null;
        }

        maskView.setVisibility(View.GONE);

        ValueAnimator valueAnimator = ValueAnimator.ofInt(panelHeight,0);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                panelOffset = (Integer) animation.getAnimatedValue();
                requestLayout();
            }
        });

        valueAnimator.setDuration(500);

        valueAnimator.start();
    }

    /**
     * Fetches the topic for text and rebuilds both the top three and the list. It runs on refresh,
     * on retry, at construction and after every gift attempt.
     */
    public void loadTopic(String text) {

        // The text is URI-encoded, and a limit of Integer.MAX_VALUE asks for every group in one
        // response.
        HttpClient.get("https://api.service.example/group/topics/get/topic/by/text?" +
                "text="+Uri.encode(text)+
                "&uid="+ AppConfig.getUid()+
                "&limit="+Integer.MAX_VALUE, new HttpClient.HttpCallback() {

            @Override
            public void done(Exception error, String body) {

                try {
                    JSONObject jsonObject = new JSONObject(body);
                    int errNo = jsonObject.getInt("err_no");

                    // A non-zero err_no shows the error state, but the code still continues to the
                    // shared update steps below.
                    if(errNo == 0) { // 返回数据成功
                        topic = new RankTopic();

                        JSONObject result = jsonObject.getJSONObject("result");

                        topic.topicId = result.getInt("topic_id");
                        topic.text = result.getString("text");
                        topic.display = result.getString("display");
                        topic.subroot = result.getString("subroot");
                        topic.score = result.getInt("score");
                        topic.size = result.getInt("size");
                        topic.groups = new ArrayList<>();

                        top3Groups = new ArrayList<>();
                        JSONArray groups = result.getJSONArray("groups");
                        // Chooses the state: more than three groups means the list has rows, and
                        // hideAll is called; with three or fewer the list is empty and
                        // showContent(true) is called.
                        if(groups.length() > 3) {
                            loadingView.hideAll();
                        }else {
                            loadingView.showContent(true);
                        }


                        for(int i = 0, count = groups.length(); i < count; i++) {

                            GroupRankModel groupRankModel = new GroupRankModel();
                            JSONObject group = groups.getJSONObject(i);
                            // Rank is the 1-based position in the response; for example, index 0
                            // gives rank 1, and index 3 gives rank 4, the first list row.
                            groupRankModel.rank = i + 1;

                            groupRankModel.groupId = group.getString("group");
                            groupRankModel.avatar = group.getString("avatar");
                            groupRankModel.name = group.getString("name");
                            groupRankModel.desc = group.getString("desc");
                            groupRankModel.fansCount = group.getInt("fans_count");
                            groupRankModel.score = group.getInt("score");
                            groupRankModel.size = group.getInt("size");
                            groupRankModel.joined = group.optBoolean("joined", false);

                            // Only the first-ranked group is looked up further, to get its
                            // background image for the header; an empty background string skips
                            // the load.
                            if(i == 0) {
                                String imgUrlGroupId = group.getString("group");
                                FansGroupManager.getInstance().loadGroup(imgUrlGroupId, new ResultCallback<GroupInfoModel>() {
                                    @Override
                                    public void onResult(Exception error, GroupInfoModel object) {
                                        if(object != null) {
                                            String imgUrl = object.background;
                                            if (!"".equals(imgUrl)){
                                                backgroundPanel.loadImage(imgUrl);
                                            }
                                        }
                                    }
                                });
                            }

                            // If style is missing or not valid JSON, the parse throws, the catch
                            // ignores it, and the model keeps its default colors; a missing bg or
                            // highlight key gives 0.
                            String _style = group.optString("style");
                            try {
                                JSONObject style = new JSONObject(_style);
                                int bg = style.optInt("bg");
                                int highlight = style.optInt("highlight");

                                groupRankModel.style.setBgColor(bg);
                                groupRankModel.style.setHighlightColor(highlight);
                            }catch (Exception e){

                            }

                            // Indexes 0 to 2 go to the header and the rest go to the list, so the
                            // list never repeats a top-three group.
                            if(i < 3) {
                                top3Groups.add(groupRankModel);
                            }else {
                                topic.groups.add(groupRankModel);
                            }
                        }

                        // 不足三名时用占位补齐
                        while (top3Groups.size() < 3) {
                            // Placeholder model with only a name set; for example, a response with
                            // one group gets two placeholders added here.
                            GroupRankModel newModel = new GroupRankModel();
                            newModel.name = "虚位以待";
                            top3Groups.add(newModel);
                        }


                    }else { // 返回数据失败
                        loadingView.showError();
                    }


                    // The header and the list are refreshed together from the same response.
                    backgroundPanel.setTop3Groups(top3Groups);
                    adapter.replaceWith(topic.groups);

                    // 有选中项时定位到该项并收起面板
                    if(selectedItem != null) {
                        // Ranks 1 to 3 are not list rows, so no scroll is needed; rank 5, for
                        // example, scrolls to position 2.
                        if(selectedItem.mModel.rank > 3) {
                            recycleView.scrollToPosition(selectedItem.mModel.rank - 3);
                        }

                        GroupRankTopicView.this.hidePanel();
                    }

                    // Ends the pull-to-refresh indicator only when this load came from a pull.
                    if(pullRecycleView.isRefreshing()) {
                        pullRecycleView.setRefreshing(false);
                    }
                }catch (Exception e) {
                    loadingView.showError();
                    pullRecycleView.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Sends a gift for the selected row's group; with no selection it just closes the panel.
     */
    public void giveGift(RankGroupInfo rankGroupInfo) {

        if(selectedItem == null) {
            hidePanel();
            return;
        }

        try {
            JSONObject params = new JSONObject();

            params.put("uid", UserManager.getInstance().getUserId());
            params.put("gift_name",rankGroupInfo.groupName);
            params.put("group",((GroupRankModel)(selectedItem.mModel)).groupId);
            // The model is captured now because hidePanel can clear selectedItem before the
            // response arrives; the response then updates this model in place.
            final GroupRankModel model = selectedItem.mModel;


            // Success needs both a zero err_no and a zero error.err_code; only then is the model
            // overwritten and the bean count updated from total_bean.
            HttpClient.post("https://api.service.example/group/score/give/gift", params.toString(), new HttpClient.HttpCallback() {

                @Override
                public void done(Exception error, String body) {
                    try {
                        JSONObject jsonObject = new JSONObject(body);

                        int errNo = jsonObject.getInt("err_no");
                        if(errNo == 0) { // 返回数据成功

                            JSONObject result = jsonObject.getJSONObject("result");

                            JSONObject errJson = result.getJSONObject("error");
                            if(errJson.getInt("err_code") == 0) { // err_code == 0 再去取值

                                JSONObject group = result.getJSONObject("group");
                                model.groupId = group.getString("group");
                                model.avatar = group.getString("avatar");
                                model.name = group.getString("name");
                                model.desc = group.getString("desc");
                                model.fansCount = group.getInt("fans_count");
                                model.score = group.getInt("score");
                                model.size = group.getInt("size");


                                // The bean count comes from the server response, not from
                                // subtracting locally.
                                giveGiftView.setChatBean(result.getInt("total_bean"));
                            }else {
                                String errMsg = errJson.getString("err_msg");

                                AppUiManager.getInstance().showWarningToast(errMsg);
                            }
                        } else {
                            AppUiManager.getInstance().showWarningToast("赠送失败");
                        }

                        // Every parsed response, success or failure, redraws the rows and reloads
                        // the topic. With selectedItem still set, loadTopic then scrolls to that
                        // rank and closes the panel.
                        adapter.notifyDataSetChanged();
                        loadTopic(keyword);
                    }catch (Exception e) {
                        AppUiManager.getInstance().showWarningToast("赠送失败");
                        loadTopic(keyword);
                    }
                }
            });

        }catch (Exception e) {

        }
    }

    /**
     * Ignores the spec modes and takes the full given size; the mask height leaves out the panel
     * strip so it never covers the open panel.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);

        ViewUtils.measureExactly(titleBar,w,0);
        ViewUtils.measureExactly(maskView,w,h - panelHeight);
        ViewUtils.measureExactly(giveGiftView,w,panelHeight);
        ViewUtils.measureExactly(loadingContainer,w,h);


        setMeasuredDimension(w,h);
    }

    /**
     * The mask is positioned only while visible; the content and title bar sit at the origin.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        if(maskView.getVisibility() == View.VISIBLE)
            ViewUtils.layoutAt(maskView,0,0);

        ViewUtils.layoutAt(titleBar,0,0);

        int topY =padding;

        ViewUtils.layoutAt(loadingContainer,0,0);

        // The panel top is measured height minus panelOffset; for example, with a height of 1920
        // px and a panel of 492 px, it moves from 1920 to 1428 while showing.
        int giveGiftViewTop = getMeasuredHeight() - panelOffset;
        ViewUtils.layoutAt(giveGiftView,0,giveGiftViewTop);
    }
}
