/*
 * Builds an author summary from a JSON object: the brief and lego id come from the top level,
 * while avatar, name and level come from a nested author object.
 */
package cn.fenbedex.fensib.home.user.fansgroup;

import org.json.JSONObject;

public class FansAuthorInfo {
    public String avatar;
    public String name;
    public String content;
    public int level;
    public long legoId;
    public static FansAuthorInfo fromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        FansAuthorInfo info = new FansAuthorInfo();
        info.content = jsonObject.optString("brief");
        info.legoId = jsonObject.optLong("lego_id");
        JSONObject author = jsonObject.optJSONObject("author");
        // When the author object is missing, an empty one is used instead, so avatar and name
        // become empty strings and level becomes 0.
        if (author == null) {
            author = new JSONObject();
        }
        info.avatar = author.optString("avatar");
        info.name = author.optString("name");
        info.level = author.optInt("level");
        return info;
    }
}
