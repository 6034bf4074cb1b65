/*
 * A user search screen in which a search bar or a title bar sits on top, chosen by useTopLoading,
 * and the result list fills the remaining height. Both bars are added as children, but only the
 * chosen one is measured and laid out. setText clears the adapter and asks UserSearchProvider to
 * search. Batches arrive through onData, the DataListener callback, which appends them, scrolls to
 * the top after the first batch and marks the end when a page is short.
 */
package cn.fenbedex.fensib.chat.search;

import android.content.Context;
import android.widget.FrameLayout;

import cn.fenbedex.corelib.core.ActionCallback;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.chat.list.WaUserInfoModel;
import cn.fenbedex.fensib.common.provider.DataProviders;
import cn.fenbedex.fensib.framework.yang.recycleview.LoadMoreController;
import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleAdapter;
import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleView;
import cn.fenbedex.fensib.widget.TitleBar;

import java.util.ArrayList;

import unnamed.ViewUtils;

public class UserSearchLayout extends FrameLayout implements DataProviders.DataListener<WaUserInfoModel> {

    private SearchBarView searchBox;
    private LoadMoreController loadMoreHelper;
    /**
     * Its default, false, puts the search bar on top; true puts the title bar there instead.
     */
    private boolean useTopLoading;
    private TitleBar loadingView;

    private WaRecycleView<WaUserInfoModel> resultList;
    private WaRecycleAdapter adapter;

    private UserSearchProvider userProvider;

    /**
     * Updates the box and starts a fresh search with the same value. onData only appends, so the
     * old results are cleared first.
     */
    public void setText(String value) {
        searchBox.setText(value);

        adapter.clear();
        userProvider.search(value);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int selfWidth = MeasureSpec.getSize(widthMeasureSpec);
        int selfHeight = MeasureSpec.getSize(heightMeasureSpec);

        int top = 0;
        if (useTopLoading) {
            loadingView.measure(widthMeasureSpec, 0);
            top += loadingView.getMeasuredHeight();
        } else {
            searchBox.measure(widthMeasureSpec, 0);
            top += searchBox.getMeasuredHeight();
        }

        // The list gets the height left below whichever bar was measured.
        ViewUtils.measureView(resultList, selfWidth, selfHeight-top);

        setMeasuredDimension(selfWidth, selfHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int top = 0;

        if (useTopLoading) {
            ViewUtils.layoutAt(loadingView, 0, top);
            top += loadingView.getMeasuredHeight();
        } else {
            ViewUtils.layoutAt(searchBox, 0, top);
            top += searchBox.getMeasuredHeight();
        }

        ViewUtils.layoutAt(resultList, 0, top);
    }

    @Override
    public void onData(ArrayList<WaUserInfoModel> resultList) {
        // A null batch stands for a failed load and is reported to the load-more controller.
        if (resultList == null) {
            loadMoreHelper.onLoadFailed();
            return;
        }

        // Emptiness is checked before adding, so only a batch added to an empty adapter triggers
        // the scroll to the top.
        boolean instant = adapter.isEmpty();
        adapter.addAll(resultList);

        if (instant) {
            AppUiManager.getInstance().postTask(new ActionCallback() {
                @Override
                public void execute() {
                    // The parameter resultList hides the field, hence the qualified this to reach
                    // the list view.
                    UserSearchLayout.this.resultList.scrollToPosition(0);
                }
            });
        }

        // Ten is treated as a full page: 7 results end paging, while exactly 10 keep load-more
        // enabled.
        if (resultList.size() < 10) {
            loadMoreHelper.onNoMoreData();
        }
    }

    @Override
    public void onResult(boolean hasData, boolean hasError) {

    }

    @Override
    public void onLoadStart() {

    }

    protected UserSearchLayout(Context context) {
        super(context);

        searchBox = new SearchBarView(context);
        addView(searchBox);

        loadingView = new TitleBar(context);
        addView(loadingView);

        resultList = new UserResultList(this, context);
        addView(resultList);
        // The adapter is taken from the list so that onData and setText work on the same data.
        adapter = resultList.getAdapter();

        userProvider = new UserSearchProvider();
    }
}
