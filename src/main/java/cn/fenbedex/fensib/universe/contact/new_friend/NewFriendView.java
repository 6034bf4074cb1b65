/*
 * Shows the new-friends page: a title bar, an add-friend button over its right side, and a state
 * layout that wraps a recycler of friend-request rows. The constructor builds the views, registers
 * a data listener on a FriendApplyProvider and then starts the first load. Each delivered request
 * is turned into a NewFriendModel and added to the adapter, and the state layout switches to
 * content, empty or error. Each row gets this view as its accept listener, so an accepted request
 * redraws the list. onMeasure and onLayout place the three children by hand.
 */
package cn.fenbedex.fensib.universe.contact.new_friend;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.card_feature.talk.group_notification.data.WaUserFriendApplyModel;
import cn.fenbedex.fensib.card_feature.talk.group_notification.detail.GroupNotificationItem;
import cn.fenbedex.fensib.common.provider.DataProviders;
import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleView;

import java.util.ArrayList;
import java.util.List;

import unnamed.AddFriendPage;
import unnamed.FriendApplyProvider;
import unnamed.StateLayout;
import unnamed.TitleBarView;
import unnamed.UiUtils;
import unnamed.ViewClickListener;
import unnamed.ViewUtils;

public class NewFriendView extends FrameLayout implements FriendAcceptListener {

    private TitleBarView titleBar;
    private TextView addFriendButton;
    private List<NewFriendModel> contacts;
    private WaRecycleView<NewFriendModel> recycleView;
    private NewFriendHeaderView headerView;
    private StateLayout contentState;

    public NewFriendView(Context context) {
        super(context);
        setBackgroundColor(UiUtils.getPageBackgroundColor());

        contacts = new ArrayList<>();

        titleBar = new TitleBarView(context);
        titleBar.setTitle("新的朋友");
        addView(titleBar);

        addFriendButton = new TextView(context);
        addFriendButton.setText("添加朋友");
        addFriendButton.setTextColor(0xff333333);
        addFriendButton.setTextSize(17f);
        addFriendButton.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        // Opens the add-friend page on top through the app UI manager; this view stays underneath.
        addFriendButton.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View v) {
                AddFriendPage addFriendPage = new AddFriendPage(getContext());
                AppUiManager.getInstance().showView(addFriendPage);
            }
        });
        addView(addFriendButton);

        contentState = new StateLayout(context);
        // Every row is built with this view as its accept listener, so onFriendAccepted runs for
        // any row.
        recycleView = new WaRecycleView<NewFriendModel>(context) {
            @Override
            protected WaBaseRecycleItem<NewFriendModel> getItemView(ViewGroup parent, int viewType) {
                WaNewFriendItemView waNewFriendItemView = new WaNewFriendItemView(getContext());
                waNewFriendItemView.setOnFriendAcceptListener(NewFriendView.this);
                return waNewFriendItemView;
            }
        };
        recycleView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        headerView = new NewFriendHeaderView(context);
        recycleView.setHeaderView(headerView);

        FriendApplyProvider provider = new FriendApplyProvider();
        // The listener is registered before load() is called at the end of the constructor, and
        // the retry button reuses it, so each reload goes through the same conversion.
        provider.fetchFriendApplies(new DataProviders.DataListener() {
            @Override
            public void onData(ArrayList datas) {
                // A null list marks a failed fetch and shows the error state; nothing is added to
                // the adapter.
                if(datas == null) {
                    contentState.showError();
                    return;
                }
                ArrayList<NewFriendModel> friendModels = new ArrayList<>();
                // The raw list is reinterpreted without a check, and the loop casts each element
                // to GroupNotificationItem, so the list must hold only that type.
                ArrayList<GroupNotificationItem> applies = datas;
                for(GroupNotificationItem apply : applies) {
                    NewFriendModel newFriendModel = new NewFriendModel();
                    newFriendModel.userId = (int) apply.id;
                    newFriendModel.nickname = apply.title;
                    newFriendModel.avatarUrl = apply.icon;
                    newFriendModel.subtitle = apply.content;
                    Object model = apply.model;
                    // Only requests carrying a WaUserFriendApplyModel become rows; for example,
                    // three items of which one has another model type yield two rows.
                    if(model instanceof WaUserFriendApplyModel) {
                        WaUserFriendApplyModel applyModel = (WaUserFriendApplyModel) model;
                        // Request state 3 maps to row state 0, and any other value maps to 1.
                        if(applyModel.mState == 3) {
                            newFriendModel.state = 0;
                        }else {
                            newFriendModel.state = 1;
                        }
                        friendModels.add(newFriendModel);
                    }
                }

                // The empty flag comes from the filtered rows, after non-friend applies are dropped.
                contentState.showContent(friendModels.isEmpty());
                // Rows are appended, not replaced, so a successful retry adds to what the adapter
                // already holds.
                recycleView.getAdapter().addAll(friendModels);
            }

            @Override
            public void onLoadStart() {
            }

            @Override
            public void onResult(boolean success, boolean empty) {

            }
        });
        contentState.setContent(recycleView);
        // Retry shows the loading state and fetches again; the result arrives in the same onData
        // above.
        contentState.setOnRetryListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                contentState.showLoading();
                provider.load();
            }
        });
        addView(contentState);

        provider.load();
    }

    @Override
    public void onFriendAccepted(NewFriendModel contact) {
        recycleView.getAdapter().notifyDataSetChanged();
        AppUiManager.getInstance().resetLevel();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // The title bar is a fixed 48 dp high. The button is 80 dp wide and toolbar-high, and the
        // content gets the height left below the title.
        ViewUtils.measureExactly(titleBar, width, ViewUtils.dpToPx(48));
        ViewUtils.measureExactly(addFriendButton, ViewUtils.dpToPx(80), UiUtils.getToolbarHeight());
        ViewUtils.measureExactly(contentState, width, height - titleBar.getMeasuredHeight());
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        ViewUtils.layoutAt(titleBar, 0, 0);
        // The button sits against the right edge minus the default padding, below the status bar.
        // For example, a width of 1080, a 240 px button and 48 px of padding give x = 792.
        ViewUtils.layoutAt(addFriendButton, getMeasuredWidth() - ViewUtils.getDefaultPadding() - addFriendButton.getMeasuredWidth(), ViewUtils.getStatusBarHeight());
        ViewUtils.layoutAt(contentState, 0, titleBar.getBottom());
    }
}
