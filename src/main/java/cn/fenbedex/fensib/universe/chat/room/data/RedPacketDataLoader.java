/*
 * Message holder whose model is a WaRedPacketModel parsed from json. It adds public total and
 * remaining counts and makes its load methods public.
 */
package cn.fenbedex.fensib.universe.chat.room.data;

import cn.fenbedex.fensib.framework.yang.json.JsonReflector;
import cn.fenbedex.fensib.universe.chat.room.base_data.WaRedPacketModel;

public class RedPacketDataLoader extends DataHolder<WaRedPacketModel> {


    @Override
    public WaRedPacketModel loadData() {
        return loadRedPacketModel();
    }

    public WaRedPacketModel loadRedPacketModel() {
        return JsonReflector.fromJsonString(WaRedPacketModel.class, json);
    }

    public int total;

    public int remaining;

}
