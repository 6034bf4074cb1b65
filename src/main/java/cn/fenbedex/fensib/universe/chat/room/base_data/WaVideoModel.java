/*
 * Video message with a cover image model, remote source, local path, duration and orientation
 * flag, where getPlaySource chooses the address to play from.
 */
package cn.fenbedex.fensib.universe.chat.room.base_data;

import cn.fenbedex.fensib.framework.yang.json.JsonKey;
import cn.fenbedex.fensib.framework.yang.json.WaJSONModel;

import unnamed.ClickGuard;

public class WaVideoModel extends WaJSONModel {

    // 消息格式, 必须为video
    @JsonKey(key = "form")
    private String mForm = "video";

    // 占位字段
    @JsonKey(key = "text")
    public String mText = "[视频]";

    // 封面图
    @JsonKey(key = "cover_img")
    public WaSingleImageModel mSingleImageModel;

    // 视频源
    @JsonKey(key = "source")
    public String mSource;

    // 本地指向
    @JsonKey(key = "path")
    public String mPath;

    // 视频时长
    @JsonKey(key = "duration")
    public long mDuration;

    // 视屏是否是竖屏
    @JsonKey(key = "portrait")
    public boolean mIsPortrait;

    /**
     * Returns mSource when it is non-empty, else mPath with no check of its own; source "" with
     * path /x.mp4 yields /x.mp4.
     */
    public String getPlaySource() {
        if (!ClickGuard.isEmpty(mSource)) {
            return mSource;
        } else {
            return mPath;
        }
    }
}
