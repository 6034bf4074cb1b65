/*
 * Wraps a recycler view in a StateLayout and a load-more footer, driving both from one data
 * source. Retry on the error screen and reaching the footer both call provider.load(), and the
 * anonymous LoadingContainerHelper turns load callbacks into loading, empty, error or content
 * states.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;

import cn.fenbedex.fensib.common.provider.DataProviders;
import cn.fenbedex.fensib.framework.yang.recycleview.LoadMoreController;
import cn.fenbedex.fensib.framework.yang.recycleview.LoadMoreFooter;
import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleView;

public class LoadingContainer extends FrameLayout {

    private StateLayout stateLayout;
    private LoadMoreController footerView;

    private WaRecycleView recyclerView;
    private DataProviders.DataSource provider;
    private LoadingContainerHelper loadingHelper;

    public LoadingContainer(@NonNull Context context) {
        super(context);

        stateLayout = new StateLayout(context);
        stateLayout.setOnRetryListener(new ViewClickListener() {
            @Override
            public void onViewClick(View v) {
                if (provider == null) {
                    return;
                }
                provider.load();
            }
        });
        addView(stateLayout);

        footerView = new LoadMoreController(context);
        footerView.setActionInterface(new LoadMoreFooter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (provider == null) {
                    return;
                }
                provider.load();
            }
        });

        // The list counts as empty until attach supplies a recycler view, so early callbacks show
        // the full-page states.
        loadingHelper = new LoadingContainerHelper(footerView, stateLayout) {
            @Override
            public boolean isListEmpty() {
                if (recyclerView == null) {
                    return true;
                } else {
                    return recyclerView.getAdapter().isEmpty();
                }
            }
        };


    }

    /**
     * The footer starts in its loading state, and the helper gets the view before setProvider runs
     * so the first load's callbacks can check the adapter.
     */
    public void attach(WaRecycleView view, DataProviders.DataSource dataSource) {

        this.recyclerView = view;
        stateLayout.setContent(this.recyclerView);
        this.recyclerView.setFooterView(footerView);
        footerView.showFooterLoading();

        loadingHelper.setRecyclerView(view);

        setProvider(dataSource);
    }

    public LoadingContainerHelper getLoadingContainerHelper() {
        return loadingHelper;
    }

    /**
     * The helper subscribes before load() is called, so it hears the load's start. A null source
     * is stored but leaves the helper on its previous provider and starts no load.
     */
    public void setProvider(DataProviders.DataSource dataSource) {
        this.provider = dataSource;
        if (provider == null) {
            return;
        }
        loadingHelper.setProvider(dataSource);
        provider.load();
    }

    public void setLayoutConfig(LayoutConfig config) {
        stateLayout.setConfig(config);
    }
}
