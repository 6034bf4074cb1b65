/*
 * Contract used by CursorDataProvider: fetch a page after a cursor, and read each item's cursor
 * for the next request.
 */
package cn.fenbedex.fensib.common.provider;

import cn.fenbedex.corelib.core.ValueResultCallback;

import java.util.ArrayList;

public interface CursorFetcher<M> {
    /*
    * 取出每个数据的Cursor
    * */
    String getCursor(M data);

    /*
    * 按Cursor获取数据
    * */
    void fetch(String cursor, ValueResultCallback<ArrayList<M>> callback);
}
