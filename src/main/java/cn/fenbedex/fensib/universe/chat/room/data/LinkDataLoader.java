/*
 * Message holder whose model is a WaLinkModel. JsonReflector parses the model from the json field
 * when ensureData first needs it.
 */
package cn.fenbedex.fensib.universe.chat.room.data;

import cn.fenbedex.fensib.framework.yang.json.JsonReflector;
import cn.fenbedex.fensib.universe.chat.room.base_data.WaLinkModel;

public class LinkDataLoader extends DataHolder<WaLinkModel> {
    @Override
    protected WaLinkModel loadData() {
        return loadLinkModel();
    }

    protected WaLinkModel loadLinkModel() {
        return JsonReflector.fromJsonString(WaLinkModel.class, json);
    }
}
