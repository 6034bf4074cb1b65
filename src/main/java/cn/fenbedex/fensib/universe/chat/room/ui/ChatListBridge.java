/*
 * Abstract sink for an int action code and untyped parameter, given to chat item views.
 */
package cn.fenbedex.fensib.universe.chat.room.ui;

public abstract class ChatListBridge {

    public abstract void onItemAction(int actionCode, Object param);
}
