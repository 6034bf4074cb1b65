/*
 * Pages through a PagedSource by numeric offset: each load calls fetchNewer at the current offset,
 * then advances the offset by the number of items received. It keeps one request in flight via
 * canLoad, drops stale answers by comparing requestTime, and stops after an empty page via
 * exhausted. Listeners also hear onLoadStart before each request is sent.
 */
package cn.fenbedex.fensib.common.provider;

import cn.fenbedex.corelib.core.ValueResultCallback;

import java.util.ArrayList;

public class OffsetDataProvider<M> implements DataProviders.DataSource<M> {
    protected ArrayList<DataProviders.DataListener<M>> listeners = new ArrayList<>();
    protected PagedSource<M> fetcher;
    private long requestTime;

    // 正在请求，请勿重复调用
    protected boolean canLoad = true;

    // 全部加载完
    protected boolean exhausted = false;

    protected boolean reloading = false;

    protected boolean pendingFirstNotify = true;

    /**
     * -1 means not yet started; the first load replaces it with initialOffset.
     */
    protected long offset = -1;

    @Override
    public void load() {
        if (!canLoad) {
            return;
        }

        if (exhausted && !reloading) {
            return;
        }

        canLoad = false;


        if (offset == -1) {
            offset = initialOffset();
        }

        final long now = System.currentTimeMillis();
        fetch(now);
    }

    private void fetch(final long time) {
        requestTime = time;

        if (fetcher == null) {
            canLoad = true;
            return;
        }

        // onLoadStart fires only when a request is really sent, not when the fetcher is missing.
        notifyBeforeLoad();

        fetcher.fetchNewer(offset, new ValueResultCallback<ArrayList<M>>() {
            @Override
            public void onComplete(ArrayList<M> data) {
                // 只处理最近一次请求的返回
                if (requestTime != time) {
                    return;
                }

                if (data == null) {
                    dispatch(null);
                    canLoad = true;
                    return;
                }

                updateOffset(data);

                // dispatch runs while canLoad is still false, so a load call made from inside
                // onData is ignored; the next page must be triggered afterwards.
                dispatch(data);

                canLoad = true;

                if (data.isEmpty()) {
                    exhausted = true;
                }
            }
        });
    }

    private void notifyBeforeLoad() {
        for (DataProviders.DataListener<M> listener : listeners) {
            if (listener != null) {
                listener.onLoadStart();
            }
        }
    }

    private void updateOffset(ArrayList<M> data) {
        // An offset of 0 and a 20-item page give offset 20 for the next request; an empty page
        // leaves it unchanged.
        this.offset += data.size();
    }

    private void dispatch(ArrayList<M> data) {
        notifyListeners(data);
    }

    protected long initialOffset() {
        return 0;
    }

    private void notifyListeners(ArrayList<M> data) {
        for (DataProviders.DataListener<M> listener : listeners) {
            if (listener == null) {
                continue;
            }

            listener.onData(data);

            if (pendingFirstNotify) {
                listener.onResult(data == null || data.isEmpty(), data == null);
            }
        }

        if (data != null) {
            pendingFirstNotify = false;
        }
    }

    @Override
    public void addListener(DataProviders.DataListener<M> listener) {
        if (listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
    }

    @Override
    public void removeListener(DataProviders.DataListener<M> listener) {
        listeners.remove(listener);
    }

    public void setFetcher(PagedSource<M> fetcher) {
        this.fetcher = fetcher;
    }

    @Override
    public void reset() {
        // reset goes straight to 0 rather than -1, so initialOffset is not consulted again;
        // requestTime is not changed, so an answer already in flight is still accepted.
        offset = 0;
        canLoad = true;
        exhausted = false;
        pendingFirstNotify = true;
    }
}
