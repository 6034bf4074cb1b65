/*
 * Holds one user's red packet totals and packet list. getTime returns the mCreatedAt of the list's
 * last packet, or 0 when the list is null or empty.
 */
package unnamed;

import cn.fenbedex.fensib.chat.list.WaUserInfoModel;
import cn.fenbedex.fensib.universe.chat.room.base_data.WaRedPacketModel;

import java.util.ArrayList;

public class RedPacketHistory implements cn.fenbedex.fensib.common.TimedItem {

    public WaUserInfoModel user;
    public double totalAmount;
    public long totalCount;
    public long maxAmount;
    public ArrayList<WaRedPacketModel> packets;

    @Override
    public long getTime() {
        return packets != null && !packets.isEmpty() ? packets.get(packets.size() - 1).mCreatedAt : 0;
    }
}
