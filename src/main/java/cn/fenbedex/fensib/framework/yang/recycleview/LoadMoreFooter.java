package cn.fenbedex.fensib.framework.yang.recycleview;

/**
 * What a list footer (LoadMoreController) tells the list when the next page should load.
 */
public final class LoadMoreFooter {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private LoadMoreFooter() {
    }
}
