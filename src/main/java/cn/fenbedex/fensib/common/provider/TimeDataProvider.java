/*
 * Pages through a PagedSource by time: cursorTime, a sort value of items already seen, is passed
 * to fetchNewer, and each page moves it to the largest or smallest sort value depending on the
 * source's isDescending. If fetchNewer answers null, the provider falls back to fetchOlder at the
 * same time before reporting failure. Pages are sorted from largest to smallest sort value, unless
 * noSort is set, before listeners get them. resetToTime, reset and clearListeners all change
 * requestTime, which discards an answer from an earlier request.
 */
package cn.fenbedex.fensib.common.provider;

import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.fensib.common.TimedItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class TimeDataProvider<M extends TimedItem> implements DataProviders.DataSource<M> {

    protected ArrayList<DataProviders.DataListener> listeners = new ArrayList<>();

    protected PagedSource<M> fetcher;

    /**
     * Long.MIN_VALUE marks no position yet; load replaces it with initialCursorTime, the current
     * clock.
     */
    protected long cursorTime = Long.MIN_VALUE;

    private long requestTime;

    protected boolean noSort;

    // 正在请求，请勿重复调用
    protected boolean canLoad = true;

    // 全部加载完
    protected boolean exhausted = false;

    protected boolean reloading = false;

    protected boolean firstNotify = true;

    @Override
    public void load() {
        if (!canLoad) {
            return;
        }

        if (exhausted && !reloading) {
            return;
        }

        canLoad = false;

        // if the cursorTime is not NULL, it has been loaded

        if (cursorTime == Long.MIN_VALUE) {
            cursorTime = initialCursorTime();
        }

        final long now = System.currentTimeMillis();
        fetch(now);
    }

    public boolean isReadyToLoad() {
        // False from load until the answer arrives, so callers use it to avoid starting a second
        // request.
        return canLoad;
    }

    public void markExhausted(boolean exhausted) {
        // Sets exhausted to the argument passed.
        this.exhausted = exhausted;
    }

    public boolean isExhausted() {
        return exhausted;
    }

    public void resetToTime(long time) {
        cursorTime = time;
        // Moving requestTime discards any answer still pending for the old position, and canLoad
        // reopens so the next load goes out at once; exhausted is left as it was.
        requestTime = System.currentTimeMillis();
        canLoad = true;
    }

    protected long initialCursorTime() {
        return System.currentTimeMillis();
    }

    private void fetch(final long time) {
        requestTime = time;

        if (fetcher == null) {
            canLoad = true;
            return;
        }

        notifyBeforeLoad();

        fetcher.fetchNewer(cursorTime, new ValueResultCallback<ArrayList<M>>() {
            @Override
            public void onComplete(final ArrayList<M> data) {
                // 只处理最近一次请求的返回
                if (requestTime != time) {
                    return;
                }

                if (data == null) {
                    // Fallback path: its callback neither checks requestTime nor moves cursorTime
                    // nor sets exhausted; it only reopens loading and dispatches what it got.
                    boolean fetchOlder = fetcher.fetchOlder(cursorTime, new ValueResultCallback<ArrayList<M>>() {
                        @Override
                        public void onComplete(ArrayList<M> data) {
                            canLoad = true;
                            if (data == null) {
                                dispatch(null);
                                return;
                            }

                            dispatch((ArrayList) data);
                        }
                    });

                    // false means the source will not call back, so failure is reported here
                    // instead.
                    if (!fetchOlder) {
                        canLoad = true;
                        dispatch(null);
                    }

                    return;
                }

                // Runs before dispatch because it also sorts the list in place.
                updateCursor((ArrayList) data);

                canLoad = true;

                dispatch((ArrayList) data);

                if (data.isEmpty()) {
                    exhausted = true;
                }
            }
        });
    }

    private void dispatch(ArrayList<TimedItem> data) {
        notifyListeners(data);
    }

    private void notifyBeforeLoad() {
        for (DataProviders.DataListener listener : listeners) {
            if (listener != null) {
                listener.onLoadStart();
            }
        }
    }

    private void notifyListeners(ArrayList<TimedItem> data) {
        for (DataProviders.DataListener listener : listeners) {
            if (listener == null) {
                continue;
            }

            listener.onData(data);

            if (firstNotify) {
                listener.onResult(data == null || data.isEmpty(), data == null);
            }
        }

        if (data != null) {
            firstNotify = false;
        }
    }

    @Override
    public void addListener(DataProviders.DataListener listener) {
        if (listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
    }

    @Override
    public void removeListener(DataProviders.DataListener listener) {
        listeners.remove(listener);
    }

    public void setFetcher(PagedSource fetcher) {
        this.fetcher = fetcher;
    }

    @Override
    public void reset() {
        cursorTime = Long.MIN_VALUE;
        canLoad = true;
        exhausted = false;
        firstNotify = true;
        // -1 never matches a captured clock value, so a pending answer is dropped.
        requestTime = -1;
    }

    public void clearListeners() {
        listeners.clear();
        // Moving requestTime discards any answer still pending.
        requestTime = System.currentTimeMillis();
    }

    public boolean isSortDescending() {
        // Needs a fetcher; updateCursor only runs after fetch has confirmed one exists.
        return fetcher.isDescending();
    }


    protected void updateCursor(ArrayList<TimedItem> data) {
        if (data == null) {
            return;
        }

        if (data.size() == 0) {
            return;
        }

        if (data.size() == 1) {
            updateCursorTime(data.get(0).getSortValue());
        }

        // 计算游标
        long time = data.get(0).getSortValue();
        // Takes the largest sort value for a descending source and the smallest for an ascending
        // one, e.g. values 120 and 90 give 120 when descending and 90 when ascending.
        for (int i = 0; i < data.size(); i++) {
            TimedItem item = data.get(i);
            if (isSortDescending()) {
                time = Math.max(time, item.getSortValue());
            } else {
                time = Math.min(time, item.getSortValue());
            }
        }

        updateCursorTime(time);

        if(noSort) {
            return;
        }

        // 按排序值从大到小排序
        Collections.sort(data, new Comparator() {
            @Override
            public int compare(Object o, Object o1) {
                TimedItem a1 = (TimedItem) o;
                TimedItem a2 = (TimedItem) o1;
                if (a1.getSortValue() == a2.getSortValue()) {
                    return 0;
                }
                // Returns -1 when a1 is larger, so larger sort values come first whatever the
                // source's order.
                return a1.getSortValue() - a2.getSortValue() < 0 ? 1 : -1;
            }
        });
    }

    private void updateCursorTime(long time){
        // A first value is adopted as is; after that the cursor only moves one way, e.g.
        // descending with cursorTime 100 and time 120 gives 120, while time 90 leaves 100.
        if (cursorTime == Long.MIN_VALUE) {
            cursorTime = time;
        }

        if (!isSortDescending()) {
            cursorTime = Math.min(time, cursorTime);
        } else {
            cursorTime = Math.max(time, cursorTime);
        }
    }
}
