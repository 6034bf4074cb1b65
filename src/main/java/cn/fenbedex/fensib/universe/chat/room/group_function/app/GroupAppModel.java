/*
 * Plain mutable holder for one app tile's label, icon resource, click target and room id.
 */
package cn.fenbedex.fensib.universe.chat.room.group_function.app;

public class GroupAppModel {
    public String subtitle;
    public String text;
    public int iconRes;

    public String target;

    public String roomId;
}
