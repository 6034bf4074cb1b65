/*
 * Receives the chat entry and the typed note when the leave-message dialog is confirmed.
 */
package unnamed;

import cn.fenbedex.fensib.universe.chat.room.data.ChatEntry;

public interface LeaveMessageCallback {

    void onSubmit(ChatEntry entry, String leaveMsg);
}
