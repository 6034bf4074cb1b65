package cn.fenbedex.fensib.card_feature.talk.group_notification.data;

import cn.fenbedex.fensib.framework.yang.json.JsonKey;
import cn.fenbedex.fensib.framework.yang.json.WaJSONModel;

/**
 * A post ("lego") as the backend names it: its id, the brick (content block) id, and its
 * content, rendering and type fields (C, R, T).
 */
public class WaLegoModel extends WaJSONModel {
    @JsonKey(key = "id")
    public long mId;

    @JsonKey(key = "brick_id")
    public long mBrickId;

    @JsonKey(key = "C")
    public String mC;

    @JsonKey(key = "R")
    public String mR;

    @JsonKey(key = "T")
    public String mT;
}
