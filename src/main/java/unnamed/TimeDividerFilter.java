/*
 * Marks which chat messages should show a time label by setting changed on a DataHolder when it is
 * more than 60 seconds from the time it is compared with. groupByTime walks a list and compares
 * each message with the one before it. It also updates the stored oldestTime and newestTime
 * bounds, which later calls and checkTimeDivider use as reference points. insertTimeDivider also
 * moves oldestTime to each message it marks, so the bounds shift during a pass.
 */
package unnamed;

import cn.fenbedex.fensib.universe.chat.room.data.DataHolder;

import java.util.ArrayList;

//用来控制 messages 显示时间
public class TimeDividerFilter {

    private long oldestTime;
    private long newestTime;

    /*
   遍历整个消息list
    */
    public ArrayList<DataHolder> groupByTime(ArrayList<DataHolder> list, boolean groupAsc) {
        if (list == null || list.isEmpty()) return list;

        // The list itself is copied, but the DataHolder objects are shared, so changed is set on
        // the caller's own items. The returned list keeps the same order.
        ArrayList<DataHolder> copyOfSrcList = new ArrayList<>(list); //只有一个复制功能

        ArrayList<DataHolder> reverseList = new ArrayList<>();
        int i = 0;
        long lastTime = 0; //初始时间0 不与上一条比较
        long firstTime = 0;

        for (DataHolder message : copyOfSrcList) {
            i++ ;

            //根据 top或者bottom,取不同的 时间基点作为标记
            if (i == 1) {
                firstTime = message.createTime;
                if (!groupAsc) {
                    // With groupAsc false, the first message is compared with the stored
                    // oldestTime instead of being skipped by the zero check.
                    lastTime = oldestTime;
                }
            }

            //创建时间 跟上一个对比 ，如果消息时间相差 超过 1分钟，则显示
            insertTimeDivider(lastTime, message);

            lastTime = message.createTime;
            reverseList.add(message);

            //直接在这里 调用show标识 显示
            if (i == copyOfSrcList.size() && groupAsc) {
                insertTimeDivider(newestTime, message);
            }
        }

        if (groupAsc) {
            newestTime = firstTime;
        } else {
            oldestTime = lastTime;
        }
        // On the first call, both bounds are filled, so neither stays 0 after a non-empty list.
        if (newestTime == 0) newestTime = firstTime;
        if (oldestTime == 0) oldestTime = lastTime;
        return reverseList;
    }

    //默认 groupAsc 为 true
    public ArrayList<DataHolder> groupByTimeDefault(ArrayList<DataHolder> list) {
        return groupByTime(list, true);
    }

    //与 oldestTime 比较
    public void checkTimeDivider(DataHolder message) {
        insertTimeDivider(oldestTime, message);
    }

    //距离上一条消息超过 60s 就设置 时显示
    private void insertTimeDivider(long lastTime, DataHolder message) {
        if (message == null) return;
        if (lastTime == 0) return;

        // For example, times 1,000,000 and 1,090,000 differ by 90,000, so the message is marked; a
        // gap of exactly 60,000 is not marked.
        if (!isWithinMinute(message.createTime, lastTime)) {
            message.changed = true;
            oldestTime = message.createTime;
        }
    }

    //判断两个消息之间不超过1分钟，两条消息时间差在1分钟以内返回 true
    private boolean isWithinMinute(long createTime, long lastTime) {
        return Math.abs(createTime - lastTime) <= 60000;
    }
}
