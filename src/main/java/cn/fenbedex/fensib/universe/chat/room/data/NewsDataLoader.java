/*
 * Message holder whose model is a WaNewsModel. JsonReflector parses the model from the json field
 * when ensureData first needs it.
 */
package cn.fenbedex.fensib.universe.chat.room.data;

import cn.fenbedex.fensib.framework.yang.json.JsonReflector;
import cn.fenbedex.fensib.universe.chat.room.base_data.WaNewsModel;

public class NewsDataLoader extends DataHolder<WaNewsModel> {
    @Override
    protected WaNewsModel loadData() {
        return loadNewsModel();
    }

    protected WaNewsModel loadNewsModel() {
        return JsonReflector.fromJsonString(WaNewsModel.class, json);
    }
}
