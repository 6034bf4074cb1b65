/*
 * Words the withdrawal notice by side: the viewer's own wording on the right; otherwise the
 * sender's name, or the word for the other party when no name is found.
 */
package cn.fenbedex.fensib.chat.list;

import android.content.Context;

/**
 * Stands where a withdrawn message was.
 */
public class WaWithdrewCard extends WaNotificationCard {

    public WaWithdrewCard(Context context) {
        super(context, "withdrew");
    }

    @Override
    protected String noticeOf(ChatListItem model) {
        if (isGravityRight()) {
            return "你撤回了一条消息";
        }
        String name = CardText.json(model) == null ? "" : CardText.field(model, "name", "nick_name");
        return (name.isEmpty() ? "对方" : name) + "撤回了一条消息";
    }
}
