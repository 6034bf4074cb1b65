/*
 * Splits a list into a first page, loaded by a PagedListProvider, and later pages, loaded by a
 * TimeDataProvider positioned at the last item of the first page. A page of exactly 10 items is
 * read as possibly followed by more, and a shorter one as the end. activeProvider records which of
 * the two ran last, and a new request is refused while that provider is still busy. Results go to
 * a single PageListener that must be set before any data arrives.
 */
package cn.fenbedex.fensib.common.provider;

import cn.fenbedex.fensib.common.TimedItem;

import java.util.ArrayList;

public class DataFetchManager<M extends TimedItem> {

    private PageListener<M> listener;
    private PagedListProvider<M> primaryProvider;
    private TimeDataProvider<M> secondaryProvider;
    private TimeDataProvider<M> activeProvider;
    /**
     * Stays 0 until a first non-empty page arrives; loadNextPage does nothing before then, and
     * later primary results are handled as refreshes.
     */
    private int pageCount;

    public void setListener(PageListener<M> listener) {
        this.listener = listener;
    }

    public void setProviders(PagedListProvider<M> p, TimeDataProvider<M> tp) {
        primaryProvider = p;
        secondaryProvider = tp;

        primaryProvider.addListener(new DataProviders.DataListener<M>() {
            @Override
            public void onData(ArrayList<M> data) {
                if (pageCount == 0) {
                    if (data == null) {
                        listener.onFirstPage(true, true);
                        return;
                    }

                    if (data.isEmpty()) {
                        listener.onFirstPage(true, false);
                        return;
                    }

                    // Only this branch adds to pageCount, so a first page of 10 items sets it to
                    // 10 and it never changes afterwards.
                    pageCount += data.size();
                    listener.onFirstPage(false, false);

                    // A short first page ends paging: the secondary provider is blocked and the
                    // listener gets an empty next page with the end flag set.
                    if (data.size() < 10) {
                        secondaryProvider.markExhausted(true);
                        listener.onNextPage(new ArrayList<M>(), true);
                    } else {
                        secondaryProvider.reset();
                        // The secondary provider restarts from the sort value of the last item,
                        // e.g. the tenth one.
                        secondaryProvider.resetToTime(data.get(data.size() - 1).getSortValue());
                    }

                    if (!data.isEmpty()) {
                        listener.onUpdate(data, data.size() == 10);
                    }
                } else {
                    if (data == null) {
                        listener.onUpdateErr();
                        return;
                    }

                    // A full refresh page moves the secondary provider to its last item; a shorter
                    // one leaves the secondary provider where it was.
                    boolean hasMore = data.size() == 10;
                    if (hasMore) {
                        secondaryProvider.reset();
                        secondaryProvider.resetToTime(data.get(data.size() - 1).getSortValue());
                    }
                    listener.onUpdate(data, hasMore);
                }
            }

            @Override
            public void onResult(boolean empty, boolean err) {

            }

            @Override
            public void onLoadStart() {

            }
        });
        secondaryProvider.addListener(new DataProviders.DataListener<M>() {
            @Override
            public void onData(ArrayList<M> tData) {
                if (tData == null) {
                    listener.onNextErr();
                    return;
                }

                listener.onNextPage(tData, tData.size() < 10);
            }

            @Override
            public void onResult(boolean empty, boolean err) {

            }

            @Override
            public void onLoadStart() {

            }
        });

        activeProvider = primaryProvider;
    }

    public void refresh() {


        // The check uses whichever provider ran last, so a next-page request still in flight also
        // blocks a refresh.
        if (!activeProvider.isReadyToLoad()) {
            return;
        }

        activeProvider = primaryProvider;
        activeProvider.load();

    }

    public void loadNextPage() {

        if (pageCount == 0) {
            return;
        }

        if (!activeProvider.isReadyToLoad()) {
            return;
        }

        activeProvider = secondaryProvider;
        activeProvider.load();
    }

    public boolean isPrimaryActive() {
        return activeProvider == primaryProvider;
    }
}
