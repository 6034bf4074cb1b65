/*
 * Holds one ranking entry mapped from JSON: a count, the nested WaLegoModel and the order, plus
 * user id, name and avatar fields.
 */
package cn.fenbedex.fensib.activity.detail;

import cn.fenbedex.fensib.card_feature.talk.group_notification.data.WaLegoModel;
import cn.fenbedex.fensib.framework.yang.json.JsonKey;
import cn.fenbedex.fensib.framework.yang.json.WaJSONModel;

public class WaRankModel extends WaJSONModel {

    @JsonKey(key = "count")
    public int mCount;

    @JsonKey(key = "data")
    public WaLegoModel mLegoModel;

    @JsonKey(key = "order")
    public int mOrder;

    public int mUid;
    public String mUserName;
    public String mUserAvatar;
}
