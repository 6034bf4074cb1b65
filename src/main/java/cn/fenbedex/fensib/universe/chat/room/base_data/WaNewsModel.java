/*
 * News card message with a fixed form of news and placeholder text, carrying title, description,
 * URLs, creation time, cover, source and type fields, plus an optional script and nested images.
 */
package cn.fenbedex.fensib.universe.chat.room.base_data;

import cn.fenbedex.fensib.framework.yang.json.JsonKey;
import cn.fenbedex.fensib.framework.yang.json.WaJSONModel;

public class WaNewsModel extends WaJSONModel {

    // 消息格式, 必须为news
    @JsonKey(key = "form")
    private String mForm = "news";

    // 占位字段
    @JsonKey(key = "text")
    private String mText = "[链接解析错误]";

    // 新闻标题
    @JsonKey(key = "title")
    public String mTitle;

    // 新闻简述
    @JsonKey(key = "desc")
    public String mDesc;

    // 新闻链接
    @JsonKey(key = "url")
    public String mUrl;

    // 创建时间
    @JsonKey(key = "created_at")
    public long mCreateAt;

    // 新闻封面图URL
    @JsonKey(key = "cover_img")
    public String mCoverImg;

    // 新闻来源图标URL
    @JsonKey(key = "source_icon")
    public String mSourceIcon;

    // 新闻来源名字
    @JsonKey(key = "source")
    public String mSource;

    // 原始网址
    @JsonKey(key = "orig_url")
    public String mOrigUrl;

    // 类型
    @JsonKey(key = "type")
    public String mType;

    /**
     * Script content kept as a plain string under script, null until filled.
     */
    @JsonKey(key = "script")
    public String mScript;

    /**
     * Nested WaMultiImageModel under imgs, so one news item can carry a whole image set with that
     * model's own form and text defaults.
     */
    @JsonKey(key = "imgs")
    public WaMultiImageModel mMultiImageModel;
}
