package cn.fenbedex.fensib.common.provider;

import java.util.ArrayList;

/**
 * What a DataFetchManager reports to its list: the first page's outcome, refreshed data and
 * further pages, and their failures.
 */
public interface PageListener<M> {

    /** The first page came back empty, failed (err), or with items (both false). */
    void onFirstPage(boolean empty, boolean err);

    /** A refresh returned these items; hasMore when it was a full page. */
    void onUpdate(ArrayList<M> data, boolean hasMore);

    void onUpdateErr();

    /** The next page; noMore when it was short and paging ends. */
    void onNextPage(ArrayList<M> data, boolean noMore);

    void onNextErr();
}
