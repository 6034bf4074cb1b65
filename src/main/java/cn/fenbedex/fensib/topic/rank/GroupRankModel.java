package cn.fenbedex.fensib.topic.rank;

import unnamed.ThemeModel;
import unnamed.ViewUtils;

/**
 * One group on a topic's ranking: its place, the group's id, name, avatar and description, its
 * fans, members and score (the heat shown), whether I joined it, its theme colours and the avatar
 * badge drawn in its highlight colour.
 */
public class GroupRankModel {
    public int rank;
    public String groupId;
    public String name;
    public String avatar;
    public String desc;
    public int fansCount;
    public int score;
    public int size;
    public boolean joined;
    public final ThemeModel style = new ThemeModel();
    public final Badge badge = new Badge();

    public int getHeatValue() {
        return score;
    }

    public String getScoreText() {
        return "积分：" + score;
    }

    /** The ring around a ranked group's avatar. */
    public class Badge {
        public int getBorderColor() {
            return style.getHighlightColor();
        }

        public int getBorderWidth() {
            return ViewUtils.dpToPx(2);
        }
    }
}
