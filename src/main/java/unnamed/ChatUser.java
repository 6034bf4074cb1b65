/*
 * Observable holder of one user's profile, filled field by field by the loader from a response.
 * Every field starts with a default (id "guest", level 1, numeric id 0, empty strings, a default
 * avatar address) except gender, which stays null until set. The setters change values without
 * calling setChanged or notifyObservers.
 */
package unnamed;

import java.util.Observable;

public class ChatUser extends Observable {

    /**
     * Filled from the "uid" field read as an int, so it stays 0 when that field is absent or not
     * numeric.
     */
    private int numericId = 0;

    private String userId = "guest";

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    private String avatarUrl = "http://images.example/avatar/avatardefault_avatar.png";

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    private String nickname = "";

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    private String description = "";

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * 头像贴纸
     */
    private String avatarWidget = "";

    public String getAvatarWidget() {
        return avatarWidget;
    }

    public void setAvatarWidget(String avatarWidget) {
        this.avatarWidget = avatarWidget;
    }

    /**
     * Defaults to 1, the same fallback the loader passes to optInt for a missing level.
     */
    private int level = 1;

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getNumericId() {
        return numericId;
    }

    public void setNumericId(int numericId) {
        this.numericId = numericId;
    }

    private String phone = "";
    private String gender;

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getGender() {
        return gender;
    }
}
