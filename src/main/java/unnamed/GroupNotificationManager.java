package unnamed;

import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.WaApplication;
import cn.fenbedex.fensib.card_feature.talk.group_notification.data.WaGroupLegoAuditModel;
import cn.fenbedex.fensib.card_feature.talk.group_notification.data.WaGroupLegoCommentModel;
import cn.fenbedex.fensib.card_feature.talk.group_notification.data.WaGroupLegoLikerModel;
import cn.fenbedex.fensib.card_feature.talk.group_notification.data.WaGroupLegoPostModel;
import cn.fenbedex.fensib.common.room.chat.WaTalkModel;
import cn.fenbedex.fensib.framework.yang.json.JsonReflector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupNotificationManager {

    private List<WaTalkModel> talkModels;

    private boolean initIdle = true;
    private TypedPreference initStatePref;
    private boolean initFailed;
    private boolean fetchIdle = true;
    private TypedPreference startKeyPref;

    private Map<Integer, ArrayList<NotificationItem>> pendingByType = new HashMap<>();
    private Map<Integer, NotificationCallback> listenersByType = new HashMap<>();

    public GroupNotificationManager() {
        initStatePref = new TypedPreference(WaApplication.appContext, AppConfig.getUid() + "group_notification_init_state", 3, false);
        startKeyPref = new TypedPreference(WaApplication.appContext, AppConfig.getUid() + "group_notification_start_key", 2, 0L);

        if (!initStatePref.getBoolean()) {
            initialSync();
        } else {
            fetchStartPage();
        }

        EventTracker.getInstance().addListener("new_user_notification", new SocketEmitter.SocketEventListener() {
            @Override
            public void onEvent(Object... in) {
                onNewUserNotification();
                try {
                    ((SocketAck) in[in.length-1]).reply("new_user_notification_ack");
                } catch (Exception e) {}
            }
        });
    }

    public void registerListener(int type, NotificationCallback callback) {
        listenersByType.put(type, callback);
        ArrayList<NotificationItem> pendings = pendingByType.get(type);
        if (callback != null && pendings != null && !pendings.isEmpty()) {
            callback.onNotificationsLoaded(pendings);
            pendings.clear();
        }
    }

    private void fetchStartPage() {
        // A stored key of 0 means nothing has been fetched yet
        long startKey = startKeyPref.getLong();
        if (startKey == 0) {
            startKey = 999999999;
        }

        String url;
        if (startKey == 999999999) {
            url = String.format("https://api.service.example/note_center/user/notification/list?uid=%s&limit=200&start_key=999999999&order=1", AppConfig.getUid());
        } else {
            url = String.format("https://api.service.example/note_center/user/notification/fetch?uid=%s&limit=400&last_key=%s", AppConfig.getUid(), startKeyPref.getLong());
        }

        HttpClient.fetch(url, new HttpClient.HttpCallback() {
            @Override
            public void done(Exception e, String resp) {
                handleResponse(e, resp, false);
            }
        });
    }

    private void initialSync() {
        if (!initIdle) {
            return;
        }
        initIdle = false;
        initFailed = false;

        String url = String.format("https://api.service.example/note_center/user/notification/list?uid=%s&limit=200&start_key=999999999&order=1", AppConfig.getUid());
        HttpClient.fetch(url, new HttpClient.HttpCallback() {
            @Override
            public void done(Exception e, String resp) {
                initFailed = !handleResponse(e, resp, true);

                initIdle = true;
                if (!initFailed) {
                    initStatePref.set(Boolean.valueOf(true));
                }
            }
        });
    }

    private boolean handleResponse(Exception e, String resp, boolean sorted) {
        if (e != null || resp == null) {
            return false;
        }

        JSONObject result = ClickGuard.parseJson(resp);
        if (result == null) {
            return false;
        }

        try {
            JSONArray list = result.getJSONArray("list");
            Map<Integer, ArrayList<NotificationItem>> initialDataByType = new HashMap<>();

            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);
                NotificationItem notify = JsonReflector.fromJsonObject(NotificationItem.class, item);
                if (notify != null) {
                    notify.parseData();
                    startKeyPref.set(Long.valueOf(Math.max(notify.key, startKeyPref.getLong())));
                } else {
                    continue;
                }

                if (isSelfNotification(notify)) {
                    continue;
                }

                ArrayList<NotificationItem> dataList = initialDataByType.get(notify.itemType);
                if (dataList == null) {
                    dataList = new ArrayList<>();
                    initialDataByType.put(notify.itemType, dataList);
                }
                dataList.add(notify);
            }

            // Deliver to registered listeners, keep the rest until one registers
            for (Map.Entry<Integer, ArrayList<NotificationItem>> entry : initialDataByType.entrySet()) {
                int type = entry.getKey();
                ArrayList<NotificationItem> items = entry.getValue();

                NotificationCallback callback = listenersByType.get(type);
                if (callback != null) {
                    callback.onNotificationsLoaded(items);
                } else {
                    ArrayList<NotificationItem> pending = pendingByType.get(type);
                    if (pending == null) {
                        pending = new ArrayList<>();
                        pendingByType.put(type, pending);
                    }
                    pending.addAll(items);
                }
            }

            if (!sorted && list.length() >= 1000) {
                fetchNewer();
            }
            return true;
        } catch (JSONException ex) {

        }
        return false;
    }

    // Dismissed audits and actions by the current user are not shown
    private boolean isSelfNotification(NotificationItem item) {
        if (item.model instanceof WaGroupLegoAuditModel) {
            if ("DISS".equals(((WaGroupLegoAuditModel) item.model).mState)) {
                return true;
            }
        } else if (item.model instanceof WaGroupLegoPostModel) {
            if (((WaGroupLegoPostModel) item.model).mSourceUser.mUid == AppConfig.getUid()) {
                return true;
            }
        } else if (item.model instanceof WaGroupLegoLikerModel) {
            if (((WaGroupLegoLikerModel) item.model).mAuditor.mUid == AppConfig.getUid()) {
                return true;
            }
        } else if (item.model instanceof WaGroupLegoCommentModel) {
            if (((WaGroupLegoCommentModel) item.model).mCommenter.mUid == AppConfig.getUid()) {
                return true;
            }
        }
        return false;
    }

    public void refresh() {
        fetchNewer();
    }

    public void onNewUserNotification() {
        fetchNewer();
    }

    public void fetchNewer() {
        if (!initStatePref.getBoolean()) {
            initialSync();
            return;
        }
        if (!fetchIdle) {
            return;
        }

        fetchIdle = false;

        String url = String.format("https://api.service.example/note_center/user/notification/fetch?uid=%s&limit=1000&last_key=%s", AppConfig.getUid(), startKeyPref.getLong());
        HttpClient.fetch(url, new HttpClient.HttpCallback() {
            @Override
            public void done(Exception e, String resp) {
                handleResponse(e, resp, false);
                fetchIdle = true;
            }
        });
    }

    public int getUnreadCount() {
        if (talkModels == null) {
            return 0;
        }
        int num = 0;
        for (WaTalkModel model : new ArrayList<>(talkModels)) {
            if (model.mType == 0) {
                continue;
            } else {
                num += model.mUnReadNum;
            }
        }
        return num;
    }

    public void clearModelListeners() {
        if (talkModels == null) {
            return;
        }
        for (WaTalkModel model : new ArrayList<>(talkModels)) {
            model.clearListener();
        }
    }
}
