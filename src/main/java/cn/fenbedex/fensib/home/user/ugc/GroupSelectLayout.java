/*
 * Provides a panel with rounded top corners for choosing groups (called circles in the UI). A
 * SelectedGroupBar sits at the top, holding the chosen avatars and a search field, with a confirm
 * button to its right; a scrolling list fills the rest. The constructor loads recommended groups
 * asynchronously, moves already-selected ones to the front, and inserts a fixed "random" entry
 * first. selectedModels is the shared state: toggling a list item adds or removes it, tapping an
 * avatar in the bar deselects it, and the confirm button hands the list to confirmCallback.
 * searchModels swaps the list contents between the full list and remote search results.
 */
package cn.fenbedex.fensib.home.user.ugc;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ExceptionCallback;
import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.common.base_model.GroupInfoModel;
import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleAdapter;
import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleView;
import cn.fenbedex.fensib.home.user.fansgroup.FansGroupManager;

import java.util.ArrayList;
import java.util.List;

import unnamed.ClickGuard;
import unnamed.ViewUtils;

/**
 * 话题圈编辑
 */
public class GroupSelectLayout extends ViewGroup {
    /**
     * This same list instance is returned by getSelectedModels and passed to confirmCallback, so
     * receivers see later changes.
     */
    private ArrayList<GroupInfoModel> selectedModels = new ArrayList<>();
    /**
     * This default is always overwritten by the constructor argument.
     */
    private boolean multiSelect = true;
    private ResultCallback<GroupInfoModel> addGroupCallback;
    private ExceptionCallback removeGroupCallback;
    private SelectedGroupBar searchBar;
    private WaRecycleView<GroupInfoModel> recycleView;
    private WaRecycleAdapter<GroupInfoModel, ?> adapter;
    /**
     * Holds the unfiltered list, which is shown again whenever the search text is empty. It is
     * filled once, by the load callback.
     */
    private ArrayList<GroupInfoModel> allModels;
    private int barHeight;
    private TextView confirmButton;
    private String groupTitle;
    /**
     * Holds the latest query typed. It is compared against each search response so that stale
     * results can be dropped.
     */
    private String currentSearchText;

    public GroupSelectLayout(final Context context, boolean multiSelect,
                             String groupTitle,
                             final ResultCallback<GroupInfoModel> addGroupCallback,
                             final ExceptionCallback removeGroupCallback,
                             final ValueResultCallback<List<GroupInfoModel>> confirmCallback) {
        super(context);

        this.multiSelect = multiSelect;
        this.groupTitle = groupTitle;
        this.addGroupCallback = addGroupCallback;
        this.removeGroupCallback = removeGroupCallback;


        barHeight = ViewUtils.dpToPx(48);

        int topRadius = ViewUtils.dpToPx(12);
        // RoundRectShape takes four x/y radius pairs, starting at the top-left corner and going
        // clockwise. Here the first two pairs round the top corners by 12dp and the bottom corners
        // stay square.
        RoundRectShape rr = new RoundRectShape(new float[]{
                topRadius, topRadius, topRadius, topRadius,
                0, 0, 0, 0
        }, null, null);
        ShapeDrawable shapeDrawable = new ShapeDrawable(rr);
        shapeDrawable.getPaint().setAntiAlias(true);
        shapeDrawable.getPaint().setStyle(Paint.Style.FILL);
        shapeDrawable.getPaint().setColor(0xffffffff);
        setBackground(shapeDrawable);

        allModels = new ArrayList<>();

        recycleView = new WaRecycleView<GroupInfoModel>(context) {
            @Override
            protected WaBaseRecycleItem<GroupInfoModel>
            getItemView(ViewGroup parent, int viewType) {
                // The row reports its own model after being toggled. If isTop is true it has just
                // become selected: it is appended to selectedModels and its avatar is added to the
                // bar. Otherwise it is removed from both.
                return new WaSelectGroupItem(context, GroupSelectLayout.this.multiSelect,
                        GroupSelectLayout.this,
                        new ValueResultCallback() {
                            @Override
                            public void onResult(Object item) {
                                GroupInfoModel itemModel = (GroupInfoModel) item;

                                if (itemModel.isTop) {
                                    selectedModels.add(itemModel);
                                    addGroupCallback.onResult(null, itemModel);
                                    searchBar.addModel(itemModel);
                                } else {
                                    selectedModels.remove(itemModel);
                                    removeGroupCallback.onResult(null);
                                    searchBar.removeModel(itemModel);
                                }
                            }
                        });
            }
        };

        recycleView.addItemDecoration(new GroupItemDecoration(getContext()));

        recycleView.showScrollBar();

        // Later methods use this cached adapter to replace or iterate the rows.
        adapter = recycleView.getAdapter();
        addView(recycleView);

        // Text from the bar is passed to searchModels. An avatar tap reaches deselectModel after
        // the bar has already removed that avatar itself.
        searchBar = new SelectedGroupBar(context, new ResultCallback<String>() {
            @Override
            public void onResult(Exception error, String result) {
                searchModels(result);
            }
        }, new ResultCallback<GroupInfoModel>() {
            @Override
            public void onResult(Exception error, GroupInfoModel result) {
                deselectModel(result);
            }
        });
        // This call makes the bar's top divider visible and gives the bar a white background.
        searchBar.setIsInPublish(true);
        addView(searchBar);

        confirmButton = new TextView(context);
        confirmButton.setText("确定");
        confirmButton.setTextColor(getResources().getColor(R.color.main_text_color));
        confirmButton.setTextSize(15);
        confirmButton.setGravity(Gravity.CENTER);
        confirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback receives selectedModels itself, not a copy.
                if(confirmCallback != null) {
                    confirmCallback.onResult(selectedModels);
                }
            }
        });
        addView(confirmButton);

        // startRefresh is paired with a refreshData call in both the success callback and the
        // failure callback.
        AppUiManager.getInstance().startRefresh();
        ClickGuard.reset();
        // 加载圈子列表
            FansGroupManager.getInstance().loadRecommendPosts(0,
                    new ResultCallback<ArrayList<GroupInfoModel>>() {
                        @Override
                        public void onResult(Exception error, ArrayList<GroupInfoModel> result) {
                            // 加入所有的选中圈子
                            for (int i = 0; i < result.size(); i++) {
                                // The first pass puts groups that are already selected at the
                                // front, flagged isTop. The second pass appends the rest, skipping
                                // ids already present. For example, result [A,B,C] with B selected
                                // gives [B,A,C], then [random,B,A,C] after the insert below.
                                GroupInfoModel model = result.get(i);
                                model.isOpen = true;
                                if (isSelected(model)) {
                                    model.isTop = true;
                                    if(!containsInAllModels(model)) {
                                        allModels.add(model);
                                    }
                                }
                            }
                            for (int i = 0; i < result.size(); i++) {
                                GroupInfoModel model = result.get(i);
                                if (!containsInAllModels(model)) {
                                    allModels.add(model);
                                }
                            }
                            // 添加随机投稿
                            GroupInfoModel randomModel = new GroupInfoModel();
                            // SelectedGroupBar.addModel recognises the id "random" and shows a
                            // fixed drawable instead of an avatar.
                            randomModel.groupId = "random";
                            randomModel.name = "随机投稿";
                            randomModel.isOpen = true;
                            allModels.add(0, randomModel);
                            // The adapter starts empty, so this adds the full list without
                            // clearing it first.
                            adapter.addAll(allModels);

                            AppUiManager.getInstance().refreshData();
                        }
                    }, new ResultCallback<ArrayList<GroupInfoModel>>() {
                        @Override
                        public void onResult(Exception error, ArrayList<GroupInfoModel> result) {
                            AppUiManager.getInstance().refreshData();
                            AppUiManager.getInstance().showWarningToast("加载失败");
                        }
                    });
    }

    /**
     * Deselects a group without touching the bar, because the bar's avatar click handler removes
     * its own view before calling back here.
     */
    public void deselectModel(GroupInfoModel groupModel) {
        selectedModels.remove(groupModel);
        groupModel.isTop = false;
        groupModel.resetCallback();
        if(removeGroupCallback != null) {
            removeGroupCallback.onResult(null);
        }
    }

    /**
     * removeGroupCallback fires once for the whole batch, not once per model.
     */
    public void clearSelection() {
        for (GroupInfoModel model : selectedModels) {
            model.isTop = false;
            model.resetCallback();
        }
        selectedModels.clear();
        if(removeGroupCallback != null) {
            removeGroupCallback.onResult(null);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        ClickGuard.onTouch(this);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Matching is by groupId rather than by object identity, so fresh instances from search
     * results are still recognised as selected.
     */
    private boolean isSelected(final GroupInfoModel groupModel) {
        for (GroupInfoModel selectedModel : selectedModels) {
            if (selectedModel.groupId.equals(groupModel.groupId)) {
                return true;
            }
        }
        return false;
    }

    private boolean containsInAllModels(final GroupInfoModel groupModel) {
        // A null argument counts as absent, and null entries in allModels are skipped.
        if (groupModel == null) {
            return false;
        }
        for (GroupInfoModel model : allModels) {
            if (model == null) {
                continue;
            }
            if (model.groupId.equals(groupModel.groupId)) {
                return true;
            }
        }
        return false;
    }

    public ArrayList<GroupInfoModel> getSelectedModels() {
        return selectedModels;
    }

    /**
     * The incoming elements are copied into the existing list, so later changes to the caller's
     * list do not affect it. The bar's avatars are rebuilt in the order of models.
     */
    public void setSelectedModels(List<GroupInfoModel> models) {
        selectedModels.clear();
        selectedModels.addAll(models);

        searchBar.clearModels();
        for (GroupInfoModel model : models) {
            searchBar.addModel(model);
        }

        // The isTop flag is re-synced on every row currently in the adapter, matching by groupId,
        // before the list is redrawn.
        for(GroupInfoModel model : adapter) {
            if(isSelected(model)) {
                model.isTop = true;
            } else {
                model.isTop = false;
            }
        }
        adapter.notifyDataSetChanged();
    }

    public void searchModels(String text) {
        currentSearchText = text;
        final String query = text;
        // Empty text restores the full local list straight away. Any other text starts an
        // asynchronous remote search.
        if (text.equals("")) {
            adapter.clear();
            adapter.addAll(allModels);
        } else {
            FansGroupManager.searchGroups(text, new ValueResultCallback<ArrayList<GroupInfoModel>>() {
                @Override
                public void onResult(ArrayList<GroupInfoModel> result) {
                    // A response is dropped if it is null or if the user has typed since the
                    // request was sent. For example, typing "ab" and then "abc": the late reply
                    // for "ab" is ignored.
                    if (result == null || !query.equals(currentSearchText)) {
                        return;
                    }
                    for (GroupInfoModel model : result) {
                        model.isOpen = true;
                        // Rows that are already selected are flagged so they show as selected in
                        // the results.
                        if(isSelected(model)) {
                            model.isTop = true;
                        }
                    }
                    adapter.clear();
                    adapter.addAll(result);
                }
            });
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // The confirm button is a fixed 64x48dp, and the bar takes the remaining width. At density
        // 3 on a 1080px-wide screen, the button is 192px and the bar is 888px.
        ViewUtils.measureExactly(confirmButton, ViewUtils.dpToPxRounded(64), ViewUtils.dpToPxRounded(48));
        ViewUtils.measureExactly(searchBar, width - confirmButton.getMeasuredWidth(), barHeight);

        // The list takes the full width and whatever height is left below the bar.
        ViewUtils.measureExactly(recycleView, width, height - searchBar.getMeasuredHeight());
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int nowY = 0;
        ViewUtils.layoutAt(searchBar, 0, nowY);
        // The confirm button's horizontal position is taken from the bar's right edge.
        ViewUtils.alignVertically(confirmButton, searchBar, searchBar.getRight());

        // The list starts directly beneath the bar, at barHeight.
        nowY += barHeight;
        ViewUtils.layoutAt(recycleView, 0, nowY);
    }
}
