/*
 * Mutable state for one card in the group stream: its group info, feed entries, the ChatItem that
 * comment reply sessions take as their loader, UI flags, position and sort order, and the card
 * view it is bound to.
 */
package cn.fenbedex.fensib.group;

import cn.fenbedex.fensib.common.base_model.ChatState;
import cn.fenbedex.fensib.common.base_model.FeedEntryApi;
import cn.fenbedex.fensib.common.base_model.GroupInfoModel;

import java.util.ArrayList;

import unnamed.ChatItem;

public class GroupCardModel {
	private String title;
	/**
	 * The view currently showing this model, set and read through getCard and setCard.
	 */
	private WaGroupStreamBasicCard card;

	public ChatState extra;
	public GroupInfoModel groupInfo;
	public boolean selected = false;
	public int position = 0;
	public ArrayList<FeedEntryApi> items;
	public boolean loading = false;
	public boolean expanded = false;
	public boolean pinned = false;
	public ChatItem info;
	public String subtitle = "";

	public WaGroupStreamBasicCard getCard() {
		return card;
	}

	public void setCard(WaGroupStreamBasicCard card) {
		this.card = card;
	}

	public boolean visible = false;
	public Object tag;
	public int sortOrder;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
