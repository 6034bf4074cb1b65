/*
 * Callbacks a comment list uses for taps, long taps, changes and per-position enabled state.
 */
package unnamed;

import cn.fenbedex.fensib.common.base_model.ChatSession;

public interface CommentCallback {

    void onCommentClick(ChatSession comment);

    void onCommentChanged(ChatSession comment, boolean longClick);

    boolean isItemEnabled(int position);

    void onCommentLongClick(ChatSession comment);
}
