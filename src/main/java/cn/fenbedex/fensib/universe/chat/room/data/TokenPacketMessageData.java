/*
 * Loads a token-packet message's data by mapping the row's json string onto WaTokenPacketModel
 * through JsonReflector; loadData only delegates to getTokenPacket.
 */
package cn.fenbedex.fensib.universe.chat.room.data;

import cn.fenbedex.fensib.framework.yang.json.JsonReflector;
import cn.fenbedex.fensib.universe.chat.room.base_data.WaTokenPacketModel;

public class TokenPacketMessageData extends DataHolder<WaTokenPacketModel> {
    public int tokenCount;
    public int tokenValue;

    @Override
    public WaTokenPacketModel loadData() {
        return getTokenPacket();
    }

    public WaTokenPacketModel getTokenPacket() {
        return JsonReflector.fromJsonString(WaTokenPacketModel.class, json);
    }
}
