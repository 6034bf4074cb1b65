/*
 * Source queried by offset or time position: fetchNewer always calls back, while fetchOlder may
 * decline and then never calls back.
 */
package cn.fenbedex.fensib.common.provider;

import cn.fenbedex.corelib.core.ValueResultCallback;

import java.util.ArrayList;

public interface PagedSource<M> {

    void fetchNewer(long offset, ValueResultCallback<ArrayList<M>> callback);

    boolean isDescending();

    /*
        返回false时，不需要回调
    */
    boolean fetchOlder(long offset, ValueResultCallback<ArrayList<M>> callback);
}
