/*
 * Data model for one claimed red packet entry, read from JSON: the claiming user, the amount,
 * whether it was the best share, and the claim time.
 */
package cn.fenbedex.fensib.universe.chat.room.base_data.red_packet;

import cn.fenbedex.fensib.chat.list.WaUserInfoModel;
import cn.fenbedex.fensib.framework.yang.json.WaJSONModel;
import cn.fenbedex.fensib.framework.yang.json.JsonKey;

public class WaRedPacketRecord extends WaJSONModel {

    @JsonKey(key = "user")
    public WaUserInfoModel mUserInfoModel;

    @JsonKey(key = "money")
    public float mMoney;

    @JsonKey(key = "is_best")
    public boolean mIsBest;

    @JsonKey(key = "created_at")
    public long mCreateAt;


}
