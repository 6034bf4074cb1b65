/*
 * Message holder for notification messages. JsonReflector parses the json field into a
 * WaNotificationModel when ensureData first needs the model.
 */
package cn.fenbedex.fensib.universe.chat.room.data;

import cn.fenbedex.fensib.framework.yang.json.JsonReflector;
import cn.fenbedex.fensib.universe.chat.room.base_data.WaNotificationModel;

public class NotificationDataLoader extends DataHolder<WaNotificationModel> {
    @Override
    protected WaNotificationModel loadData() {
        return loadNotificationModel();
    }

    protected WaNotificationModel loadNotificationModel() {
        return JsonReflector.fromJsonString(WaNotificationModel.class, json);
    }
}
