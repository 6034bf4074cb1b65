/*
 * Plain data holder for a ranking topic, filled by GroupRankView from a topic response or from a
 * group list result.
 */
package cn.fenbedex.fensib.topic.rank;

import java.util.List;

public class RankTopic {

    public int topicId;
    public String text;
    public String display;
    public String subroot;
    public int score;
    public int size;
    public List<GroupRankModel> groups;
    public int groupId;
}
