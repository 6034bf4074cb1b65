/*
 * Pairs a title string with an integer count; both are public fields set by the constructor.
 */
package cn.fenbedex.fensib.universe.chatroom_info.member;

public class WaTitleCountModel {

    public String title;

    public int count;

    public WaTitleCountModel(String _title, int _count) {
        title = _title;
        count = _count;
    }

}
