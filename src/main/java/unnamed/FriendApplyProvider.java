/*
 * Turns friend-request notifications from a NotificationListLoader, limited to one type, into
 * GroupNotificationItem rows for a DataListener. fetchFriendApplies wraps the caller's listener
 * and adds it to the loader, and load asks the loader to fetch. Only onData changes its payload;
 * the load-start and result callbacks pass through unchanged.
 */
package unnamed;

import org.json.JSONObject;

import java.util.ArrayList;

import cn.fenbedex.fensib.card_feature.talk.group_notification.detail.GroupNotificationItem;
import cn.fenbedex.fensib.chat.list.WaUserInfoModel;
import cn.fenbedex.fensib.common.provider.DataProviders;

/**
 * Friend requests from the notification center (type 10), as rows: the requester's uid, name and
 * avatar, the request message, and its WaUserFriendApplyModel.
 */
public class FriendApplyProvider {

    private final NotificationListLoader loader =
            new NotificationListLoader(new String[]{String.valueOf(NotificationItem.TYPE_FRIEND_APPLY)});

    public void fetchFriendApplies(final DataProviders.DataListener listener) {
        loader.addListener(new DataProviders.DataListener() {
            @Override
            public void onData(ArrayList data) {
                // A null list stays null and is not turned into an empty list.
                listener.onData(data == null ? null : toRows(data));
            }

            @Override
            public void onResult(boolean empty, boolean err) {
                listener.onResult(empty, err);
            }

            @Override
            public void onLoadStart() {
                listener.onLoadStart();
            }
        });
    }

    public void load() {
        loader.load();
    }

    private static ArrayList<GroupNotificationItem> toRows(ArrayList data) {
        ArrayList<GroupNotificationItem> rows = new ArrayList<>();
        for (Object o : data) {
            // Entries that are not NotificationItem are skipped, so there can be fewer rows than
            // entries in data.
            if (!(o instanceof NotificationItem)) {
                continue;
            }
            NotificationItem item = (NotificationItem) o;
            // parseData runs before item.data is read below.
            item.parseData();
            JSONObject user = item.data == null ? null : item.data.optJSONObject("target_user");
            // A missing target_user still yields a row, built from an empty JSON object.
            WaUserInfoModel requester = new WaUserInfoModel(user == null ? new JSONObject() : user);
            GroupNotificationItem row = new GroupNotificationItem();
            row.id = requester.getUserId();
            row.title = requester.getNickName();
            row.icon = requester.getAvatar();
            // optString gives "" when the request message is absent.
            row.content = item.data == null ? "" : item.data.optString("text");
            // The row keeps the item's model so the request can be acted on from the row.
            row.model = item.model;
            rows.add(row);
        }
        return rows;
    }
}
