/*
 * One friend-list row: the user model read from a list item, plus its created_at, which serves as
 * both the display time and the sort key for the time-based provider.
 */
package cn.fenbedex.fensib.home.user.profile.friend;

import cn.fenbedex.fensib.chat.list.WaUserInfoModel;
import cn.fenbedex.fensib.common.TimedItem;
import cn.fenbedex.fensib.framework.yang.json.JsonReflector;

import org.json.JSONObject;

public class FriendEntry implements TimedItem {
	private long mCreatedAt;
	public WaUserInfoModel mUserModel;

	/**
	 * Any failure is swallowed. If the reflector fails, mUserModel stays null and callers drop the
	 * entry; if only created_at is missing, the entry is kept with time 0.
	 */
	public FriendEntry(JSONObject object) {
		try {
			mUserModel = JsonReflector.fromJsonObject(WaUserInfoModel.class, object);
			mCreatedAt = object.getLong("created_at");
		} catch (Exception e) {

		}
	}

	@Override
	public long getTime() {
		return mCreatedAt;
	}

	@Override
	public long getSortValue() {
		return mCreatedAt;
	}
}
