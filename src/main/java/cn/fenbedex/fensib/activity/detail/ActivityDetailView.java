/*
 * Shows one activity's detail page as a pull-to-refresh card list, with the activity header above
 * it, a load-more footer below it, a floating back bar and a bottom action button.
 * ActivityPostLoader pages data for the activity id and reports back through onData. onData clears
 * the list while a refresh is in progress and otherwise appends card models. Card actions arrive
 * as numbered commands on a ListBridge and call the group, report, favourite and share managers.
 * The action button's label and handler depend on the activity's time window, type and state, and
 * most paths check login and group membership first.
 */
package cn.fenbedex.fensib.activity.detail;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ExceptionCallback;
import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.VoteView;
import cn.fenbedex.fensib.activity.WaActivityModel;
import cn.fenbedex.fensib.card_feature.recommend.RecommendManager;
import cn.fenbedex.fensib.card_feature.talk.group_notification.detail.NotificationDetailView;
import cn.fenbedex.fensib.chat.list.LegoActionManager;
import cn.fenbedex.fensib.common.base_model.ChatSession;
import cn.fenbedex.fensib.common.base_model.GroupInfoModel;
import cn.fenbedex.fensib.common.provider.DataProviders;
import cn.fenbedex.fensib.framework.yang.recycleview.LoadMoreController;
import cn.fenbedex.fensib.framework.yang.recycleview.LoadMoreFooter;
import cn.fenbedex.fensib.framework.yang.recycleview.WaPullRecycleView;
import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleAdapter;
import cn.fenbedex.fensib.group.GroupCardModel;
import cn.fenbedex.fensib.group.ListBridge;
import cn.fenbedex.fensib.group.WaGroupStreamListView;
import cn.fenbedex.fensib.home.user.fansgroup.FansGroupManager;
import cn.fenbedex.fensib.home.user.ugc.WaEditUGCView;

import java.util.ArrayList;

import org.json.JSONObject;

import unnamed.ActionDialog;
import unnamed.ChatItem;
import unnamed.HttpClient;
import unnamed.UserManager;
import unnamed.ViewClickListener;
import unnamed.ViewUtils;

@SuppressWarnings({"FieldCanBeLocal", "ConstantConditions"})
public class ActivityDetailView extends FrameLayout implements DataProviders.DataListener {

    // The button callbacks and fetchVoteId read the group and id from this field.
    private WaActivityModel activityModel;

    private ActivityHeaderView headerView;
    private WaGroupStreamListView listView;
    private WaRecycleAdapter adapter;
    private WaPullRecycleView refreshView;
    // Pages items for the activity id; results come back through onData because this view
    // registers itself as the listener.
    private ActivityPostLoader presenter;
    private LoadMoreController footerView;
    private DetailScrollButton floatingView;
    private TextView joinButton;

    public ActivityDetailView(@NonNull Context context, final WaActivityModel activity) {
        super(context);


        this.activityModel = activity;
        setBackgroundColor(ViewUtils.getColorCompat(R.color.page_background));

        headerView = new ActivityHeaderView(context);
        headerView.setActivityModel(activity);

        ListBridge listBridge = new ListBridge() {
            @Override
            public void onEvent(int cmd, final Object obj) {
                // Command 17 asks for confirmation, deletes the lego on the server, and only then
                // removes the matching card from the adapter.
                if (cmd == 17) {
                    ActionDialog dialog = AppUiManager.getInstance().createDialog();
                    // With no dialog available the delete is dropped without any message.
                    if (dialog ==null) {
                        return;
                    }
                    dialog.setMessage("确定要删除吗").setOnConfirm(new ExceptionCallback() {
                        @Override
                        public void onException(Exception e) {
                            // For this command the payload is the lego id as a Long.
                            final Long legoId = (Long) obj;
                            FansGroupManager.getInstance().deleteActivityLego(activity.mId, legoId, new ValueResultCallback<String>() {
                                @Override
                                public void onResult(String t) {
                                    // A non-null result is shown as a toast and leaves the list
                                    // alone; only a null result removes the card.
                                    if (t != null) {
                                        AppUiManager.getInstance().showStatusToast(t);
                                        return;
                                    }

                                    for (int i = 0; i < adapter.size(); i++) {
                                        GroupCardModel model = (GroupCardModel) adapter.get(i);
                                        // Compares the unboxed id. Only the first match is
                                        // removed, and the break stops the loop before the shifted
                                        // indexes can skip an item.
                                        if (model.info.id == legoId.longValue()) {
                                            adapter.remove(i);
                                            break;
                                        }
                                    }
                                }
                            });
                        }
                    }).show();

                } else if (cmd == 21) {
                    Long legoId = (Long) obj;
                    // Command 21 reports the lego; the success toast appears only when onDone
                    // fires.
                    LegoActionManager.getInstance().report(legoId, new LegoActionManager.ReportCallback() {
                        @Override
                        public void onDone() {

                            AppUiManager.getInstance().showSuccessToast("举报成功");
                        }
                    });
                } else if (cmd == 24) {
                    final ChatItem item = (ChatItem) obj;
                    final Long legoId = item.id;
                    // The favourite flag is read before the request, so the callback can flip it
                    // to the opposite value and pick the matching toast.
                    final boolean isFavorite = item.header.isFavorite();
                    LegoActionManager.getInstance().toggleFavorite(legoId, isFavorite, new ValueResultCallback<Object>() {
                        @Override
                        public void onResult(Object t) {
                            // A null result leaves the flag and the UI unchanged.
                            if (t == null) {
                                return;
                            }

                            String status = "收藏成功";
                            if (isFavorite) {
                                item.header.setFavorite(false);
                                status = "取消收藏成功";
                            } else {
                                item.header.setFavorite(true);

                            }
                            AppUiManager.getInstance().showStatusToast(status);
                        }
                    });
                } else if (cmd == 1) {
                    ChatItem item = (ChatItem) obj;
                    // Command 1 hands the whole item to the share flow.
                    FansGroupManager.getInstance().shareTopic(item);
                } else if (cmd == 15) {
                    // Command 15 requires a session and then a logged-in account before it opens a
                    // NotificationDetailView for the session's loader item.
                    if (!UserManager.getInstance().hasSession()) {
                        UserManager.getInstance().promptLogin();
                        return;
                    }

                    if (!UserManager.getInstance().isLoggedIn()) {
                        UserManager.getInstance().openAccountPage();
                        return;
                    }
                    ChatSession session = (ChatSession) obj;
                    ChatItem item = session.loader;
                    NotificationDetailView detailView = new NotificationDetailView(getContext(), item);
                    AppUiManager.getInstance().showViewWithListener(detailView, null);
                } else if (cmd == 27) {
                    ChatItem item = (ChatItem) obj;
                    WaEditUGCView editView = new WaEditUGCView(getContext(), currentModel, item, true);
                    AppUiManager.getInstance().showViewWithListener(editView, editView.getUGCViewCallback());
                } else if (cmd == 19) {
                    // Command 19 removes the first card whose info id equals the given id, locally
                    // and without a server call.
                    long groupId = (Long) obj;
                    for (int i = 0; i < adapter.size(); i++) {
                        GroupCardModel model = (GroupCardModel) adapter.get(i);
                        if (model.info.id == groupId) {
                            adapter.remove(i);
                            break;
                        }
                    }
                }
            }
        };


        listBridge.autoPlay = true;
        listView = new WaGroupStreamListView(context, listBridge);
        adapter = listView.getAdapter();

        listView.setHeaderView(headerView);
        adapter = listView.getAdapter();
        // The list is wrapped so that a swipe calls refresh(); onData relies on the refreshing
        // flag to know that the next page replaces the list.
        refreshView = new WaPullRecycleView(context, listView);
        refreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        // Added first, so the join button and floating bar added later are drawn above the list.
        addView(refreshView);

        presenter = new ActivityPostLoader(activity.mId);
        presenter.setDataListener(this);

        footerView = new LoadMoreController(context);
        // A load-more request from the footer pulls the next page from the same loader that
        // answers onData.
        footerView.setActionInterface(new LoadMoreFooter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                presenter.loadMore();
            }
        });
        listView.setFooterView(footerView);

        joinButton = new TextView(context);

        joinButton.setText("发帖参加");
        joinButton.setTextColor(0xffffffff);
        joinButton.setGravity(Gravity.CENTER);
        joinButton.setTextSize(16);
        joinButton.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View view) {
                if (!UserManager.getInstance().hasSession()) {
                    UserManager.getInstance().promptLogin();
                    return;
                }

                if (!UserManager.getInstance().isLoggedIn()) {
                    UserManager.getInstance().openAccountPage();
                    return;
                }

                // When mIsVisible is false, group membership is checked first. The result leads to
                // an error toast, a join prompt that continues to the editor after a join, or
                // straight to the editor.
                if (!activity.mIsVisible) {
                    FansGroupManager.checkMemberStatus(activityModel.mGroup,
                            AppConfig.getUid(), new ValueResultCallback<Boolean>() {
                        @Override
                        public void onResult(Boolean t) {
                            String status = null;
                            // A null result from the membership check is reported as a network
                            // error.
                            if (t == null) {
                                status = "网络错误，请稍后重试";
                            } else if (!t) {
                                status = "请先加入该圈子";
                                FansGroupManager.enterGroupForResult(getContext(), activityModel.mGroup, new ExceptionCallback() {
                                    @Override
                                    public void onException(Exception e) {
                                        // Any exception stops here; only a join without an
                                        // exception updates the current page for the group and
                                        // opens the editor.
                                        if (e != null) {
                                            return;
                                        }
                                        FansGroupManager.getInstance().dispatchToCurrentPage(activityModel.mGroup);
                                        openUgcEditor(activity);
                                    }
                                }, "加入该圈子就可以参加了~");
                            } else {
                                openUgcEditor(activity);
                            }

                            // The join-first toast is shown together with the join prompt, because
                            // status is also set in that branch.
                            if (status != null) {
                                AppUiManager.getInstance().showStatusToast(status);
                            }
                        }
                    });
                    return;
                }

                openUgcEditor(activity);
            }
        });

        // The 21dp value is half the 42dp button height used in onMeasure.
        joinButton.setBackground(ViewUtils.createGradientDrawable(ViewUtils.dpToPxRounded(21),
                0xffffdc5a, 0xfff76b1c));

        addView(joinButton);

        // Outside the start-to-end window the button is hidden; e.g. an activity whose mEndTime
        // has passed gets no button, unless the game branch below turns it back on.
        if (activity.mStartTime > System.currentTimeMillis() || activity.mEndTime < System.currentTimeMillis()) {
            joinButton.setVisibility(GONE);
        }

        floatingView = new DetailScrollButton(context);
        floatingView.setRecycleView(listView);
        addView(floatingView);

        // For game activities the state overrides the time check. State 0 hides the button, and
        // states 1 to 3 make it visible again with their own label, colours and handler, even if
        // it was hidden above. Any other state keeps the default button.
        if ("game".equals(activity.mActivityType)) {
            if (activity.getState() == 0) {
                joinButton.setVisibility(GONE);
            } else if (activity.getState() == 1) {
                // State 1 repeats the default posting flow with the same checks.
                joinButton.setVisibility(VISIBLE);
                joinButton.setText("发帖参加");
                joinButton.setBackground(ViewUtils.createGradientDrawable(ViewUtils.dpToPxRounded(21),
                        0xffffdc5a, 0xfff76b1c));
                joinButton.setOnClickListener(new ViewClickListener() {
                    @Override
                    public void onViewClick(View view) {
                        if (!UserManager.getInstance().hasSession()) {
                            UserManager.getInstance().promptLogin();
                            return;
                        }

                        if (!UserManager.getInstance().isLoggedIn()) {
                            UserManager.getInstance().openAccountPage();
                            return;
                        }

                        if (!activity.mIsVisible) {
                            FansGroupManager.checkMemberStatus(activityModel.mGroup,
                                    AppConfig.getUid(), new ValueResultCallback<Boolean>() {
                                        @Override
                                        public void onResult(Boolean t) {
                                            String status = null;
                                            if (t == null) {
                                                status = "网络错误，请稍后重试";
                                            } else if (!t) {
                                                status = "请先加入该圈子";
                                                FansGroupManager.enterGroupForResult(getContext(), activityModel.mGroup, new ExceptionCallback() {
                                                    @Override
                                                    public void onException(Exception e) {
                                                        if (e != null) {
                                                            return;
                                                        }
                                                        FansGroupManager.getInstance().dispatchToCurrentPage(activityModel.mGroup);
                                                        openUgcEditor(activity);
                                                    }
                                                }, "加入该圈子就可以参加了~");
                                            } else {
                                                openUgcEditor(activity);
                                            }

                                            if (status != null) {
                                                AppUiManager.getInstance().showStatusToast(status);
                                            }
                                        }
                                    });
                            return;
                        }

                        openUgcEditor(activity);
                    }
                });
            } else if (activity.getState() == 2) {
                // State 2 runs the same login and membership checks, but ends in the vote view
                // instead of the editor.
                joinButton.setVisibility(VISIBLE);
                joinButton.setText("去投票");
                joinButton.setBackground(ViewUtils.createGradientDrawable(ViewUtils.dpToPxRounded(21),
                        0xff18a5ff, 0xff117bfd));
                joinButton.setOnClickListener(new ViewClickListener() {
                    @Override
                    public void onViewClick(View view) {
                        if (!UserManager.getInstance().hasSession()) {
                            UserManager.getInstance().promptLogin();
                            return;
                        }

                        if (!UserManager.getInstance().isLoggedIn()) {
                            UserManager.getInstance().openAccountPage();
                            return;
                        }

                        if (!activity.mIsVisible) {
                            FansGroupManager.checkMemberStatus(activityModel.mGroup,
                                    AppConfig.getUid(), new ValueResultCallback<Boolean>() {
                                        @Override
                                        public void onResult(Boolean t) {
                                            String status = null;
                                            if (t == null) {
                                                status = "网络错误，请稍后重试";
                                            } else if (!t) {
                                                status = "请先加入该圈子";
                                                FansGroupManager.enterGroupForResult(getContext(), activityModel.mGroup, new ExceptionCallback() {
                                                    @Override
                                                    public void onException(Exception e) {
                                                        if (e != null) {
                                                            return;
                                                        }
                                                        FansGroupManager.getInstance().dispatchToCurrentPage(activityModel.mGroup);
                                                        showVoteResult(activity);
                                                    }
                                                }, "加入该圈子就可以投票了~");
                                            } else {
                                                showVoteResult(activity);
                                            }

                                            if (status != null) {
                                                AppUiManager.getInstance().showStatusToast(status);
                                            }
                                        }
                                    });
                            return;
                        }

                        showVoteResult(activity);
                    }
                });
            } else if (activity.getState() == 3) {
                // State 3 opens the vote view with no login or membership check.
                joinButton.setVisibility(VISIBLE);
                joinButton.setText("查看比赛结果");
                joinButton.setBackground(ViewUtils.createGradientDrawable(ViewUtils.dpToPxRounded(21),
                        0xffb74fcd, 0xff2f08d2));
                joinButton.setOnClickListener(new ViewClickListener() {
                    @Override
                    public void onViewClick(View view) {
                        showVoteResult(activity);
                    }
                });
            }
        }
    }

    // Fetches the vote id and then shows a VoteView built from the activity content; if the fetch
    // does not call back, only its toast appears.
    private void showVoteResult(final WaActivityModel activity) {
        fetchVoteId(new ResultCallback<Integer>() {
            @Override
            public void onResult(Exception e, Integer t) {

                // The exception argument is not checked, because fetchVoteId only calls back with
                // a null exception and a parsed id.
                VoteView voteView = new VoteView(ActivityDetailView.this.getContext(), activity.mContent, t);

                AppUiManager.getInstance().showView(voteView);
            }
        });
    }

    // Opens the UGC editor with no group model, bound to this activity.
    private void openUgcEditor(final WaActivityModel model) {
        WaEditUGCView editUGCView = new WaEditUGCView(getContext(), (GroupInfoModel)null);
        editUGCView.setActivityModel(model);
        editUGCView.setCallback(new ValueResultCallback<Integer>() {
            @Override
            public void onResult(Integer t) {
                // A result of 0 reloads the list. The refreshing flag is set first so that onData
                // clears the old cards instead of appending the first page after them.
                if (t == 0) {
                    refreshView.setRefreshing(true);
                    refresh();
                }
            }
        });
        AppUiManager.getInstance().showView(editUGCView);
    }


    // Requests the vote for this activity id and calls back only when err_no is 0 and a result
    // object exists. A non-zero err_no shows a preparing toast, a missing result returns without a
    // message, and a parse exception shows a network-error toast.
    public void fetchVoteId(final ResultCallback<Integer> callback) {

        HttpClient.get("https://chatbot.api.app.example/group/activity/vote/get/by/id?id=" + activityModel.mId,
                new HttpClient.HttpCallback() {
                    @Override
                    public void done(Exception ex, String json) {
                        // ex is not inspected; the body is parsed regardless, and a parse
                        // exception lands in the catch.
                        try {
                            JSONObject object = new JSONObject(json);
                            if (object.optInt("err_no") != 0) {
                                AppUiManager.getInstance().showStatusToast("投票正在准备中，马上就好~");
                                return;
                            }
                            object = object.optJSONObject("result");
                            if (object == null) {
                                return;
                            }

                            // optInt gives 0 when the id key is absent, so the callback can
                            // receive 0.
                            int id = object.optInt("id");
                            callback.onResult(null, id);
                        } catch (Exception e) {
                            AppUiManager.getInstance().showStatusToast("网络错误，请稍后重试");
                        }

                    }
                });
    }


    // Resets the loader and footer and refreshes the header before asking for a page, so loadMore
    // runs against the reset loader state.
    public void refresh() {
        presenter.reset();
        footerView.reset();
        headerView.refresh();

        presenter.loadMore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);

        // The floating bar gets the parent's width spec and sets its own height to status bar plus
        // 48dp.
        floatingView.measure(widthMeasureSpec, MeasureSpec.UNSPECIFIED);
        ViewUtils.measureExactly(refreshView, parentWidth, parentHeight);

        // Fixed at 296dp by 42dp whatever the screen size.
        ViewUtils.measureExactly(joinButton, ViewUtils.dpToPx(296), ViewUtils.dpToPx(42));

        setMeasuredDimension(parentWidth, parentHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        ViewUtils.layoutAt(floatingView, 0, 0);
        ViewUtils.layoutAt(refreshView, 0, 0);
        // Centred horizontally, 16dp above the bottom edge; e.g. at 3x density on a 1080px width,
        // the 888px button starts at x 96.
        ViewUtils.layoutAt(joinButton, (getMeasuredWidth() - joinButton.getMeasuredWidth()) / 2, getMeasuredHeight() - joinButton.getMeasuredHeight() - ViewUtils.dpToPx(16));
    }

    @Override
    public void onData(ArrayList data) {

        // null means the load failed and an empty list means no more pages. A failure ends the
        // refresh spinner but keeps the cards.
        if (data == null) {
            footerView.showLoadFailed();
            refreshView.setRefreshing(false);
            return;
        }

        // A refresh in progress means this page replaces the list, so the old cards are cleared
        // before the new ones are added.
        if (refreshView.isRefreshing()) {
            adapter.clear();
            refreshView.setRefreshing(false);
        }

        // Checked after the clear, so a refresh that returns nothing leaves an empty list with the
        // no-more footer.
        if (data.isEmpty()) {
            footerView.showNoMore();
            return;
        }

        // Loader items are turned into card models, which the delete handlers later cast back to
        // GroupCardModel.
        adapter.addAll(RecommendManager.toCardModels(data));
    }

    // Loader callbacks that this view does not act on.
    @Override
    public void onResult(boolean success,boolean swipeIfNeed) {

    }

    @Override
    public void onLoadStart() {

    }
}
