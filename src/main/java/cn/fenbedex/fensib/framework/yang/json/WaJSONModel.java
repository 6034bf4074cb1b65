/*
 * Base for JSON models; toString gives the JSON of the runtime class's own JsonKey fields.
 */
package cn.fenbedex.fensib.framework.yang.json;

import cn.fenbedex.corelib.core.WaINoProGuard;

import java.util.Observable;

public class WaJSONModel extends Observable implements WaINoProGuard{


    @Override
    public String toString() {
        return JsonReflector.toJsonString(this);
    }
}
