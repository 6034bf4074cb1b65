/*
 * Plain holder for one ranked group's position, id, name and fan count.
 */
package cn.fenbedex.fensib.topic.rank;

public class RankGroupInfo {
    public int rankIndex;
    public int groupId;
    public String groupName;
    public int fansCount;
}
