/*
 * Generic interface for a collection that can insert, replace all, remove items and report
 * emptiness.
 */
package cn.fenbedex.fensib.common.room.chat;

import java.util.ArrayList;

public interface RoomCollection<T> {

    void insertItem(T item);
    void setItems(ArrayList<T> items);
    boolean isEmpty();
    void removeItem(T item);

}
