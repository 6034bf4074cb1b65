/*
 * Filled from JSON through JsonKey, each field read from the key of the same name.
 */
package unnamed;

import cn.fenbedex.fensib.framework.yang.json.JsonKey;

public class RoomMember {
    @JsonKey(key = "uid")
    public int uid;

    @JsonKey(key = "name")
    public String name;

    @JsonKey(key = "avatar")
    public String avatar;
}
