package cn.fenbedex.fensib.common.provider;

import cn.fenbedex.fensib.common.TimedItem;

/**
 * The refresh source of a paged list: a TimeDataProvider that is never exhausted, so pulling to
 * refresh asks its fetcher again even after an empty answer.
 */
public class PagedListProvider<M extends TimedItem> extends TimeDataProvider<M> {

    public PagedListProvider() {
        reloading = true;
    }
}
