/*
 * Holds a jump message with a fixed form of jump and defaults for the fallback text and source
 * label, plus display fields and target fields, each tied to a JSON key.
 */
package cn.fenbedex.fensib.universe.chat.room.base_data;

import cn.fenbedex.fensib.framework.yang.json.JsonKey;
import cn.fenbedex.fensib.framework.yang.json.WaJSONModel;

public class WaJumpModel extends WaJSONModel {

    /**
     * Private, with a fixed default, and no code here changes it, so each instance carries jump
     * under this key.
     */
    @JsonKey(key = "form")
    private String mForm = "jump";
    @JsonKey(key = "text")
    public String mText = "[未知消息，请更新到最新版本]";

    // 消息来源
    @JsonKey(key = "source")
    public String mSource = "链接";

    // 消息摘要
    @JsonKey(key = "summary")
    public String mSummary;

    // 消息封面URl
    @JsonKey(key = "cover_img")
    public String mCoverImage;

    // 消息标题
    @JsonKey(key = "title")
    public String mTitle;

    // 消息描述
    @JsonKey(key = "desc")
    public String mDesc;

    // 跳转链接
    @JsonKey(key = "jump_value")
    public String mJumpValue;

    /**
     * jump_type, data and url are plain strings with no defaults, so they stay null until filled.
     */
    @JsonKey(key = "jump_type")
    public String mJumpType;
    @JsonKey(key = "data")
    public String mData;
    @JsonKey(key = "url")
    public String mUrl;


}
