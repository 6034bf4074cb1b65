/*
 * Mutable state for one message notification, observable so views can refresh after it changes.
 * Callers set fields through the setters and then call notifyChanged, which is the only place
 * observers are told; setters alone notify nobody. Several time setters clamp negative input to
 * zero, while others store it as given. As a StateModel it exposes legoId, and it always reports
 * isGravityRight as false, whatever rightSide holds.
 */
package cn.fenbedex.fensib.common.base_model;

import cn.fenbedex.fensib.home.user.fansgroup.FansGroup;

import java.util.ArrayList;
import java.util.Observable;

import org.json.JSONArray;

/**
 * 消息通知状态定义对象
 */
public class ChatState extends Observable implements StateModel {
	/**
	 * Returned by getLegoId to meet the StateModel contract.
	 */
	private long legoId;
	private boolean rightSide;
	private long firstSeen;
	private long lastSeen;
	private boolean flagged; // 特殊标记
	private long offset;
	private long delay;
	private long remaining;

	private String nameText;
	private String subText;
	private String notifyText;
	/**
	 * item and items hold group information set through setItem and setItems; json is a raw array
	 * stored as given.
	 */
	public GroupInfoModel item;
	public ArrayList<GroupInfoModel> items;
    public JSONArray json;

	public long startTime;
	private boolean favorite;
	public long endTime;

	private boolean hidden = false;

    public cn.fenbedex.fensib.card_feature.talk.group_notification.data.WaUserModel sender;
    public cn.fenbedex.fensib.card_feature.talk.group_notification.data.WaUserModel receiver;
	private int count;
	private int countValue;
	private String tipText;
	/** The post's comment and like counts, and whether this user commented on or liked it. */
	public int commentCount;
	public int likeCount;
	public boolean commented;
	public boolean liked;

	public int getCommentCount() {
		return commentCount;
	}

	public boolean isCommentSelected() {
		return commented;
	}

	public int getLikeCount() {
		return likeCount;
	}

	public boolean isLikeSelected() {
		return liked;
	}

	@Override
	public long getLegoId() {
		return legoId;
	}

	public void setLegoId(long legoId) {
		this.legoId = legoId;
	}

	public void setFirstSeen(long time) {
		firstSeen = time;
	}

	public long getElapsed() {
		return elapsed;
	}

	/**
	 * Declared after its getter, which Java allows; it starts at zero and setElapsed keeps it
	 * non-negative.
	 */
	private long elapsed = 0;

	public void setElapsed(long time) {
		// Negative input is clamped, so setElapsed(-5) stores 0 and setElapsed(40) stores 40.
		this.elapsed = time < 0 ? 0 : time;
	}

	public void setStartTime(long time) {
		startTime = time;
	}

	public void setFlagged(boolean flagged) {
		this.flagged = flagged;
	}

	/** Whether the user keeps this post among their favourites. */
	public boolean isFavorite() {
		return favorite;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

	public boolean isFlagged() {
		return flagged;
	}

	public void setDelay(long time) {
		delay = time;
	}

	public long getFirstSeen() {
		return firstSeen;
	}

	public long getLastSeen() {
		return lastSeen;
	}

	public void setLastSeen(long time) {
		lastSeen = time;
	}

	public void setOffset(long offset) {
		// Clamped like elapsed: a negative offset becomes 0.
		this.offset = offset < 0 ? 0 : offset;
	}

	public long getOffset() {
		return offset;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long time) {
		endTime = time;
	}

	public long getRemaining() {
		return remaining;
	}

	public void setRemaining(long time) {
		// Clamped to zero, so remaining never goes negative through this setter.
		this.remaining = time < 0 ? 0 : time;
	}

	private long level = 0;

	public long getLevel() {
		return level;
	}

	public void setLevel(long time) {
		// Unlike total and remaining, level is stored without clamping, so negative values pass
		// through.
		level = time;
	}

	private long total = 0;

	public long getTotal() {
		return total;
	}

	public void setTotal(long time) {
		// Clamped to zero like remaining.
		this.total = time < 0 ? 0 : time;
	}

	public boolean isRightSide() {
		return rightSide;
	}

	public void setRightSide(boolean rightSide) {
		this.rightSide = rightSide;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getCount() {
		return count;
	}

	public String getNameText() {
		return nameText;
	}

	public void setNameText(String text) {
		this.nameText = text;
	}

	public void setSubText(String subText) {
		this.subText = subText;
	}

	public String getSubText() {
		return subText;
	}

	public void notifyChanged() {
		// java.util.Observable only delivers notifyObservers after setChanged, so dropping this
		// call would silence every observer; the changed flag is cleared again when notification
		// runs.
		setChanged();
		notifyObservers();
	}

	// 设置group信息
	public void setItem(GroupInfoModel item) {
		this.item = item;
	}

	// 取得group信息
	public GroupInfoModel getItem() {
		return item;
	}

	// 存储并获取粉丝团信息
	private FansGroup fansGroup;

	public FansGroup getFansGroup() {
		return fansGroup;
	}

	public void setFansGroup(FansGroup fansGroup) {
		this.fansGroup = fansGroup;
	}

	public void setSender(cn.fenbedex.fensib.card_feature.talk.group_notification.data.WaUserModel sender) {
		this.sender = sender;
	}

	public void setReceiver(cn.fenbedex.fensib.card_feature.talk.group_notification.data.WaUserModel receiver) {
		this.receiver = receiver;
	}

	public void setItems(ArrayList<GroupInfoModel> items) {
		this.items = items;
	}

	public void setJson(JSONArray json) {
		this.json = json;
	}

	/**
	 * countValue is a second counter kept apart from count, each with its own setter and getter.
	 */
	public void setCountValue(int count) {
		this.countValue = count;
	}

	public int getCountValue() {
		return countValue;
	}

	public void setNotifyText(String notifyText) {
		this.notifyText = notifyText;
	}

	public String getNotifyText() {
		return notifyText;
	}

	public String getTipText(){
		return  tipText;
	}

	public void setTipText(String str){
		this.tipText = str;
	}

	@Override
	public boolean isGravityRight() {
		// Constant false; rightSide is not consulted, so isRightSide and this method can disagree.
		return false;
	}
}
