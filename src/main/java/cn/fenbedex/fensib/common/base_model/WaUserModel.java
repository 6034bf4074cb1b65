/*
 * User record bound from the JSON keys avatar, uid, name and avatar_widget through JsonKey
 * annotations on a WaJSONModel.
 */
package cn.fenbedex.fensib.common.base_model;

import cn.fenbedex.fensib.framework.yang.json.JsonKey;
import cn.fenbedex.fensib.framework.yang.json.WaJSONModel;

public class WaUserModel extends WaJSONModel {
	@JsonKey(key = "avatar")
	public String mAvatar;

	@JsonKey(key = "uid")
	public int mUid;
	
	@JsonKey(key = "name")
	public String mName;

	@JsonKey(key = "avatar_widget")
	public String mAvatarWidget;

}
