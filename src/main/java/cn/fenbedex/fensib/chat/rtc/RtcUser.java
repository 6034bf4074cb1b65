/*
 * Holds the uid, name and avatar of one call participant read from JSON; a null object leaves all
 * three at null or 0.
 */
package cn.fenbedex.fensib.chat.rtc;

import org.json.JSONObject;

/**
 * 音视频聊天双方user
 */
public class RtcUser {

    private int uid;
    private String name;
    private String avatar;

    public  RtcUser(JSONObject object) {
        if (object == null) {
            return;
        }

        uid = object.optInt("uid");
        name = object.optString("name");
        avatar = object.optString("avatar");
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }
}
