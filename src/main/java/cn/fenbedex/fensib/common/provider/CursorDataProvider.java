/*
 * Loads a list page by page with a string cursor: each load asks the CursorFetcher for items after
 * the current cursor, then takes the next cursor from the last item returned. canLoad keeps one
 * request in flight, requestTime lets only the newest request's answer through, and an empty page
 * sets exhausted, which stops further loads. Listeners get every page through onData, plus an
 * onResult summary until the first non-null page arrives.
 */
package cn.fenbedex.fensib.common.provider;

import cn.fenbedex.corelib.core.ValueResultCallback;

import java.util.ArrayList;

public class CursorDataProvider<M> {

    protected ArrayList<DataProviders.DataListener<M>> listeners = new ArrayList();

    protected CursorFetcher<M> fetcher;

    protected String cursor;

    private long requestTime;

    // 正在请求，请勿重复调用
    protected boolean canLoad = true;

    // 全部加载完
    protected boolean exhausted = false;

    protected boolean reloading = false;

    protected boolean pendingFirstNotify = true;

    public void load() {
        if (!canLoad) {
            return;
        }

        // Once an empty page has been seen, loads are refused unless reloading is true.
        if (exhausted && !reloading) {
            return;
        }

        canLoad = false;


        if (cursor == null) {
            cursor = createInitialCursor();
        }

        final long now = System.currentTimeMillis();
        fetch(now);
    }

    private void fetch(final long time) {
        requestTime = time;

        if (fetcher == null) {
            // Without a fetcher the lock is released and no listener hears anything.
            canLoad = true;
            return;
        }
        fetcher.fetch(cursor, new ValueResultCallback<ArrayList<M>>() {
            @Override
            public void onComplete(ArrayList<M> data) {
                // 只处理最近一次请求的返回
                if (requestTime != time) {
                    return;
                }

                if (data == null) {
                    canLoad = true;
                    dispatch(null);
                    return;
                }

                updateCursor(data);

                // canLoad reopens before dispatch, so a listener may call load from onData and
                // start the next page at once.
                canLoad = true;

                dispatch(data);

                // exhausted is set after dispatch, so listeners see the empty page before later
                // loads are blocked.
                if (data.isEmpty()) {
                    exhausted = true;
                }
            }
        });
    }


    private void updateCursor(ArrayList<M> data) {
        if (data != null && !data.isEmpty()) {
            cursor = fetcher.getCursor(data.get(data.size() - 1));
        }
    }

    private void dispatch(ArrayList<M> data) {
        notifyListeners(data);
    }

    private void notifyListeners(ArrayList<M> data) {
        for (DataProviders.DataListener<M> listener : listeners) {
            if (listener == null) {
                continue;
            }

            listener.onData(data);

            if (pendingFirstNotify) {
                // A null page is reported as empty and failed, an empty list as empty only; since
                // only a non-null page clears the flag, a failed first load followed by a success
                // reports onResult twice.
                listener.onResult(data == null || data.isEmpty(), data == null);
            }
        }

        if (data != null) {
            pendingFirstNotify = false;
        }
    }

    public void addListener(DataProviders.DataListener<M> listener) {
        if (listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
    }

    public void setFetcher(CursorFetcher<M> fetcher) {
        this.fetcher = fetcher;
    }

    public void reset() {
        // cursor becomes non-null here, so the next load does not call createInitialCursor again;
        // requestTime is left as it was.
        cursor = "";
        canLoad = true;
        exhausted = false;
        pendingFirstNotify = true;
    }

    protected String createInitialCursor() {
        return "";
    }
}
