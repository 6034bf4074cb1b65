/*
 * Holds one user found by chat search: an id plus nickname, avatar and signature, read through
 * getters; two boolean flags start false and have no accessors here.
 */
package cn.fenbedex.fensib.chat.search;

public class ChatSearchUserModel {
    private int userId;
    private String nickName;
    private String avatar;
    private String signature;

    private boolean pendingFlag = false;

    private boolean selectedFlag = false;

    public int getUserId() {
        return userId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getSignature() {
        return signature;
    }

}
