/*
 * Adds a "created_at" value, filled through the @JsonKey mapping, to the user info model, and
 * returns it both as the item's time and as its sort value.
 */
package cn.fenbedex.fensib.chat.list;

import cn.fenbedex.fensib.common.TimedItem;
import cn.fenbedex.fensib.framework.yang.json.JsonKey;

public class WaSortableUserInfoModel extends WaUserInfoModel implements TimedItem {
    @JsonKey(key = "created_at")
    private long mCreatedAt;

    @Override
    public long getTime() {
        return mCreatedAt;
    }

    @Override
    public long getSortValue() {
        return mCreatedAt;
    }

    public long getmCreatedAt() {
        return mCreatedAt;
    }

    public void setmCreatedAt(long mCreatedAt) {
        this.mCreatedAt = mCreatedAt;
    }
}
