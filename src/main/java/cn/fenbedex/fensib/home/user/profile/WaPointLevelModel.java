/*
 * Points-level data read from a profile reply; each field is filled by JsonReflector from the JSON
 * key in its annotation.
 */
package cn.fenbedex.fensib.home.user.profile;

import cn.fenbedex.fensib.framework.yang.json.JsonKey;
import cn.fenbedex.fensib.framework.yang.json.WaJSONModel;

public class WaPointLevelModel extends WaJSONModel {

	@JsonKey(key = "level")
	public int mLevel;

	@JsonKey(key = "level_score")
	public int mLevelScore;

	@JsonKey(key = "total_score")
	public int mTotalScore;

	@JsonKey(key = "level_delta")
	public int mLevelDelta;
}
