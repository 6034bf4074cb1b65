/*
 * Holds a list of group models along with an id, a payload string and a timestamp, and converts
 * the group list to and from a JSON array. serializeGroups writes each model's toJson output as
 * one array element. parseGroups reads each element back as a string and passes it to
 * GroupInfoModel.fromJson.
 */
package cn.fenbedex.fensib.home.user.ugc;

import java.util.ArrayList;

import org.json.JSONArray;

import cn.fenbedex.fensib.common.base_model.GroupInfoModel;

public class GroupSelection {

    public ArrayList<GroupInfoModel> groups = new ArrayList<>();
    public int                       id;
    public String                    data;
    public long                      timestamp;

    /**
     * Only the groups are written. id, data and timestamp are not part of the output.
     */
    public String serializeGroups() {
        JSONArray groupArray = new JSONArray();
        for (GroupInfoModel groupInfoModel : groups) {
            groupArray.put(groupInfoModel.toJson());
        }
        return groupArray.toString();
    }

    public void parseGroups(String s) {
        // The list is cleared first and every exception is swallowed. A failure partway through
        // leaves only the groups read before the error, and unparseable input leaves the list
        // empty.
        groups.clear();
        try {
            JSONArray groupArray = new JSONArray(s);
            for (int i = 0; i < groupArray.length(); i++) {
                String m = groupArray.getString(i);
                GroupInfoModel model = new GroupInfoModel();
                model.fromJson(m);
                groups.add(model);
            }
        } catch (Exception e) {
        }
    }
}
