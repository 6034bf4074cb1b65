/*
 * Plain text message with an optional summary and an ats JSON array, where getSummary picks which
 * text stands for the message.
 */
package cn.fenbedex.fensib.universe.chat.room.base_data;

import cn.fenbedex.fensib.framework.yang.json.JsonKey;
import cn.fenbedex.fensib.framework.yang.json.WaJSONModel;

import org.json.JSONArray;

import unnamed.ClickGuard;

public class WaTextModel extends WaJSONModel {

    // 消息格式, 必须为text
    @JsonKey(key = "form")
    private String mForm = "text";

    // 内容文本
    @JsonKey(key = "text")
    public String mText;

    // 摘要文本
    @JsonKey(key = "summary")
    public String mSummary;

    // 其他信息
    @JsonKey(key = "ats")
    public JSONArray mAts;

    /**
     * Prefers a non-empty mSummary; otherwise mText is returned as is, so summary "" with text
     * hello yields hello.
     */
    public String getSummary() {
        if (!ClickGuard.isEmpty(mSummary)) {
            return mSummary;
        } else {
            return mText;
        }
    }
}
