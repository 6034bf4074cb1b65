/*
 * Holds one user's token packet totals and packet list. getTime returns the mCreatedAt of the
 * list's last packet, or 0 when the list is null or empty.
 */
package unnamed;

import cn.fenbedex.fensib.chat.list.WaUserInfoModel;
import cn.fenbedex.fensib.universe.chat.room.base_data.WaTokenPacketModel;

import java.util.ArrayList;

public class TokenPacketHistory implements cn.fenbedex.fensib.common.TimedItem {
    public WaUserInfoModel user;
    public long totalCoin;
    public long totalCount;
    public long maxCoin;
    public ArrayList<WaTokenPacketModel> packets;

    @Override
    public long getTime() {
        return packets != null && !packets.isEmpty() ? packets.get(packets.size() - 1).mCreatedAt : 0;
    }
}
