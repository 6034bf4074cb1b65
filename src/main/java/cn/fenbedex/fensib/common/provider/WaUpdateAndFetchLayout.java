/*
 * A pull-to-refresh container for a WaRecycleView that drives a DataFetchManager and mirrors its
 * results in a load-more footer. Swipe gestures call refresh unless a RefreshInterceptor claims
 * them, and the footer's load-more action calls loadNextPage. Every manager callback is posted
 * through AppUiManager.postTask, where it stops the refresh spinner or updates the footer, then
 * forwards the event to the optional outer PageListener. retry repeats whichever kind of load the
 * manager last started.
 */
package cn.fenbedex.fensib.common.provider;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;

import cn.fenbedex.corelib.core.ActionCallback;
import cn.fenbedex.corelib.core.WaINoProGuard;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.common.TimedItem;
import cn.fenbedex.fensib.framework.yang.recycleview.LoadMoreController;
import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleView;
import cn.fenbedex.fensib.framework.yang.recycleview.LoadMoreFooter.OnLoadMoreListener;

import java.util.ArrayList;

public class WaUpdateAndFetchLayout<M extends TimedItem> extends SwipeRefreshLayout implements WaINoProGuard {

    private DataFetchManager<M> mDataProvider = new DataFetchManager<>();
    private LoadMoreController mFooterView;
    private PageListener<M> mProviderListener;
    private RefreshInterceptor mRefreshListener;

    public interface RefreshInterceptor {
        boolean intercept();
    }

    public WaUpdateAndFetchLayout(@NonNull Context context, WaRecycleView recycleView) {
        super(context);

        // The listener refers to mFooterView, created below; its bodies run later from posted
        // tasks, after the constructor has finished.
        mDataProvider.setListener(new PageListener<M>() {
            @Override
            public void onFirstPage(final boolean empty, final boolean err) {
                AppUiManager.getInstance().postTask(new ActionCallback() {
                    @Override
                    public void execute() {
                        setRefreshing(false);

                        // An empty or failed first page hides the footer; otherwise it shows
                        // loading until a next-page result says otherwise.
                        if (empty) {
                            mFooterView.hide();
                        } else {
                            mFooterView.showLoading();
                        }

                        if (mProviderListener != null) {
                            mProviderListener.onFirstPage(empty, err);
                        }
                    }
                });
            }

            @Override
            public void onUpdate(final ArrayList<M> data, final boolean hasMore) {
                AppUiManager.getInstance().postTask(new ActionCallback() {
                    @Override
                    public void execute() {
                        setRefreshing(false);

                        // An empty refresh result gets a status toast; a non-empty one is only
                        // passed on.
                        if (data.isEmpty())
                            AppUiManager.getInstance().showStatusToast("没有更新");

                        if (mProviderListener != null) {
                            mProviderListener.onUpdate(data, hasMore);
                        }

                    }
                });
            }

            @Override
            public void onUpdateErr() {
                AppUiManager.getInstance().postTask(new ActionCallback() {
                    @Override
                    public void execute() {
                        setRefreshing(false);
                        AppUiManager.getInstance().showWarningToast("更新失败，请稍后重试");
                    }
                });
            }

            @Override
            public void onNextPage(final ArrayList<M> data, final boolean hasMore) {
                AppUiManager.getInstance().postTask(new ActionCallback() {
                    @Override
                    public void execute() {
                        if (mProviderListener != null) {
                            mProviderListener.onNextPage(data, hasMore);
                        }
                        // The flag is true when the page held fewer than 10 items, so here it
                        // switches the footer to its no-more state.
                        if (hasMore) {
                            mFooterView.showNoMore();
                        }
                    }
                });
            }

            @Override
            public void onNextErr() {
                AppUiManager.getInstance().postTask(new ActionCallback() {
                    @Override
                    public void execute() {
                        // Puts the footer into its error state; the spinner is not touched because
                        // next-page loads do not use it.
                        mFooterView.showError();
                    }
                });
            }
        });

        mFooterView = new LoadMoreController(context);
        mFooterView.setActionInterface(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                mDataProvider.loadNextPage();
            }
        });
        mFooterView.hide();
        // The footer is attached hidden and stays so until the first page arrives.
        recycleView.setFooterView(mFooterView);

        addView(recycleView);

        setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A true from the interceptor skips the refresh entirely.
                if (mRefreshListener != null && mRefreshListener.intercept()) {
                    return;
                }
                mDataProvider.refresh();
            }
        });
    }

    /**
     * Must be called before any refresh or next-page request, since the manager has no active
     * provider until then.
     */
    public void setProviders(PagedListProvider<M> p, TimeDataProvider<M> tp) {
        mDataProvider.setProviders(p, tp);
    }

    public void setProviderListener(PageListener<M> providerListener) {
        mProviderListener = providerListener;
    }

    public void setRefreshListener(RefreshInterceptor listener) {
        mRefreshListener = listener;
    }

    public void update() {
        // Refreshes without consulting the RefreshInterceptor.
        mDataProvider.refresh();
    }

    public void nextPage() {
        mDataProvider.loadNextPage();
    }

    public void retry() {
        // After a failed next page the secondary provider is active, so retry asks for the next
        // page again rather than reloading the first.
        if (mDataProvider.isPrimaryActive()) {
            mDataProvider.refresh();
        } else {
            mDataProvider.loadNextPage();
        }
    }

}
