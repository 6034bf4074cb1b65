/*
 * Image message with a fixed form of image and placeholder text, holding thumbnail, remote and
 * local addresses, pixel size and format under their JSON keys. It is also the element type of
 * multi-image lists and the type of the video cover.
 */
package cn.fenbedex.fensib.universe.chat.room.base_data;

import cn.fenbedex.fensib.framework.yang.json.JsonKey;
import cn.fenbedex.fensib.framework.yang.json.WaJSONModel;

public class WaSingleImageModel extends WaJSONModel {

    // 消息格式, 必须为image
    @JsonKey(key = "form")
    private String mForm = "image";
    // 占位字段
    @JsonKey(key = "text")
    public String mText = "[图片]";

    // 后台图片模型
    // 缩略图URL
    @JsonKey(key = "thumb")
    public String mThumnailUrl;
    // 网络URL
    @JsonKey(key = "src")
    public String mUrl;
    // 本地URL
    @JsonKey(key = "native_src")
    public String mPath;
    // 图片宽度
    @JsonKey(key = "width")
    public int mWidth;
    // 图片高度
    @JsonKey(key = "height")
    public int mHeight;
    // 图片类型
    @JsonKey(key = "fmt")
    public String mType;
}
