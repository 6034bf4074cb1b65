package cn.fenbedex.fensib.chat.list;

import android.content.Context;

/**
 * The line above the messages that came in since the talk was last read.
 */
public class WaNewLineCard extends WaNotificationCard {

    public WaNewLineCard(Context context) {
        super(context, "new_line");
        noticeView.setTextColor(0xff117bfd);
    }

    @Override
    protected String noticeOf(ChatListItem model) {
        return "—— 以下是新消息 ——";
    }
}
