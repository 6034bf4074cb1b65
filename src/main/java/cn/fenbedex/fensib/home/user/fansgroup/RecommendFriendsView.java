/*
 * Builds a white card with rounded corners and a fixed 328dp height that holds a title, a
 * recommended-friends list wrapped in a StateLayout, and a blue bottom button. The constructor
 * creates the children and at once calls loadRecommendations. That method shows the loading state,
 * requests the list over HTTP, rebuilds friendList from the JSON and pushes it to the recycle view
 * through updateList. A network or parse failure shows the error state, whose retry runs
 * loadRecommendations again. Every touch event repeats a request that parents not intercept, so
 * the nested list keeps its scroll gestures, and onMeasure and onLayout stack the list and button
 * on the bottom edge with the title centred at the top.
 */
package cn.fenbedex.fensib.home.user.fansgroup;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.chat.list.WaUserInfoModel;
import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ClickGuard;
import unnamed.HttpClient;
import unnamed.LayoutConfig;
import unnamed.StateLayout;
import unnamed.ViewClickListener;
import unnamed.ViewUtils;

class RecommendFriendsView extends FrameLayout {
    private TextView titleView;
    private StateLayout loadingView;
    private WaRecycleView<WaUserInfoModel> friendRecycleView;
    private TextView refreshButton;
    /**
     * Null until the first successful response; updateList does nothing while it is null, so the
     * adapter keeps whatever it already held.
     */
    private ArrayList<WaUserInfoModel> friendList = null;





    public RecommendFriendsView(@NonNull Context context) {
        super(context);
        ViewUtils.setRoundCorners(this, 0xFFFFFFFF, ViewUtils.dpToPxRounded(12));

        titleView = new TextView(getContext());
        titleView.setTextSize(18.f);
        titleView.setTextColor(0xFF424242);
        titleView.setText("推荐好友");
        titleView.getPaint().setFakeBoldText(true);
        addView(titleView);

        loadingView = new StateLayout(context);
        // Every row is a WaTinyFriendView, whatever viewType the adapter asks for.
        friendRecycleView = new WaRecycleView<WaUserInfoModel>(context) {
            @Override
            protected WaBaseRecycleItem<WaUserInfoModel> getItemView(ViewGroup parent, int viewType) {
                WaTinyFriendView textView = new WaTinyFriendView(getContext());

                return textView;
            }
        };
        // The list becomes the content of the StateLayout, so the loading, empty and error states
        // take its place while they are shown.
        loadingView.setContent(friendRecycleView);
        loadingView.setOnRetryListener(new ViewClickListener() {
            @Override
            public void onClick(View v) {
                loadRecommendations();
            }
        });

        LayoutConfig layoutConfig = new LayoutConfig();
        layoutConfig.setIconRes(R.drawable.community_notice_empty_icon);
        layoutConfig.setEmptyText("暂无推荐");
        layoutConfig.whiteBackground = false;
        loadingView.setConfig(layoutConfig);
        addView(loadingView);

        // Started inside the constructor, after loadingView and friendRecycleView exist, because
        // the request and its callback use both of them.
        loadRecommendations();

        refreshButton = new TextView(getContext());
        refreshButton.setText("再看看");
        refreshButton.setTextSize(18.f);
        refreshButton.setTextColor(0xFFFFFFFF);
        refreshButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUiManager.getInstance().popTop();
            }
        });
        // Radii are x/y pairs for top-left, top-right, bottom-right and bottom-left, so the four
        // leading zeros square off the top while the bottom pairs match the card's 12dp corners.
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(0xFF54C1FF);
        // Only the bottom corners are rounded
        gd.setCornerRadii
                (new float[]{0, 0, 0, 0, ViewUtils.dpToPxRounded(12), ViewUtils.dpToPxRounded(12),
                        ViewUtils.dpToPxRounded(12), ViewUtils.dpToPxRounded(12)});
        refreshButton.setBackground(gd);
        refreshButton.setGravity(Gravity.CENTER);
        addView(refreshButton);

        // Keep parents from intercepting touches so the inner list can scroll
        this.requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Repeated on each event because a ViewGroup clears its disallow-intercept flag when a new
        // gesture begins with ACTION_DOWN; asking again keeps parents from taking the move events
        // that follow.
        this.requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Asked again here as well, since super.dispatchTouchEvent resets the flag on ACTION_DOWN
        // before it consults this method.
        this.requestDisallowInterceptTouchEvent(true);
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Width follows the parent's spec while height is fixed. Example at density 2: the card is
     * 656px tall, the list 460px and the button 96px, leaving a 100px band at the top for the
     * title.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int selfWidth = MeasureSpec.getSize(widthMeasureSpec);
        int selfHeight = ViewUtils.dpToPxRounded(328);

        // Zero specs are UNSPECIFIED, so the title takes its natural text size.
        titleView.measure(0,0);

        ViewUtils.measureExactly(loadingView, selfWidth, ViewUtils.dpToPx(230));
        ViewUtils.measureExactly(refreshButton, selfWidth, ViewUtils.dpToPxRounded(48));

        setMeasuredDimension(selfWidth, selfHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        ViewUtils.layoutAt(titleView, (getMeasuredWidth() - titleView.getMeasuredWidth()) / 2, ViewUtils.dpToPx(16));

        // The list sits directly above the button, and both are pinned to the bottom edge.
        ViewUtils.layoutAt(loadingView, 0, getMeasuredHeight() - loadingView.getMeasuredHeight() - refreshButton.getMeasuredHeight());
        ViewUtils.layoutAt(refreshButton, 0, getMeasuredHeight() - refreshButton.getMeasuredHeight());

    }

    public void loadRecommendations() {
        loadingView.showLoading();
        HttpClient.get("https://chatbot.api.example/arena/user/friend/recommend?uid=" + AppConfig.getUid(), new HttpClient.HttpCallback() {
            @Override
            public void done(Exception exception, String result) {
                // A missing body is handled the same way as a network error.
                if (exception != null || result == null) {
                    loadingView.showError();
                    return;
                }
                // Any parse failure shows the error state, which offers retry.
                try {
                    JSONObject json = ClickGuard.parseJson(result);
                    // If list is absent, optJSONArray gives null and the call to length() below
                    // throws, so the catch shows the error state.
                    JSONArray list = json.optJSONArray("list");

                    // A fresh list replaces the old one; if parsing fails partway, friendList
                    // keeps the partial entries but the adapter is never updated with them.
                    RecommendFriendsView.this.friendList = new ArrayList<>();
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject obj = list.getJSONObject(i);
                        WaUserInfoModel userInfoModel = new WaUserInfoModel(obj);
                        friendList.add(userInfoModel);
                    }

                    // Passes true for an empty array; the empty-state icon and text were
                    // configured on the StateLayout in the constructor.
                    loadingView.showContent(friendList.isEmpty());
                    updateList();
                } catch (Exception ex) {
                    loadingView.showError();
                    return;
                }
            }
        });
    }

    /**
     * Replaces the adapter's whole contents with friendList; it is called after each successful
     * load.
     */
    public void updateList() {
        if (null != friendList) {
            friendRecycleView.getAdapter().clear();
            friendRecycleView.getAdapter().addAll(friendList);
        }
    }
}
