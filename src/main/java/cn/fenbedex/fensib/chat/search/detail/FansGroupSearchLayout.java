/*
 * A fan-group result screen with a TitleBar header on top and the result list filling the height
 * below it. As a DataListener, onData appends each batch to the adapter and scrolls to the top
 * when the batch went into an empty adapter. It marks the end of paging when a batch has fewer
 * than 20 groups. A null batch is reported as a load failure, and onResult and onLoadStart do
 * nothing.
 */
package cn.fenbedex.fensib.chat.search.detail;

import android.widget.FrameLayout;

import cn.fenbedex.corelib.core.ActionCallback;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.common.base_model.GroupInfoModel;
import cn.fenbedex.fensib.common.provider.DataProviders;
import cn.fenbedex.fensib.framework.yang.recycleview.LoadMoreController;
import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleAdapter;
import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleView;
import cn.fenbedex.fensib.widget.TitleBar;

import java.util.ArrayList;

import unnamed.ViewUtils;

public class FansGroupSearchLayout extends FrameLayout implements DataProviders.DataListener<GroupInfoModel> {

    private TitleBar header;
    private WaRecycleView<GroupInfoModel> resultList;
    private LoadMoreController loadMoreHelper;
    private WaRecycleAdapter adapter;

    @Override
    public void onData(ArrayList<GroupInfoModel> resultList) {
        // Null signals a failed load rather than an empty result.
        if (resultList == null) {
            loadMoreHelper.onLoadFailed();
            return;
        }

        // Taken before addAll, so the scroll happens only for the first batch after the adapter
        // was empty.
        boolean instant = adapter.isEmpty();
        adapter.addAll(resultList);

        if (instant) {
            AppUiManager.getInstance().postTask(new ActionCallback() {
                @Override
                public void execute() {
                    // The parameter resultList hides the field, so the qualified this is needed to
                    // reach the list view.
                    FansGroupSearchLayout.this.resultList.scrollToPosition(0);
                }
            });
        }

        // Twenty counts as a full page: a batch of 19 stops further loading, while 20 leaves
        // load-more active.
        if (resultList.size() < 20) {
            loadMoreHelper.onNoMoreData();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int selfWidth = MeasureSpec.getSize(widthMeasureSpec);
        int selfHeight = MeasureSpec.getSize(heightMeasureSpec);

        ViewUtils.measureView(header, selfWidth, 0);
        // The list height is the screen height minus the header's measured height.
        ViewUtils.measureView(resultList, selfWidth, selfHeight-header.getMeasuredHeight());

        setMeasuredDimension(selfWidth, selfHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        ViewUtils.layoutAt(header, 0, 0);
        // The header is laid out first so that getBottom gives this pass's position for the top of
        // the list.
        ViewUtils.layoutAt(resultList, 0, header.getBottom());
    }

    @Override
    public void onResult(boolean hasData, boolean hasError) {

    }

    @Override
    public void onLoadStart() {

    }

    protected FansGroupSearchLayout() {
        super(null);
    }
}
