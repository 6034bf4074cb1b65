/*
 * Builds a ChatState from a chat item and two times; without a chat item only lastSeen and elapsed
 * are set, and the flag is ignored.
 */
package cn.fenbedex.fensib.common.base_model;

import cn.fenbedex.fensib.common.ChatItem;

public class ChatStateFactory {
	public static ChatState create(String text, ChatItem h, long start, long end, boolean flagged) {
		ChatState model = new ChatState();
		model.setLastSeen(start);
		model.setElapsed(end);
		if (h != null) {
			// Replaces the elapsed value taken from end, so end survives only when no chat item is
			// passed.
			model.setElapsed(h.parentId);
			model.setLegoId(h.sourceId);
			model.setDelay(h.sourceId);
			model.setFirstSeen(h.updateTime);
			model.setFlagged(flagged);
			model.setStartTime(h.count);
			model.setSubText(h.url);
		}
		return model;
	}
}
