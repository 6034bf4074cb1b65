/*
 * Loads a video message's data by mapping the row's json string onto WaVideoModel through
 * JsonReflector; loadData only delegates.
 */
package cn.fenbedex.fensib.universe.chat.room.data;

import cn.fenbedex.fensib.framework.yang.json.JsonReflector;
import cn.fenbedex.fensib.universe.chat.room.base_data.WaVideoModel;

public class VideoMessageData extends DataHolder<WaVideoModel> {

    @Override
    protected WaVideoModel loadData() {
        return getVideoModel();
    }

    protected WaVideoModel getVideoModel() {
        return JsonReflector.fromJsonString(WaVideoModel.class, json);
    }

}
