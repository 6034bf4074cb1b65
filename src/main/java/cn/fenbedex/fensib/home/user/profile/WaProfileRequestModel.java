/*
 * Profile reply read by JsonReflector in ProfileApi.getProfile, holding friend status, points
 * level, user info, error text and friend count from their JSON keys, plus two fields the
 * reflector leaves alone.
 */
package cn.fenbedex.fensib.home.user.profile;

import cn.fenbedex.fensib.chat.list.WaUserInfoModel;
import cn.fenbedex.fensib.common.base_model.GroupInfoModel;
import cn.fenbedex.fensib.framework.yang.json.JsonKey;
import cn.fenbedex.fensib.framework.yang.json.WaJSONModel;

import org.json.JSONArray;

/**
 * profile信息request返回的model
 */
public class WaProfileRequestModel extends WaJSONModel {

	@JsonKey(key = "friend_status")
	public int mFriendStatus;

	@JsonKey(key = "points_level")
	public WaPointLevelModel mPointLevelModel;

	@JsonKey(key = "user")
	public WaUserInfoModel mUserModel;

	@JsonKey(key = "error")
	public String mErrMessage;

	@JsonKey(key = "friends_count")
	public int mFriendsCount;

	/**
	 * Not keyed, so the reflector never sets it; getProfile fills it from the reply's "group"
	 * object.
	 */
	public GroupInfoModel mGroupModel;

	/**
	 * Raw "flowers" array from the reply, set by getProfile; null when the reply has no such
	 * array.
	 */
	public JSONArray mFlowers;
}
