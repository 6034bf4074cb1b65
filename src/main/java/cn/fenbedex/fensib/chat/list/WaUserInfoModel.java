/*
 * Holds a user's profile read from JSON: id, gender, avatar, name, description, background,
 * birthday, level, member title, active score, account and avatar widget, each field marked with
 * its JSON key for the WaJSONModel base. The JSON constructor fills ten of these itself but not
 * title or account. Those two stay null unless set through setTitle or, for the public mAccount,
 * by direct assignment. The empty constructor leaves everything at defaults for the setters and
 * public fields to fill.
 */
package cn.fenbedex.fensib.chat.list;

import cn.fenbedex.fensib.framework.yang.json.JsonKey;
import cn.fenbedex.fensib.framework.yang.json.WaJSONModel;
import cn.fenbedex.fensib.home.user.fans.detail.member.WaMemberTitleModel;

import org.json.JSONObject;

public class WaUserInfoModel extends WaJSONModel {

    @JsonKey(key = "uid")
    public int mUserId;

    @JsonKey(key = "gender")
    private int mGender;

    @JsonKey(key = "avatar")
    public String mAvatar;

    @JsonKey(key = "name")
    public String mNickName;

    @JsonKey(key = "desc")
    private String mDesc;

    @JsonKey(key = "background")
    private String mBackground;

    @JsonKey(key = "birthday")
    private String mBirthday;

    /**
     * Starts at -1, which only survives the empty constructor or a null object. The JSON
     * constructor replaces it through optInt, so a missing "level" key gives 0, not -1.
     */
    @JsonKey(key = "level")
    private int mLevel = -1;

    @JsonKey(key = "title")
    private WaMemberTitleModel mTitle;

    @JsonKey(key = "active_score")
    private long mActiveScore ;

    @JsonKey(key = "account")
    public String mAccount;

    @JsonKey(key = "avatar_widget")
    private String mAvatarWidget;

    public static int FRIEND_UNKNOWN = 0;
    public static int FRIEND_ACCEPT = 1;
    public static int FRIEND_REFUSE = 2;
    public static int FRIEND_DELETED = 4;
    public static int FRIEND_NO_RELATION = -1;


    /**
     * The opt methods read a missing key as "" for strings and 0 for numbers.
     */
    public WaUserInfoModel(JSONObject json){

        if (json == null) {
            return;
        }

        mUserId = json.optInt("uid");
        mGender = json.optInt("gender");
        mAvatar = json.optString("avatar");
        mNickName = json.optString("name");
        mDesc = json.optString("desc");
        mLevel = json.optInt("level");
        mBackground = json.optString("background");
        mBirthday = json.optString("birthday");
        mActiveScore = json.optLong("active_score");
        mAvatarWidget = json.optString("avatar_widget");
    }

    public WaUserInfoModel() {

    }

    public void setAvatar(String avatar) {
        mAvatar = avatar;
    }


    public void setUserId(int userId) {
        mUserId = userId;
    }

    public void setNickName(String nickName) {
        mNickName = nickName;
    }

    public int getUserId() {
        return mUserId;
    }


    public String getAvatar() {
        return mAvatar;
    }

    public String getNickName() {
        return mNickName;
    }


    public String getDesc() {
        return mDesc;
    }

    public void setDesc(String desc) {
        this.mDesc = desc;
    }

    public int getGender() {
        return mGender;
    }

    public void setGender(int gender) {
        this.mGender = gender;
    }

    public String getBackground() {
        return mBackground;
    }

    public void setBackground(String background) {
        this.mBackground = background;
    }

    public String getBirthday() {
        return mBirthday;
    }

    public void setBirthday(String birthday) {
        this.mBirthday = birthday;
    }




    /**
     * True when the nick name has at least one character; a missing "name" key gives "" and so
     * false. It needs a non-null nick name, so an instance from the empty constructor must have
     * setNickName called or mNickName assigned first.
     */
    public boolean isNotAi(){
        return getNickName().length() > 0;
    }

    public int getLevel() {
        return mLevel;
    }

    public void setLevel(int level) {
        this.mLevel = level;
    }

    public WaMemberTitleModel getTitle() {
        return mTitle;
    }

    public void setTitle(WaMemberTitleModel title) {
        this.mTitle = title;
    }

    public long getActiveScore() {
        return mActiveScore;
    }

    public void setActiveScore(long activeScore) {
        this.mActiveScore = activeScore;
    }

    public String getAvatarWidget() {
        return mAvatarWidget;
    }

    public void setAvatarWidget(String avatarWidget) {
        this.mAvatarWidget = avatarWidget;
    }
}
