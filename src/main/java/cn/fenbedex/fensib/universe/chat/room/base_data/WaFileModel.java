/*
 * Describes a file message as a set of fields tied to JSON keys, with a fixed form value of file
 * and fallback text, and works out which location to open the file from.
 */
package cn.fenbedex.fensib.universe.chat.room.base_data;

import cn.fenbedex.fensib.framework.yang.json.JsonKey;
import cn.fenbedex.fensib.framework.yang.json.WaJSONModel;

import unnamed.ClickGuard;

public class WaFileModel extends WaJSONModel {

    public String mSummary = "[文件]";
    // 消息格式, 必须为file
    @JsonKey(key = "form")
    private String mForm = "file";
    // 占位字段
    @JsonKey(key = "text")
    private String mText = "暂时无法查看该文件, 请升级到最新版本";

    // 后台文件模型
    // 文件路径
    @JsonKey(key = "path")
    public String mPath;
    /**
     * Remote address under the src key; getUrlOrPath prefers it over mPath.
     */
    @JsonKey(key = "src")
    public String mFileUrl;
    // 文件名字
    @JsonKey(key = "fileName")
    public String mFileName;
    // 文件大小
    @JsonKey(key = "size")
    public long mFileSize;
    // 文件类型
    @JsonKey(key = "fileType")
    public String mType;
    // 上传时间
    @JsonKey(key = "uploadTime")
    public long mUploadTime;
    // 上传者
    @JsonKey(key = "publisherUid")
    public int mPublisher;

    /**
     * 获取文件地址, 优先使用网络URL, 否则使用本地路径
     */
    public String getUrlOrPath() {
        // A non-empty remote URL wins; otherwise mPath is returned with no check of its own, so
        // callers can still get an empty or null location.
        if (!ClickGuard.isEmpty(mFileUrl))
            return mFileUrl;
        else
            return mPath;
    }
}
