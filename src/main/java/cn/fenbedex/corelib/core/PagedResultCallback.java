package cn.fenbedex.corelib.core;

/** Delivers a page of results: the error (or null), the items, the total count and an extra value. */
public interface PagedResultCallback<A, B, C> {
    void onResult(Exception e, A items, B total, C extra);
}
