/*
 * Voice message with a fixed form of voice and a fixed type of audio, holding remote URL,
 * description, local path and duration, and building a request body through JsonReflector.
 */
package cn.fenbedex.fensib.universe.chat.room.base_data;

import cn.fenbedex.fensib.framework.yang.json.JsonKey;
import cn.fenbedex.fensib.framework.yang.json.JsonReflector;
import cn.fenbedex.fensib.framework.yang.json.WaJSONModel;

public class WaVoiceModel extends WaJSONModel {

    // 消息格式, 必须为voice
    @JsonKey(key = "form")
    private String mForm = "voice";

    // 类型为audio
    @JsonKey(key = "type")
    private String mType = "audio";

    // 占位字段
    @JsonKey(key = "text")
    public String mText;

    // 网络URL
    @JsonKey(key = "url")
    public String mUrl;

    // 语言描述
    @JsonKey(key = "desc")
    public String mDesc;

    // 语音本地路径
    @JsonKey(key = "native_path")
    public String mNativePath;

    // 语音时长
    @JsonKey(key = "duration")
    public long mDuration;

    /**
     * Hands this model and mNativePath to JsonReflector.toJsonString; what it does with the local
     * path is decided there.
     */
    public String toPostBody() {
        return JsonReflector.toJsonString(this, mNativePath);
    }
}
