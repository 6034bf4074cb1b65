package cn.fenbedex.fensib.chat;

import cn.fenbedex.fensib.common.ChatItem;

/**
 * What a chat input bar asks its page: to send a finished message, and whether sending (and the
 * bar's picture buttons) must wait. Pages name the two calls differently; each default hands on
 * to the other name, so the name a page overrides is the one that runs.
 */
public interface ChatEventListener<M> {
    default void onSend(ChatItem item) {
        onItemChosen(item);
    }

    default void onItemChosen(ChatItem item) {
    }

    default boolean interceptSend() {
        return isEnabled();
    }

    default boolean isEnabled() {
        return false;
    }
}
