/*
 * Plain data for one row of the new-friend list.
 */
package cn.fenbedex.fensib.universe.contact.new_friend;

//新朋友listView的Model
public class NewFriendModel {
    public String nickname;
    public String avatarUrl;
    public int userId;
    public String subtitle;
    public int state;//0-未添加 1-已添加
}
