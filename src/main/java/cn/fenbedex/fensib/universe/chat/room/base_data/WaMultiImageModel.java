/*
 * Groups several single-image models into one multi_image message with a placeholder text.
 */
package cn.fenbedex.fensib.universe.chat.room.base_data;

import cn.fenbedex.fensib.framework.yang.json.JsonKey;
import cn.fenbedex.fensib.framework.yang.json.WaJSONModel;

import java.util.ArrayList;

public class WaMultiImageModel extends WaJSONModel {

    // 消息格式, 必须为multi_image
    @JsonKey(key = "form")
    private String mForm = "multi_image";
    // 占位字段
    @JsonKey(key = "text")
    private String mText = "[多图片格式错误]";

    @JsonKey(key = "result")
    public ArrayList<WaSingleImageModel> mImageModels;
    /**
     * Count kept apart from the list; nothing here keeps it equal to mImageModels.size().
     */
    @JsonKey(key = "total")
    public int mTotal;
}
