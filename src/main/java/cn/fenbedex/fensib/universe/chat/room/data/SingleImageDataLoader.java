/*
 * Message holder whose model is a WaSingleImageModel. JsonReflector parses the model from the json
 * field when ensureData first needs it.
 */
package cn.fenbedex.fensib.universe.chat.room.data;

import cn.fenbedex.fensib.framework.yang.json.JsonReflector;
import cn.fenbedex.fensib.universe.chat.room.base_data.WaSingleImageModel;

public class SingleImageDataLoader extends DataHolder<WaSingleImageModel> {
    @Override
    protected WaSingleImageModel loadData() {
        return loadSingleImageModel();
    }

    protected WaSingleImageModel loadSingleImageModel() {
        return JsonReflector.fromJsonString(WaSingleImageModel.class, json);
    }
}
