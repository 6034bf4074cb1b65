/*
 * Callback contract that receives an int top position.
 */
package cn.fenbedex.fensib.common.room.chat;

public interface OnPositionChangedListener {
    public void onPositionChanged(int topPosition);
}
