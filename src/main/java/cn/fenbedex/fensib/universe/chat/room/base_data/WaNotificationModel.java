/*
 * Notification message with a fixed form of notification, plain text and HTML variants, and an
 * unkeyed list label.
 */
package cn.fenbedex.fensib.universe.chat.room.base_data;

import cn.fenbedex.fensib.framework.yang.json.JsonKey;
import cn.fenbedex.fensib.framework.yang.json.WaJSONModel;

public class WaNotificationModel extends WaJSONModel {

    @JsonKey(key = "form")
    private String mForm = "notification";

    @JsonKey(key = "text")
    public String mText;

    @JsonKey(key = "html")
    public String mHtml;

    public String mSummary = "[通知]";
}
