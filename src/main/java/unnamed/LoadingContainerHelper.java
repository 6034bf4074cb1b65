/*
 * Maps a data source's load callbacks onto a full-page StateLayout and a list footer. Each
 * callback checks isListEmpty: with nothing listed the page-level loading, error or empty state
 * shows, otherwise the page shows content and the footer carries the state. The first batch of
 * data scrolls the list to the top.
 */
package unnamed;

import cn.fenbedex.fensib.common.provider.DataProviders;
import cn.fenbedex.fensib.framework.yang.recycleview.LoadMoreController;
import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleView;

import java.util.ArrayList;

public abstract class LoadingContainerHelper implements DataProviders.DataListener {

    private LoadMoreController listLayout;
    private StateLayout loadingView;
    private DataProviders.DataSource provider;
    private WaRecycleView recyclerView;
    /**
     * True until data arrives; recomputed when the provider changes.
     */
    private boolean firstLoad = true;

    public LoadingContainerHelper(LoadMoreController listLayout, StateLayout loadingView) {
        this.listLayout = listLayout;
        this.loadingView = loadingView;
    }

    /**
     * On a provider swap, firstLoad becomes true only if the list is empty or has no view, so a
     * refill scrolls to the top but existing rows stay put. The old provider stops notifying this
     * helper.
     */
    public void setProvider(DataProviders.DataSource dataSource) {
        if (provider != null) {
            firstLoad = true;
            if (recyclerView != null) {
                firstLoad = recyclerView.getAdapter().isEmpty();
            }
            provider.removeListener(this);
        }
        provider = dataSource;
        provider.addListener(this);
    }

    public void setRecyclerView(WaRecycleView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void onLoadStart() {
        if (isListEmpty()) {
            loadingView.showLoading();
            listLayout.showFooterLoading();
        } else {
            loadingView.showContent(false);
            listLayout.show();
        }
    }

    @Override
    public void onData(ArrayList items) {
        // A null list means the load failed; an empty one means no more data.
        if (items == null) {
            if (isListEmpty()) {
                loadingView.showError();
                listLayout.showFooterLoading();
            } else {
                loadingView.showContent(false);
                listLayout.showError();
            }
            return;
        }
        if (items.isEmpty()) {
            if (isListEmpty()) {
                loadingView.showContent(true);
                listLayout.showFooterLoading();
            } else {
                loadingView.showContent(false);
                listLayout.showNoMore();
            }
            return;
        }
        loadingView.showContent(false);
        listLayout.show();
        if (firstLoad) {
            if (recyclerView != null) {
                recyclerView.scrollToPosition(0);
            }
            firstLoad = false;
        }
    }


    @Override
    public void onResult(boolean ending, boolean empty) {

    }

    public abstract boolean isListEmpty();
}
