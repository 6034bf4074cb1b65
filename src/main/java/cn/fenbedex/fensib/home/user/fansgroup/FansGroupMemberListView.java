/*
 * Full-screen list of fans groups: a title bar above a state layout that switches between loading,
 * error and content. Attaching to a window shows the loading state and asks the provider to load.
 * The provider answers through the data-listener callbacks: onData appends each page to the
 * adapter on a posted task, or signals the load-more controller for a null or empty page, and
 * onResult switches the state layout. The state layout fills everything below the title bar.
 */
package cn.fenbedex.fensib.home.user.fansgroup;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.fenbedex.corelib.core.ActionCallback;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.common.base_model.GroupInfoModel;
import cn.fenbedex.fensib.common.provider.DataProviders;
import cn.fenbedex.fensib.framework.yang.recycleview.LoadMoreController;
import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleAdapter;
import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleView;
import cn.fenbedex.fensib.widget.TitleBar;

import java.util.ArrayList;

import unnamed.StateLayout;
import unnamed.ViewUtils;

public class FansGroupMemberListView extends FrameLayout implements DataProviders.DataListener {
    private TitleBar titleBar;
    private StateLayout loadingView;

    private WaRecycleView<GroupInfoModel> recyclerView;
    private WaRecycleAdapter adapter;

    private FansGroupProvider presenter;
    private LoadMoreController itemDecoration;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Each attach shows the loading state and calls load again, so re-attaching starts a new
        // request.
        loadingView.showLoading();
        presenter.load();
    }

    @Override
    public void onLoadStart() {

    }

    @Override
    public void onResult(boolean success, boolean hasMore) {
        if (hasMore) {
            loadingView.showError();
            return;
        }
        loadingView.showContent(success);
    }

    @Override
    public void onData(final ArrayList data) {
        // A null page reports a load error and an empty page reports no more data; neither of them
        // touches the adapter.
        if (data == null) {
            itemDecoration.onLoadError();
            return;
        }
        if (data.isEmpty()) {
            itemDecoration.onNoMoreData();
            return;
        }

        // Read before the posted task runs, so it records whether the adapter was empty when this
        // page arrived. Only that first page then scrolls the list to the top.
        final boolean changeToContent = adapter.isEmpty();

        // The adapter is changed inside a task posted through AppUiManager rather than directly in
        // this callback.
        AppUiManager.getInstance().postTask(new ActionCallback() {
            @Override
            public void run() {
                adapter.addAll(data);

                if (changeToContent) {
                    recyclerView.scrollToPosition(0);
                }
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // The view's own size comes straight from the spec; the children are then sized to fit
        // inside it.
        setMeasuredDimension(width, height);

        ViewUtils.measureExactly(titleBar, width, 0);
        ViewUtils.measureExactly(loadingView, width, height - titleBar.getMeasuredHeight());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        ViewUtils.layoutAt(titleBar, 0, 0);
        ViewUtils.layoutAt(loadingView, 0, titleBar.getMeasuredHeight());
    }

    protected FansGroupMemberListView() {
        super(null);
    }

    /**
     * Every row, whatever its viewType, is a WaSelfFansGroupViewItem built with itemContext
     * rather than the parent's context.
     */
    static class GroupListRecycleView extends WaRecycleView<GroupInfoModel> {

        final Context itemContext;

        @Override
        protected WaBaseRecycleItem<GroupInfoModel> getItemView(ViewGroup parent, int viewType) {
            return new WaSelfFansGroupViewItem(itemContext);
        }

        GroupListRecycleView(FansGroupMemberListView listView, Context context, Context itemContext) {
            super(context);
            this.listView = listView;
            this.itemContext = itemContext;
        }

        final FansGroupMemberListView listView;
    }
}
