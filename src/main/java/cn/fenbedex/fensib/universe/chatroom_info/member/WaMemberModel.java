/*
 * Holds one member entry for the member grid: a view type, 0 unless one is given, and the user it
 * shows.
 */
package cn.fenbedex.fensib.universe.chatroom_info.member;

import cn.fenbedex.fensib.chat.list.WaUserInfoModel;

public class WaMemberModel {

    public int viewType = 0;

    public WaUserInfoModel user;

    public WaMemberModel(WaUserInfoModel _user) {
        this(0, _user);
    }

    public WaMemberModel(int _type, WaUserInfoModel _user) {
        viewType = _type;
        user = _user;
    }

}
