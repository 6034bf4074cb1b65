/*
 * JSON-bound message state whose gravity_right and from keys map to its two fields through
 * JsonKey; the lego id, like count and liked flag are fixed at 0, 0 and false.
 */
package cn.fenbedex.fensib.common.base_model;

import cn.fenbedex.fensib.framework.yang.json.JsonKey;
import cn.fenbedex.fensib.framework.yang.json.WaJSONModel;

public class WaChatStateModel extends WaJSONModel implements StateModel {

	@JsonKey(key = "gravity_right")
	private boolean mGravityRight;

	@JsonKey(key = "from")
	private String mFrom;

	public void setGravityRight(boolean rightSide) {
		mGravityRight = rightSide;

	}

	public void setFrom(String from) {
		mFrom = from;
	}

	public String getFrom() {
		return mFrom;
	}

	@Override
	public boolean isGravityRight() {
		return mGravityRight;
	}

	@Override
	public long getLegoId() {
		return 0;
	}

	public long getLikeNum() {
		return 0;
	}

	public boolean isLiked() {
		return false;
	}


}
