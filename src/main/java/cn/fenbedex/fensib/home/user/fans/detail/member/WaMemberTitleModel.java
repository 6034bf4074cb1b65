/*
 * JSON-mapped member title with a type, a level and a display name, plus the rule for the badge
 * color and a factory for the host title.
 */
package cn.fenbedex.fensib.home.user.fans.detail.member;

import cn.fenbedex.fensib.framework.yang.json.JsonKey;
import cn.fenbedex.fensib.framework.yang.json.WaJSONModel;

public class WaMemberTitleModel extends WaJSONModel {
    @JsonKey(key = "type")
    public String mType;

    @JsonKey(key = "level")
    public int mLevel;

    @JsonKey(key = "name")
    public String mTitle;

    public boolean isCalc() {
        return "calc".equals(mType);
    }

    public int getColor() {
        // An award title takes one color whatever its level, so the host title, typed award,
        // always gets this color.
        if ("award".equals(mType)) {
            return 0xffb395ef;
        }

        // Levels 1 to 6, 100 and 101 each map to their own color, and any other level, including
        // 0, falls back to the level-1 color.
        switch (mLevel) {
            case 1: return 0xff8db5ef;
            case 2: return 0xff6cd9a3;
            case 3: return 0xffff988a;
            case 4: return 0xff61b8f2;
            case 5: return 0xfff3a277;
            case 6: return 0xffee63b0;
            case 100: return 0xfff3bf20;
            case 101: return 0xff3ad3e9;
        }

        return 0xff8db5ef;
    }

    /**
     * Builds a new instance on each call, so callers may modify it; its level of 0 has no effect
     * on color because the award type decides it.
     */
    public static WaMemberTitleModel getHostTitle() {
        WaMemberTitleModel model = new WaMemberTitleModel();
        model.mType = "award";
        model.mLevel = 0;
        model.mTitle = "圈主";
        return model;
    }
}
