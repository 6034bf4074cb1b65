/*
 * Message holder whose model is a WaFileModel. JsonReflector parses the model from the json field
 * when ensureData first needs it.
 */
package cn.fenbedex.fensib.universe.chat.room.data;

import cn.fenbedex.fensib.framework.yang.json.JsonReflector;
import cn.fenbedex.fensib.universe.chat.room.base_data.WaFileModel;

public class FileDataLoader extends DataHolder<WaFileModel> {
    @Override
    protected WaFileModel loadData() {
        return loadFileModel();
    }

    protected WaFileModel loadFileModel() {
        return JsonReflector.fromJsonString(WaFileModel.class, json);
    }
}
