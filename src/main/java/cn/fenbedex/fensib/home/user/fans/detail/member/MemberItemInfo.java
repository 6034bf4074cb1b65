/*
 * Plain mutable holder for one member cell: its id, avatar URL, nickname and score.
 */
package cn.fenbedex.fensib.home.user.fans.detail.member;

public class MemberItemInfo {
    public int userId;

    public String avatarUrl;

    public String nickname;

    public int score;
}
