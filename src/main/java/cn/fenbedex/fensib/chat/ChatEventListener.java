package cn.fenbedex.fensib.chat;

import cn.fenbedex.fensib.common.ChatItem;

/**
 * Receives a chosen chat item, and exposes an enabled flag the caller can query.
 */
public interface ChatEventListener<M> {
    void onItemChosen(ChatItem item);
    boolean isEnabled();
}
