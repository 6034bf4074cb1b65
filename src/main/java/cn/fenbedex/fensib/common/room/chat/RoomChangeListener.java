/*
 * Declares one no-argument callback, onChanged, for implementers to receive change notices.
 */
package cn.fenbedex.fensib.common.room.chat;

public interface RoomChangeListener {

    void onChanged();

}
