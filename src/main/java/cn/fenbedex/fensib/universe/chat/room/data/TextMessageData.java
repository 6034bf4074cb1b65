/*
 * Builds the text payload of a message row: json holding a JSON object is mapped onto WaTextModel
 * through JsonReflector, and any other value becomes the model's mText unchanged.
 */
package cn.fenbedex.fensib.universe.chat.room.data;

import cn.fenbedex.fensib.framework.yang.json.JsonReflector;
import cn.fenbedex.fensib.universe.chat.room.base_data.WaTextModel;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ClickGuard;

public class TextMessageData extends DataHolder {
    @Override
    protected Object loadData() {
        return getTextModel();
    }

    protected WaTextModel getTextModel() {
        if (ClickGuard.isNotEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                return JsonReflector.fromJsonObject(WaTextModel.class, jsonObject);
            } catch (JSONException ignore) {
            }
        }


        // Reached for empty json or on a parse error, e.g. json "hi" fails to parse and yields
        // mText "hi".
        WaTextModel textModel = new WaTextModel();
        textModel.mText = json;
        return textModel;
    }
}
