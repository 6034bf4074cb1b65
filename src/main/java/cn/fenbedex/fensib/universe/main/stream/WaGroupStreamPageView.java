/*
 * Page built on the container. It wraps a second list of its own in a refresh layout inside a
 * state layout, and feeds it from two paged providers. Both providers fetch through
 * RecommendStreamHelper.fetchRecommend, and neither fetches older pages, since each fetchOlder
 * returns false. The first update runs once, on attach or on the first pull, via refreshOnce.
 * After that, PageListener callbacks convert ChatItem batches with toStreamItems and insert them
 * into refreshListView. The time provider's own listener instead sends its data to the inherited
 * list through addItems.
 */
package cn.fenbedex.fensib.universe.main.stream;

import android.content.Context;
import android.view.View;

import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.card_feature.recommend.RecommendStreamHelper;
import cn.fenbedex.fensib.common.provider.DataProviders;
import cn.fenbedex.fensib.common.provider.PagedSource;
import cn.fenbedex.fensib.common.provider.PageListener;
import cn.fenbedex.fensib.common.provider.PagedListProvider;
import cn.fenbedex.fensib.common.provider.TimeDataProvider;
import cn.fenbedex.fensib.common.provider.WaUpdateAndFetchLayout;
import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleAdapter;

import java.util.ArrayList;

import unnamed.OnSingleClickListener;
import unnamed.ChatItem;
import unnamed.ThemeColors;
import unnamed.ViewUtils;
import unnamed.StateLayout;

public class WaGroupStreamPageView extends WaGroupStreamContainer implements PageListener<ChatItem> {

    private WaGroupStreamListView refreshListView;
    private WaUpdateAndFetchLayout<ChatItem> refreshLayout;
    private StateLayout stateLayout;
    /**
     * Set when the first update starts and never reset, so refreshOnce triggers at most one update
     * per instance.
     */
    private boolean loaded = false;
    /**
     * Holds the id of the first item of the most recent non-empty update batch.
     */
    private long lastId;

    public WaGroupStreamPageView(Context context) {
        super(context);
        setBackgroundColor(ThemeColors.getBackgroundColor());
        final PagedListProvider recommendProvider = new PagedListProvider();
        recommendProvider.setFetcher(new PagedSource<ChatItem>() {
            @Override
            public boolean isDescending() {
                return false;
            }

            @Override
            public void fetchNewer(long refId, ValueResultCallback<ArrayList<ChatItem>> callback) {
                // The paged provider passes the reference id unchanged, with the flag true.
                RecommendStreamHelper.fetchRecommend(refId, true, callback);
            }

            @Override
            public boolean fetchOlder(long refId, ValueResultCallback<ArrayList<ChatItem>> callback) {
                return false;
            }
        });
        final TimeDataProvider<ChatItem> timeDataProvider = new TimeDataProvider<>();
        timeDataProvider.setFetcher(new PagedSource<ChatItem>() {
            @Override
            public boolean isDescending() {
                return false;
            }

            @Override
            public void fetchNewer(long refId, ValueResultCallback<ArrayList<ChatItem>> callback) {
                // The time provider asks with refId - 1 and the flag false; starting from
                // Long.MAX_VALUE below, its first request uses Long.MAX_VALUE - 1.
                RecommendStreamHelper.fetchRecommend(refId - 1, false, callback);
            }

            @Override
            public boolean fetchOlder(long refId, ValueResultCallback<ArrayList<ChatItem>> callback) {
                return false;
            }

        });
        // Starts the time provider at the largest possible reference value.
        timeDataProvider.resetToTime(Long.MAX_VALUE);
        timeDataProvider.addListener(new DataProviders.DataListener() {
            @Override
            public void onLoadStart() {

            }

            @Override
            public void onResult(boolean isPre, boolean success) {

            }

            @Override
            public void onData(ArrayList data) {
                // A null batch is ignored; an empty one still goes through conversion and
                // addItems.
                if (data == null) {
                    return;
                }
                ArrayList<GroupStreamItem> items = RecommendStreamHelper.toStreamItems(data);
                // These rows go to the inherited container's list, not to refreshListView.
                addItems(items);
            }
        });
        refreshListView = new WaGroupStreamListView(getContext());
        refreshListView.setBackgroundColor(ViewUtils.getColorCompat(R.color.white));
        refreshLayout = new WaUpdateAndFetchLayout<>(context, refreshListView);
        refreshLayout.setRefreshListener(new WaUpdateAndFetchLayout.RefreshInterceptor() {
            @Override
            public boolean intercept() {
                // refreshOnce returns true only on the first call, which starts the update; every
                // later pull gets false.
                return refreshOnce();
            }
        });
        refreshLayout.setProviderListener(this);
        stateLayout = new StateLayout(context);
        stateLayout.setContent(refreshLayout);
        stateLayout.setOnRetryListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The loading state is shown before the refresh layout is asked to retry.
                stateLayout.showLoading();
                refreshLayout.retry();
            }
        });
        addView(stateLayout);
        refreshLayout.setProviders(recommendProvider, timeDataProvider);
    }

    private boolean refreshOnce() {
        // The update is started first, then the loading state is shown, then the flag blocks
        // further calls from attach or pull.
        if (!loaded) {
            refreshLayout.update();
            stateLayout.showLoading();
            loaded = true;
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-attaching calls this again, but after the first time the flag makes it do nothing.
        refreshOnce();
    }

    @Override
    public void onFirstPage(boolean hasContent, boolean empty) {
        // An empty first page shows the error state and skips the content handling below.
        if (empty) {
            stateLayout.showError();
            return;
        }
        stateLayout.showContent(hasContent);
        // Without content, the list is scrolled back to the top.
        if (!hasContent) {
            refreshListView.scrollToPosition(0);
        }
    }

    @Override
    public void onNextPage(ArrayList<ChatItem> items, boolean hasMore) {
        // Null or empty pages change nothing; otherwise the converted rows are appended to
        // refreshListView.
        if (items == null || items.isEmpty()) {
            return;
        }
        WaRecycleAdapter adapter = refreshListView.getAdapter();
        adapter.addAll(RecommendStreamHelper.toStreamItems(items));
    }

    @Override
    public void onNextErr() {

    }

    @Override
    public void onUpdate(ArrayList<ChatItem> items, boolean hasMore) {
        // Unlike onNextPage, items must not be null here, since only emptiness is checked.
        if (items.isEmpty()) {
            return;
        }
        WaRecycleAdapter adapter = refreshListView.getAdapter();
        // When hasMore is set, the list is cleared first and the batch replaces the rows;
        // otherwise the batch is put in front of the existing rows.
        if (hasMore) {
            adapter.clear();
        }
        lastId = items.get(0).id;
        ArrayList<GroupStreamItem> streamItems = RecommendStreamHelper.toStreamItems(items);
        // The batch is inserted at position 0 and the list scrolls there, so the newest rows show
        // at the top.
        adapter.addAll(0, streamItems);
        refreshListView.smoothScrollToPosition(0);
    }

    @Override
    public void onUpdateErr() {

    }
}
