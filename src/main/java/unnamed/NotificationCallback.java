/*
 * Callback contract that receives one loaded list of notification items.
 */
package unnamed;

import java.util.ArrayList;

public interface NotificationCallback {
    void onNotificationsLoaded(ArrayList<NotificationItem> list);
}
