/*
 * Model carrying a chat room's name, exposed read-only through getName.
 */
package cn.fenbedex.fensib.chat.chatroom;

public class ChatRoomInfo {

    private String name;

    public String getName() {
        return name;
    }
}
