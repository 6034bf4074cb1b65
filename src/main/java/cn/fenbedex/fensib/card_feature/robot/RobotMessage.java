/*
 * Plain model for one chat row; viewType selects the row class, and a non-null teachTarget shows
 * the teach button.
 */
package cn.fenbedex.fensib.card_feature.robot;

public class RobotMessage {
    public String avatarUrl  = "http://image.cdn.example/defaut_robot_avatar_1.png";
    public String text;
    public boolean showName = true;
    public  boolean isLeft = true;
    public boolean showAvatar = true;
    public int viewType;
    public String teachTarget;
}
