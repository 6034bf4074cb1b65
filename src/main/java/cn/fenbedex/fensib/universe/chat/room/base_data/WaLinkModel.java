/*
 * Link preview message with a fixed form of link and placeholder text, carrying title, original
 * text, cover image, source name and icon, URL and extra data under their JSON keys.
 */
package cn.fenbedex.fensib.universe.chat.room.base_data;

import cn.fenbedex.fensib.framework.yang.json.JsonKey;
import cn.fenbedex.fensib.framework.yang.json.WaJSONModel;

public class WaLinkModel extends WaJSONModel {

    // 消息格式, 必须为link
    @JsonKey(key = "form")
    private String mForm = "link";

    // 占位字段
    @JsonKey(key = "text")
    private String mText = "[链接]";

    // 标题
    @JsonKey(key = "title")
    public String mTitle;

    // 原始文本
    @JsonKey(key = "original_text")
    public String mOriginalText;

    // 链接封面图
    @JsonKey(key = "img")
    public String mCoverImg;

    // 链接来源名字
    @JsonKey(key = "source_name")
    public String mSourceName;

    // 链接来源ICON
    @JsonKey(key = "source_icon")
    public String mSourceIcon;

    /**
     * Target address under url; mData below holds an extra payload as a plain string, and both are
     * null until filled.
     */
    @JsonKey(key = "url")
    public String mUrl;

    @JsonKey(key = "data")
    public String mData;
}
