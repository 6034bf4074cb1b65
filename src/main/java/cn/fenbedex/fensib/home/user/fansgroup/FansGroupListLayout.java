/*
 * Shows a list of groups inside a SwipeRefreshLayout whose pull gesture is disabled, with a
 * StateLayout switching between loading, empty and content views. Rows arrive either all at once
 * through setData or page by page from a TimeDataProvider listener. A load-more footer asks the
 * provider for the next page. A shared placeholder row stands in for an empty result. initFooter
 * must run before setData, reset or any provider data callback, since they use footer without a
 * null check.
 */
package cn.fenbedex.fensib.home.user.fansgroup;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import cn.fenbedex.corelib.core.ExceptionCallback;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.chat.search.WaGroupSearchEmptyView;
import cn.fenbedex.fensib.common.base_model.GroupInfoModel;
import cn.fenbedex.fensib.common.provider.DataProviders;
import cn.fenbedex.fensib.common.provider.TimeDataProvider;
import cn.fenbedex.fensib.framework.yang.recycleview.LoadMoreController;
import cn.fenbedex.fensib.framework.yang.recycleview.LoadMoreFooter;
import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleAdapter;
import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleView;

import java.util.ArrayList;
import java.util.List;

import unnamed.LayoutConfig;
import unnamed.ListDividerDecoration;
import unnamed.StateLayout;
import unnamed.ViewUtils;

public class FansGroupListLayout extends SwipeRefreshLayout {

    private int minHeight;
    private WaRecycleView<GroupInfoModel> recyclerView;
    private WaRecycleAdapter adapter;
    private StateLayout stateLayout;
    private LoadMoreController footer;
    private boolean firstLoad = true;
    private String keyword;
    /**
     * This single shared row is added whenever a result is empty. setKeyword sets its name, and it
     * renders as the empty view when its groupId is null.
     */
    private GroupInfoModel placeholderItem;

    private TimeDataProvider<GroupInfoModel> provider;
    /**
     * The constructor forces this to 0 when no current group is given, so the mode 1 and 2 code
     * that dereferences currentGroup only runs with a group.
     */
    private int mode = 0;
    private GroupInfoModel currentGroup;

    /**
     * @param mode     0普通列表 1拉圈子进现有圈子 2现有圈子拉圈子 其余未定义
     */
    public FansGroupListLayout(Context context, WaRecycleView.OnItemClickListener listener, final int mode, GroupInfoModel currentGroup) {
        super(context);

        this.currentGroup = currentGroup;
        this.mode = mode;
        if (this.currentGroup == null) {
            this.mode = 0;
        }

        this.minHeight = ViewUtils.dpToPx(40);

        placeholderItem = new GroupInfoModel();

        setBackgroundColor(Color.WHITE);

        recyclerView = new WaRecycleView<GroupInfoModel>(context) {
            @Override
            protected int getViewType(int position) {
                // Any row without a groupId gets type -1 and is drawn as the search-empty view
                // built with the current keyword.
                return mAdapter.get(position).groupId == null ? -1 : 1;
            }

            @Override
            protected WaBaseRecycleItem<GroupInfoModel> getItemView(ViewGroup parent, int viewType) {
                if (viewType == -1) {
                    WaGroupSearchEmptyView itemView = new WaGroupSearchEmptyView(getContext(), keyword);
                    itemView.setBackgroundColor(Color.WHITE);
                    return itemView;
                }

                final WaSelfFansGroupViewItem item = new WaSelfFansGroupViewItem(getContext());

                // Mode 1 sends a child relation with the current group first and the tapped group
                // second. Mode 2 sends a parent relation with the tapped group first. Both filters
                // enable the button on every row, and the toast appears only when the callback
                // reports no exception.
                if (FansGroupListLayout.this.mode != 0) {
                    if (FansGroupListLayout.this.mode == 1) {
                        item.setActionParams("成为子圈", "", new WaSelfFansGroupViewItem.ActionFilter() {
                            @Override
                            public boolean isActionEnabled(GroupInfoModel info) {
                                return true;
                            }
                        }, new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The model is read at click time, so a recycled row acts on the
                                // group it currently shows.
                                FansGroupManager.sendChildRelation(currentGroup.groupId, item.getModel().groupId, new ExceptionCallback() {
                                    @Override
                                    public void onComplete(Exception e) {
                                        if (e == null) {
                                            AppUiManager.getInstance().showStatusToast("申请已发送");
                                        }
                                    }
                                });
                            }
                        });

                    } else if (FansGroupListLayout.this.mode == 2) {
                        item.setActionParams("收为子圈", "", new WaSelfFansGroupViewItem.ActionFilter() {
                            @Override
                            public boolean isActionEnabled(GroupInfoModel info) {
                                return true;
                            }
                        }, new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                FansGroupManager.sendParentRelation(item.getModel().groupId, currentGroup.groupId, new ExceptionCallback() {
                                    @Override
                                    public void onComplete(Exception e) {
                                        if (e == null) {
                                            AppUiManager.getInstance().showStatusToast("申请已发送");
                                        }
                                    }
                                });
                            }
                        });
                    }
                }
                return item;
            }
        };

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    AppUiManager.getInstance().hideKeyboard();
                }
            }
        });

        recyclerView.addItemDecoration(new ListDividerDecoration(context));
        recyclerView.setOnItemClickListener(new WaRecycleView.OnItemClickListener() {
            @Override
            public void onItemClick(Object model, View itemView) {
                // The outer listener runs for every row, the placeholder included; only rows with
                // a groupId go on to open the group.
                if (listener != null) {
                    listener.onItemClick(model, itemView);
                }

                if (((GroupInfoModel) model).groupId == null) {
                    return;
                }

                FansGroupManager.getInstance().enterGroupByKey(context, ((GroupInfoModel) model).groupId);
            }
        });

        adapter = recyclerView.getAdapter();

        LayoutConfig config = new LayoutConfig();
        config.emptyText = "还没有这个领域的圈子哦～";
        config.iconRes = R.drawable.no_group;

        config.topMargin = ViewUtils.dpToPx(40);
        stateLayout = new StateLayout(context);
        stateLayout.setContent(recyclerView);
        stateLayout.stopLoading();
        stateLayout.setConfig(config);
        stateLayout.stopLoading();

        // Turns off the pull-to-refresh gesture of the SwipeRefreshLayout.
        setEnabled(false);
        addView(stateLayout);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        ViewUtils.measureExactly(stateLayout, width, height);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        ViewUtils.layoutAt(stateLayout, 0, 0);
    }

    /**
     * data must be null or an ArrayList of GroupInfoModel; both null and an empty list show the
     * placeholder with the footer hidden. In modes 1 and 2 the footer is shown first and stays
     * visible when rows arrive. removeCurrentGroup changes the caller's list in place.
     */
    public void setData(Object data) {
        if (mode != 0) {
            footer.show();
        }

        adapter.clear();

        if (data == null) {
            footer.hide();
            stateLayout.stopLoading();

            adapter.add(placeholderItem);
            return;
        }

        ArrayList<GroupInfoModel> models = (ArrayList<GroupInfoModel>) data;

        if (models.size() == 0) {
            footer.hide();
            stateLayout.stopLoading();

            adapter.add(placeholderItem);

        } else {
            removeCurrentGroup(models);

            adapter.addAll(models);
            stateLayout.showContent(false);
        }
    }

    public void initFooter() {
        footer = new LoadMoreController(getContext());
        footer.setActionInterface(new LoadMoreFooter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The placeholder row counts toward adapter.size, so an empty-result list can
                // still trigger provider.load.
                if (provider == null || adapter.size() <= 0) {
                    return;
                }

                provider.load();
            }
        });

        recyclerView.setFooterView(footer);
        // In modes 1 and 2 the footer starts hidden until setData shows it.
        if (mode != 0) {
            footer.hide();
        }
    }

    public void resetState() {
        stateLayout.showLoading();
    }

    /**
     * Clears every listener on the previous provider so its later pages no longer reach this list.
     */
    public void setProvider(TimeDataProvider<GroupInfoModel> provider) {
        if (this.provider != null) {
            this.provider.clearListeners();
        }

        this.provider = provider;
        this.provider.addListener(new DataProviders.DataListener() {
            @Override
            public void onLoadStart() {}

            @Override
            public void onData(ArrayList models) {
                // Read before rows are added, so the scroll below fires when this page is the
                // first to fill an empty list.
                final boolean noData = adapter.isEmpty();

                // A null page means the load failed. The footer switches to its error state and
                // the existing rows stay.
                if (models == null) {
                    footer.showError();
                    stateLayout.showContent(false);
                    return;
                }

                // An empty page shows the placeholder if nothing is listed yet; otherwise it marks
                // the end of the list.
                if (models.isEmpty()) {
                    if (adapter.isEmpty()) {
                        footer.hide();
                        stateLayout.stopLoading();
                        adapter.add(placeholderItem);

                    } else {
                        footer.showNoMore();
                        stateLayout.showContent(false);
                    }
                    return;
                }

                // A page with fewer than 20 rows is treated as the last one. A full page leaves
                // the footer able to load more.
                if (models.size() < 20) {
                    footer.showNoMore();
                    removeCurrentGroup(models);

                    adapter.addAll(models);
                    stateLayout.showContent(false);

                } else {
                    removeCurrentGroup(models);

                    adapter.addAll(models);
                    stateLayout.showContent(false);

                }

                // This scroll happens once for the life of the layout, because reset does not
                // restore firstLoad. The noData check below covers later reloads into an empty
                // list.
                if (firstLoad) {
                    recyclerView.scrollToPosition(0);
                    firstLoad = false;
                }

                if (noData) {
                    recyclerView.scrollToPosition(0);
                }
            }

            @Override
            public void onResult(boolean empty, boolean err) {}
        });
    }

    /**
     * Keeps the current group out of the rows that modes 1 and 2 act on. Only the first match is
     * removed, and currentGroup.groupId must be non-null for equals.
     */
    private void removeCurrentGroup(List<GroupInfoModel> models) {
        if (mode == 0) {
            return;
        }

        GroupInfoModel originModel = null;
        for (GroupInfoModel o : models) {
            if (currentGroup.groupId.equals(o.groupId)) {
                originModel = o;
                break;
            }
        }
        if (originModel != null) {
            models.remove(originModel);
        }
    }

    /**
     * Empties the rows and resets the footer; the state layout, provider and firstLoad are left as
     * they are.
     */
    public void reset() {
        adapter.clear();
        footer.reset();
    }

    /**
     * The keyword field is passed to empty views created from here on, and the placeholder's name
     * is set to match.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
        this.placeholderItem.name = keyword;
    }

}
