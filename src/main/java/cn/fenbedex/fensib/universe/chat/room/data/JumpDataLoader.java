/*
 * Message holder whose model is a WaJumpModel. JsonReflector parses the model from the json field
 * when ensureData first needs it.
 */
package cn.fenbedex.fensib.universe.chat.room.data;

import cn.fenbedex.fensib.framework.yang.json.JsonReflector;
import cn.fenbedex.fensib.universe.chat.room.base_data.WaJumpModel;

public class JumpDataLoader extends DataHolder<WaJumpModel> {
    @Override
    protected WaJumpModel loadData() {
        return loadJumpModel();
    }

    protected WaJumpModel loadJumpModel() {
        return JsonReflector.fromJsonString(WaJumpModel.class, json);
    }
}
