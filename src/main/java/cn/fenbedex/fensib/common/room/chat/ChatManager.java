/*
 * Runs chat rooms for the whole process as a singleton. The room store (ChatRoomManager) and the
 * GroupNotificationManager exist only after initStores' RoomLoadTask reports success, so most
 * methods check them for null and do nothing until then. An unread total is kept and pushed to
 * listeners. HTTP calls fetch, create, join, leave and destroy private and group rooms, turning
 * JSON replies into WaTalkModel objects that go into the store and are shown through ChatRoomView
 * or PrivateTalkView. Destructive actions open an ActionDialog and run only on confirm. Group
 * rooms without an avatar get one built from member avatars, uploaded and posted back to the room.
 */
package cn.fenbedex.fensib.common.room.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import cn.fenbedex.corelib.core.ActionCallback;
import cn.fenbedex.corelib.core.ExceptionCallback;
import cn.fenbedex.corelib.core.Logger;
import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.corelib.core.PairResultCallback;
import cn.fenbedex.corelib.core.utils.WaBitmapUtil;
import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.chat.group.GroupRoomInfo;
import cn.fenbedex.fensib.chat.list.ChatListItem;
import cn.fenbedex.fensib.chat.list.WaUserInfoModel;
import cn.fenbedex.fensib.card_feature.talk.private_talk.PrivateTalkView;
import cn.fenbedex.fensib.common.WaLabChatModel;
import cn.fenbedex.fensib.home.user.profile.ProfileApi;
import cn.fenbedex.fensib.universe.chat.room.data.WaChatSqlModel;
import cn.fenbedex.fensib.universe.contact.ContactItem;
import cn.fenbedex.fensib.universe.contact.select.ContactSelectListener;
import cn.fenbedex.fensib.universe.contact.select.ContactSelectView;
import cn.fenbedex.fensib.widget.AvatarGroupView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActionDialog;
import unnamed.BackPressHandler;
import unnamed.ChatRoomView;
import unnamed.ClickGuard;
import unnamed.EventTracker;
import unnamed.GroupNotificationManager;
import unnamed.HttpClient;
import unnamed.MediaUploader;
import unnamed.NotificationCallback;
import unnamed.SendingMessageState;
import unnamed.StringUtils;
import unnamed.UserManager;
import unnamed.ViewHost;

public class ChatManager {
    /**
     * Room store; null until RoomLoadTask succeeds and null again after release, so every user
     * must tolerate null.
     */
    private ChatRoomManager talkStore;
    /**
     * Notification manager created together with talkStore; registerListener drops registrations
     * while it is null.
     */
    private GroupNotificationManager messageManager;
    /**
     * Kept so that a ChatRoomManager created later in initStores can be handed the listener set
     * earlier; clearCaches forgets it.
     */
    private ChatModelListener listener;
    /**
     * Guards initStores against running twice. It is set before the asynchronous load finishes, so
     * a load that reports false leaves it true and the stores null until release resets it.
     */
    private boolean initialized;
    /**
     * Fallback unread count, returned by getUnreadTotal only when neither store exists;
     * add/subtract adjust it and refreshUnread overwrites it.
     */
    private int unreadCount;
    /**
     * Each change to the unread count is sent to these listeners; clearCaches empties the list.
     */
    private ArrayList<OnPositionChangedListener> unreadListeners = new ArrayList<>();
    /**
     * notifyReady calls each of these with null once the stores are built.
     */
    private ArrayList<ValueResultCallback> readyListeners = new ArrayList<>();

    /**
     * Base query for expert room lookup; fetchExpertInfo appends the user id directly.
     */
    static String expertInfoUrl = "https://api.chatroom.example/arena/room/expert/get?expert_uid=";

    /**
     * Static lookup of a room's details. The callback gets a GroupRoomInfo only when the transport
     * succeeded, err_no reads as 0 and a result object is present. Other failures pass a new bare
     * Exception with null, and a parse failure passes the JSONException itself.
     */
    public static void fetchGroupInfo(String roomId, final ResultCallback<GroupRoomInfo> callback) {
        String url = "https://api.chatroom.example/arena/room/expert/get?uid=" + AppConfig.getUid() + "&room=" + roomId;
        HttpClient.get(url, new HttpClient.HttpCallback() {
            @Override
            public void done(Exception e, String s) {
                if (e != null || s == null) {
                    callback.onResult(new Exception(), null);
                    return;
                }

                try {
                    JSONObject object = new JSONObject(s);

                    // optInt yields 0 when err_no is absent, so a reply with no err_no field is
                    // treated as success here.
                    if (object.optInt("err_no") != 0) {
                        callback.onResult(new Exception(), null);
                        return;
                    }

                    JSONObject result = object.optJSONObject("result");
                    if (result == null) {
                        callback.onResult(new Exception(), null);
                        return;
                    }

                    GroupRoomInfo groupInfo = GroupRoomInfo.fromJson(result);
                    callback.onResult(null, groupInfo);
                } catch (JSONException ignore) {
                    ignore.printStackTrace();
                    callback.onResult(ignore, null);

                }

            }
        });

    }


    /**
     * Lazily created through the holder class, so the instance is built on first use with the
     * JVM's class-initialisation guarantees.
     */
    public static ChatManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Stores are loaded at construction only for a logged-in user; otherwise initStores must be
     * called after login.
     */
    private ChatManager() {
        if (AppConfig.isLogin()) {
            initStores();
        }
    }

    /**
     * Drops unread listeners, releases the room store, removes notification listeners and forgets
     * the stored listener, but keeps the store references; release is what nulls them.
     */
    public void clearCaches() {
        unreadListeners.clear();
        if (talkStore != null) {
            talkStore.release();
        }

        if (messageManager != null) {
            messageManager.clearModelListeners();
        }

        listener = null;
    }

    /**
     * Full teardown: after clearing, nulls both stores and resets initialized so a later
     * initStores (for example after another login) loads again. It also disconnects EventTracker.
     */
    public void release() {
        clearCaches();
        talkStore = null;
        messageManager = null;
        initialized = false;

        EventTracker.getInstance().disconnect();
    }

    /**
     * Starts the background room load for the current uid. Only a true result creates both stores,
     * wires the remembered listener and then notifies ready listeners.
     */
    public void initStores() {
        if (initialized) {
            return;
        }

        // Set before the async task runs, so a second call while the load is still pending returns
        // early instead of starting another load.
        initialized = true;
        int uid = AppConfig.getUid();

        RoomLoadTask loadTask = new RoomLoadTask();
        loadTask.setCallback(new ValueResultCallback<Boolean>() {
            @Override
            public void onResult(Boolean data) {
                if (data) {
                    messageManager = new GroupNotificationManager();
                    talkStore = new ChatRoomManager();
                    if (listener != null) {
                        talkStore.setListener(listener);
                    }
                    // Called after both fields are assigned, so ready listeners that call
                    // getTalkStore receive a non-null store.
                    notifyReady();
                }
            }
        });

        loadTask.execute(uid);
    }

    /**
     * Removal only; readyListeners is never cleared, not even by clearCaches or release.
     */
    public void removeReadyListener(ValueResultCallback listener) {
        readyListeners.remove(listener);
    }

    /**
     * Every ready listener gets null as its value; the call itself is the signal.
     */
    public void notifyReady() {
        for (ValueResultCallback iterator : readyListeners) {
            iterator.onResult(null);
        }
    }

    /**
     * Silently ignored while messageManager is null, so callers registering before the stores are
     * ready lose the registration.
     */
    public void registerListener(int messageType, NotificationCallback callback) {
        if (messageManager != null) {
            messageManager.registerListener(messageType, callback);
        }
    }

    /**
     * No clamping here: a negative value lowers the count, which may drop below zero.
     */
    public void addUnread(int value) {
        unreadCount += value;
        notifyUnreadChanged();
    }

    /**
     * Zero is skipped without notifying. Other values are subtracted and clamped at 0; for
     * example, count 3 minus 5 gives -2, stored as 0, and listeners receive 0.
     */
    public void subtractUnread(int value) {
        if (value == 0) {
            return;
        }

        unreadCount -= value;

        if (unreadCount < 0) {
            unreadCount = 0;
        }

        notifyUnreadChanged();
    }

    private void setUnread(int value) {
        unreadCount = value;
        notifyUnreadChanged();
    }

    /**
     * Recomputes from the stores. When neither store exists, getUnreadTotal returns the current
     * field, so this only re-notifies with the same value.
     */
    public void refreshUnread() {
        int unreadTotal = getUnreadTotal();
        setUnread(unreadTotal);
    }

    /**
     * Pushes the current unreadCount, not a delta, to each listener in registration order.
     */
    public void notifyUnreadChanged() {
        for (OnPositionChangedListener iterator : unreadListeners) {
            iterator.onPositionChanged(unreadCount);
        }
    }


    public ChatRoomManager getTalkStore() {
        return talkStore;
    }

    /**
     * Calls resume on the room store and refresh on the notification manager, each only if it
     * exists.
     */
    public void persist() {
        if (talkStore != null) {
            talkStore.resume();
        }

        if (messageManager != null) {
            messageManager.refresh();
        }
    }

    /**
     * No-op before the stores are loaded.
     */
    public void updateTalk(WaTalkModel model) {
        if (talkStore == null) {
            return;
        }

        talkStore.updateRoom(model);
    }

    /**
     * Gets or creates the private room with otherUid. A room already in the store is returned as
     * is; otherwise a new model is filled from the reply, added to the store and returned. An
     * unparseable reply, a missing store or a JSONException ends without calling the callback.
     */
    public void fetchPrivateRoom(int otherUid, final ResultCallback<WaTalkModel> callback) {
        int uid = UserManager.getInstance().getUserId();

        String url = "";
        url = "https://api.chatroom.example/arena/room/private/get?version=02&other_uid="
                + otherUid + "&uid=" + uid
                + "&allow_background_empty=true";

        HttpClient.get(url, new HttpClient.HttpCallback() {
            @Override
            public void done(Exception e, String s) {
                // The transport error e is not checked; a failed request is caught here because
                // parseJson yields null.
                JSONObject object = ClickGuard.parseJson(s);
                if (object == null) {
                    return;
                }

                try {

                    String roomId = object.optString("room");
                    // The store can have been released while the request was in flight.
                    if (talkStore == null)return;
                    WaTalkModel model = talkStore.findRoom(roomId);

                    if (model != null) {
                        if (callback != null) callback.onResult(null, model);
                        return;
                    }

                    model = new WaTalkModel();
                    // Type 3 is the value both private-room paths in this class assign.
                    model.mType = 3;
                    model.mRoomId = roomId;

                    ChatRoomManager.parseRoom(object, model);

                    JSONArray mmbers = object.optJSONArray("members");
                    // Member ids come from the reply's members array if present. Otherwise they
                    // are built from first_uid and second_uid, whose getLong throws JSONException
                    // when absent, which skips the callback.
                    if (mmbers != null) {
                        model.mMembers = mmbers.toString();
                    } else {
                        JSONArray members = new JSONArray();
                        members.put(object.getLong("first_uid"));
                        members.put(object.getLong("second_uid"));
                        model.mMembers = members.toString();
                    }
                    // Called after all fields are assigned, so it sees the finished model.
                    model.initHelper();
                    talkStore.addRoom(model);
                    if (callback != null) {
                        callback.onResult(null, model);
                    }

                } catch (JSONException ignore) {

                }


            }
        });

    }

    /**
     * Resolves the other user's nickname and avatar first, then opens the chat with them; the
     * error argument is not checked.
     */
    public void openPrivateChat(final Context context, final int otherUid) {
        UserManager.getInstance().fetchUserInfo(otherUid,new ResultCallback<WaUserInfoModel>() {
            @Override
            public void onResult(Exception err, WaUserInfoModel data) {
                openPrivateChatWith(context,otherUid,data.getNickName(),data.getAvatar());
            }
        });
    }

    /**
     * Opens a private chat screen with otherUid. It needs a ready account (otherwise shows the
     * account page), fetches the room id from the server, then shows the stored room or a newly
     * built one. The given name and avatar are set before ChatRoomManager.parseRoom runs, so
     * anything it assigns to those fields replaces them.
     */
    public void openPrivateChatWith(final Context context, final int otherUid, final String name, final String avatar) {
        if (!UserManager.getInstance().isAccountReady()) {
            UserManager.getInstance().openAccountPage();
            return;
        }

        int uid = UserManager.getInstance().getUserId();

        String url = "";
        url = "https://api.chatroom.example/arena/room/private/get?version=02&other_uid="
                + otherUid + "&uid=" + uid
                + "&allow_background_empty=true";

        HttpClient.get(url, new HttpClient.HttpCallback() {
            @Override
            public void done(Exception e, String s) {

                JSONObject object = ClickGuard.parseJson(s);
                if (object == null) {
                    return;
                }

                // Stops if the screen that asked has started finishing, so no view is attached to
                // a dying context.
                if (ClickGuard.isFinishing(context)) {
                    return;
                }

                try {

                    String roomId = object.optString("room");
                    if (talkStore == null)return;
                    WaTalkModel model = talkStore.findRoom(roomId);
                    if (model != null) {
                        ChatRoomView talkView = new ChatRoomView(context, model);
                        // An existing room is shown without rebuilding its model.
                        AppUiManager.getInstance().attachView(talkView, new BackPressHandler.CollectionSourceOption());
                        return;
                    }

                    model = new WaTalkModel();
                    model.mType = 3;
                    model.mRoomId = roomId;
                    model.mName = name;
                    model.mAvatar = avatar;
                    ChatRoomManager.parseRoom(object, model);
                    JSONArray mmbers = object.optJSONArray("members");
                    if (mmbers != null) {
                        model.mMembers = mmbers.toString();
                    } else {
                        JSONArray members = new JSONArray();
                        // Fallback member list from the two participant ids; a missing id throws
                        // and nothing is shown.
                        members.put(object.getLong("first_uid"));
                        members.put(object.getLong("second_uid"));
                        model.mMembers = members.toString();
                    }
                    model.initHelper();

                    talkStore.addRoom(model);
                    ChatRoomView talkView = new ChatRoomView(context, model);
                    AppUiManager.getInstance().attachView(talkView, new BackPressHandler.CollectionSourceOption());
                } catch (JSONException ignore) {

                }


            }
        });


    }

    /**
     * Opens a group chat from already fetched room info. A stored room gets its joined flag
     * refreshed and is shown. Otherwise a type-5 model is built from the info, stored, shown
     * immediately, and, when it has no avatar, given a composite one asynchronously.
     */
    public void openGroupChat(final Context context, final GroupRoomInfo mExtraModel) {
        if (!UserManager.getInstance().isAccountReady()) {
            UserManager.getInstance().openAccountPage();
            return;
        }

        if (talkStore == null) {
            return;
        }

        WaTalkModel model = talkStore.findRoom(mExtraModel.getRoomId());
        if (model != null) {
            model.mJoined = mExtraModel.isJoined();
            ChatRoomView talkView = new ChatRoomView(context, model);
            AppUiManager.getInstance().attachView(talkView, new BackPressHandler.CollectionSourceOption());
            return;
        }

        // Holds member user ids only; the host is stored separately in mHost as a string.
        JSONArray members = new JSONArray();

        for (WaUserInfoModel member : mExtraModel.getMembers()) {
            members.put(member.getUserId());
        }


        final WaTalkModel newModel = new WaTalkModel();
        newModel.mType = 5;
        newModel.mRoomId = mExtraModel.getRoomId();
        newModel.mName = mExtraModel.getName();
        newModel.mAvatar = mExtraModel.getAvatar();
        newModel.mMembers = members.toString();
        newModel.mHost = String.valueOf(mExtraModel.getHost().getUserId());
        newModel.mJoined = mExtraModel.isJoined();
        newModel.mSize = mExtraModel.getSize();
        newModel.mExtraModel = mExtraModel;

        newModel.mBackground = mExtraModel.getBackground();

        // Only group and capacity go into the extra data here, whereas loadExpertRoom stores the
        // whole result object.
        JSONObject extraData = new JSONObject();
        try {
            extraData.put("group", mExtraModel.getGroup());
            extraData.put("capacity", mExtraModel.getCapacity());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        newModel.mExtraData = extraData.toString();
        newModel.initHelper();


        // initHelper may leave the time at 0; the current time is used then so the new room has a
        // non-zero update time.
        if (newModel.mLastUpdateTime == 0) {
            newModel.mLastUpdateTime = System.currentTimeMillis();
        }

        talkStore.addRoom(newModel);
        ChatRoomView talkView = new ChatRoomView(context, newModel);
        AppUiManager.getInstance().attachView(talkView, new BackPressHandler.CollectionSourceOption());

        // Without an avatar, build one from the host's and members' avatars
        if (ClickGuard.isEmpty(newModel.mAvatar)) {
            // Host avatar first, then each member's; for example, a host with three members gives
            // four URLs for the composite image.
            ArrayList<String> headUrls = new ArrayList<>();
            headUrls.add(mExtraModel.getHost().getAvatar());
            for (WaUserInfoModel member : mExtraModel.getMembers()) {
                headUrls.add(member.getAvatar());
            }

            // The view is already on screen, so the new avatar arrives later; changeModel
            // propagates it to whatever observes the model.
            shareSnapshotTo(context, newModel.mRoomId, headUrls, new ResultCallback<String>() {
                @Override
                public void onResult(Exception e, String data) {
                    newModel.mAvatar = data;
                    newModel.changeModel();
                }
            });

        }
    }

    /**
     * Fetches room details and shows the room as joined, without looking it up in the store first.
     * Any exception, including missing fields, absent result or a null store, is swallowed and
     * nothing is shown.
     */
    public void loadExpertRoom(final Context context, final String roomId) {
        String url = "https://api.chatroom.example/arena/room/expert/get?uid=" + AppConfig.getUid() + "&room=" + roomId;

        HttpClient.get(url, new HttpClient.HttpCallback() {
            @Override
            public void done(Exception e, String s) {

                try {
                    JSONObject object = new JSONObject(s);
                    JSONObject result = object.optJSONObject("result");

                    String name = result.optString("name");
                    String avatar = result.optString("avatar");

                    JSONArray members = new JSONArray();

                    JSONArray mmbers = result.optJSONArray("members");

                    // Each member's uid is read with optInt, so a member object without uid
                    // contributes 0.
                    for (int index = 0; index < mmbers.length(); index++) {
                        JSONObject member = mmbers.getJSONObject(index);
                        members.put(member.optInt("uid"));
                    }

                    JSONObject host = result.optJSONObject("host");

                    WaTalkModel talkModel = new WaTalkModel();
                    talkModel.mType = 5;
                    talkModel.mRoomId = roomId;
                    talkModel.mName = name;
                    talkModel.mAvatar = avatar;
                    talkModel.mMembers = members.toString();
                    talkModel.mHost = String.valueOf(host.optInt("uid"));
                    talkModel.mJoined = true;
                    talkModel.mSize = result.optInt("size");
                    // Keeps the entire result JSON as extra data.
                    talkModel.mExtraData = result.toString();
                    talkModel.initHelper();


                    if (talkModel.mLastUpdateTime == 0) {
                        talkModel.mLastUpdateTime = System.currentTimeMillis();
                    }

                    talkStore.addRoom(talkModel);
                    ChatRoomView talkView = new ChatRoomView(context, talkModel);
                    AppUiManager.getInstance().attachView(talkView, new BackPressHandler.CollectionSourceOption());

                } catch (Exception ignore) {

                }

            }
        });
    }

    /**
     * Opens a group room from values the caller already has, shown in PrivateTalkView. mmbers is
     * stored verbatim, intro is stored as the "group" key of the extra data, and no update time is
     * stamped, unlike openGroupChat.
     */
    public void openGroupRoom(final Context context, String roomId, int host, String name,
                              String intro, String avatar, String mmbers) {
        if (!UserManager.getInstance().isAccountReady()) {
            UserManager.getInstance().openAccountPage();
            return;
        }

        if (talkStore == null) {
            return;
        }

        WaTalkModel model = talkStore.findRoom(roomId);
        // An existing room is marked joined and shown as is; the other arguments are ignored in
        // that case.
        if (model != null) {
            model.mJoined = true;
            PrivateTalkView talkView = new PrivateTalkView(context, model);
            AppUiManager.getInstance().attachView(talkView, new BackPressHandler.CollectionSourceOption());
            return;
        }

        model = new WaTalkModel();
        model.mType = 5;
        model.mRoomId = roomId;
        model.mName = name;
        model.mAvatar = avatar;
        model.mMembers = mmbers;
        model.mHost = String.valueOf(host);
        model.mJoined = true;

        JSONObject object = new JSONObject();
        try {
            object.put("group", intro);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        model.mExtraData = object.toString();
        model.initHelper();

        talkStore.addRoom(model);
        PrivateTalkView talkView = new PrivateTalkView(context, model);
        AppUiManager.getInstance().attachView(talkView, new BackPressHandler.CollectionSourceOption());
    }

    /**
     * True when the current user is the host or appears among the members; null info counts as not
     * a member.
     */
    public boolean isMember(GroupRoomInfo extraModel) {
        if (extraModel == null) {
            return false;
        }

        if (extraModel.getHost().getUserId() == AppConfig.getUid()) {
            return true;
        }

        // getMembers is cast to ArrayList, so its result must be an ArrayList.
        ArrayList<WaUserInfoModel> members = (ArrayList<WaUserInfoModel>) extraModel.getMembers();
        for (int index = 0; index < members.size(); index++) {
            WaUserInfoModel member = members.get(index);
            if (member.getUserId() == AppConfig.getUid()) {
                return true;
            }
        }

        return false;
    }


    /**
     * Asks the server to add the current user to the room, then loads and shows it via
     * loadExpertRoom.
     */
    public void joinExpertRoom(final Context context, final String roomId) {
        String url = "https://api.chatroom.example/arena/room/expert/join?uid=" + AppConfig.getUid() + "&room=" + roomId;

        HttpClient.get(url, new HttpClient.HttpCallback() {
            @Override
            public void done(Exception e, String s) {
                if (e != null || s == null) {
                    return;
                }

                JSONObject object = ClickGuard.parseJson(s);
                if (object == null) {
                    return;
                }

                // This reply is judged by err_code, while fetchGroupInfo and leaveRoom use err_no;
                // the server's err_msg is shown on failure.
                if (object.optInt("err_code") != 0) {
                    AppUiManager.getInstance().showDarkToast(object.optString("err_msg"));
                    return;
                }

                loadExpertRoom(context, roomId);


            }
        });
    }

    /**
     * Sums the unread counts of whichever stores exist; for example, 4 in rooms plus 2 in
     * notifications gives 6. With no store, the stored field is returned instead. The local
     * variable shadows the field, hence this.unreadCount at the end.
     */
    public int getUnreadTotal() {
        boolean hasStore = false;
        int unreadCount = 0;

        if (talkStore != null) {
            unreadCount += talkStore.getUnreadCount();
            hasStore = true;
        }

        if (messageManager != null) {
            unreadCount += messageManager.getUnreadCount();
            hasStore = true;
        }

        if (hasStore) {
            return unreadCount;
        }

        return this.unreadCount;
    }

    /**
     * Only stores the listener. initStores passes it to a store it creates later, but an already
     * existing talkStore is not updated here.
     */
    public void setListener(ChatModelListener listener) {
        this.listener = listener;
    }

    /**
     * Holder idiom for the lazy singleton in getInstance.
     */
    private static final class InstanceHolder {
        static final ChatManager INSTANCE = new ChatManager();
    }


    /**
     * Plain holder with a setter and getter; no other method here reads it.
     */
    private JSONObject extraData;

    public void setExtraData(JSONObject extraData) {
        this.extraData = extraData;
    }

    public JSONObject getExtraData() {
        return extraData;
    }


    /**
     * Removes the room from the store. Any exception, including the one from a null store, is
     * swallowed, so this never throws.
     */
    public void storeModel(WaTalkModel model) {
        if (model == null) return;
        try {
            getTalkStore().removeRoom(model);
        } catch (Exception e) {

        }

    }

    /**
     * Confirms, then removes the room from the store, deletes its saved messages and clears its
     * in-memory provider.
     */
    public void clearHistory(final WaTalkModel model, final ValueResultCallback<String> callback) {
        ActionDialog actionDialog = AppUiManager.getInstance().createDialog();

        actionDialog.setOnConfirmListener(new ExceptionCallback() {
            @Override
            public void onComplete(Exception e) {
                getInstance().storeModel(model);
                WaChatSqlModel.deleteRoom(model.mRoomId);
                model.getProvider().clear();
            }
        });

        // Rooms whose id starts with "private" get the one-to-one wording naming the room; others
        // get the group wording.
        if (model.mRoomId.startsWith("private")) {
            actionDialog.setMessage("删除后，将清空和\"" + model.mName + "\"的全部聊天记录");

        } else {
            actionDialog.setMessage("删除后，将清空群聊\"" + model.mName + "\"的全部聊天记录");
        }
        actionDialog.setButtonText("清空");
        actionDialog.setWarningStyle(true);
        actionDialog.show();
    }

    /**
     * Confirms, then asks the server to destroy the private room between the current user and the
     * other participant. Any reply that parses as JSON counts as done: the callback gets an empty
     * string, then the room leaves the store.
     */
    public void destroyPrivateRoom(final WaTalkModel model, final ValueResultCallback<String> callback) {
        final ActionDialog actionDialog = AppUiManager.getInstance().createDialog();

        actionDialog.setOnConfirmListener(new ExceptionCallback() {
            @Override
            public void onComplete(Exception e) {
                String url = "https://api.chatroom.example/arena/room/private/destroy?first_uid=" + AppConfig.getUid() +
                        "&second_uid=" + model.getOtherUserId();

                HttpClient.get(url, new HttpClient.HttpCallback() {
                    @Override
                    public void done(Exception e, String s) {
                        JSONObject object = ClickGuard.parseJson(s);
                        if (object == null) return;

                        if (callback != null) {
                            callback.onResult("");
                        }

                        getInstance().storeModel(model);
                    }
                });
            }
        });

        actionDialog.setMessage("要删除和\"" + model.mName + "\"的全部聊天记录吗？");
        actionDialog.setButtonText("确定");
        actionDialog.show();
    }


    /**
     * Clears the room's messages in memory and in the database but, unlike clearHistory, keeps the
     * room in the store.
     */
    public void clearRoomMessages(final WaTalkModel model, final ValueResultCallback<String> callback) {
        final ActionDialog actionDialog = AppUiManager.getInstance().createDialog();

        actionDialog.setOnConfirmListener(new ExceptionCallback() {
            @Override
            public void onComplete(Exception e) {
                model.getProvider().clear();
                WaChatSqlModel.deleteRoom(model.mRoomId);
            }
        });

        if (model.mRoomId.startsWith("private")) {
            actionDialog.setMessage("确定删除和\"" + model.mName + "\"的聊天记录吗？");
        } else {
            actionDialog.setMessage("确定删除群的聊天记录吗？");
        }

        actionDialog.setButtonText("清空");
        actionDialog.setWarningStyle(true);
        actionDialog.show();
    }

    /**
     * Confirms, then removes the friend through ProfileApi. A non-zero code shows the returned
     * text. On code 0 the callback runs, the UI level is reset, and the room is dropped from the
     * store.
     */
    public void deleteFriend(final WaTalkModel model, int userId, String name, final ValueResultCallback<String> callback) {
        final ActionDialog actionDialog = AppUiManager.getInstance().createDialog();

        actionDialog.setOnConfirmListener(new ExceptionCallback() {
            @Override
            public void onComplete(Exception e) {
                ProfileApi.deleteFriend(userId, new PairResultCallback<Integer, String>() {
                    @Override
                    public void onResult(Integer y, String t) {
                        if (y != 0) {
                            AppUiManager.getInstance().showDarkToast(t);
                            return;
                        }

                        if (callback != null) {
                            callback.onResult("");
                        }

                        AppUiManager.getInstance().resetLevel();
                        getInstance().storeModel(model);
                    }
                });
            }
        });

        actionDialog.setMessage("要删除好友\"" + name + "\"吗？");
        actionDialog.setButtonText("确定");
        actionDialog.show();
    }

    /**
     * Confirms, then asks the server to remove the current user from the room. Non-zero err_no
     * shows the server message if there is one. Success shows a toast, drops the room from the
     * store and calls callback, which is used without a null check, so callers must pass one.
     */
    public void leaveRoom(Context context, final WaTalkModel model, final ValueResultCallback<String> callback) {
        final ActionDialog actionDialog = AppUiManager.getInstance().createDialog();
        actionDialog.setOnConfirmListener(new ExceptionCallback() {
            @Override
            public void onComplete(Exception e) {
                String url = "https://api.chatroom.example/arena/room/expert/leave?uid=" + AppConfig.getUid() + "&room=" + model.mRoomId;
                HttpClient.get(url, new HttpClient.HttpCallback() {
                    @Override
                    public void done(Exception e, String s) {
                        if (e != null || s == null) {
                            return;
                        }

                        try {
                            JSONObject object = new JSONObject(s);
                            if (object.optInt("err_no") != 0) {
                                String errMsg = object.optString("err_msg");
                                if (!StringUtils.isEmpty(errMsg)) {
                                    AppUiManager.getInstance().showWarningToast(errMsg);
                                }

                                return;
                            }

                            AppUiManager.getInstance().showSuccessToast("退出成功");
                            getInstance().storeModel(model);
                            callback.onResult("");
                        } catch (JSONException ignore) {
                            ignore.printStackTrace();
                        }

                    }
                });
            }
        });

        actionDialog.setMessage("要退出聊天室\"" + model.mName + "\" 并删除全部聊天记录吗？");
        actionDialog.setButtonText("确定");
        actionDialog.setWarningStyle(true);
        actionDialog.show();

    }

    /**
     * Group creation with no preselected user.
     */
    public void createGroup(Context context) {
        createGroupWithUser(context, null);
    }

    /**
     * Shows a contact picker and turns the selection into a new group. With a given user, that
     * user is kept out of the list but added as a member. Choosing exactly one contact with no
     * given user opens a private chat instead.
     */
    public void createGroupWithUser(final Context context, final WaUserInfoModel user) {
        ContactSelectView contactSelectView = null;

        if (user == null) {
            contactSelectView = new ContactSelectView(context, "发起群聊");
        } else {
            ArrayList<Integer> filterIds = new ArrayList<>();
            filterIds.add(user.mUserId);
            contactSelectView = new ContactSelectView(context, "发起群聊", filterIds);
        }

        contactSelectView.setOnContactSelectListener(new ContactSelectListener() {
            @Override
            public void onContactsSelected(ArrayList<ContactItem> models) {
                if (models == null || models.isEmpty()) {
                    return;
                }

                if (models.size() == 1 && user == null) { // 有用户仅仅选择了一个人，那么直接开始私聊吧
                    AppUiManager.getInstance().handleBack();
                    int targetId = models.get(0).getUserId();
                    getInstance().openPrivateChat(context, targetId);
                    return;
                }

                // Members are the given user, if any, then every selected contact.
                ArrayList<Integer> members = new ArrayList<>();
                if (user != null) {
                    members.add(user.mUserId);
                }

                for (ContactItem iterator : models) {
                    members.add(iterator.getUserId());
                }

                // Title is own name, the given user's name, then at most the first four selected
                // names, joined with "、". For example, six selected and no user gives own name
                // plus four names.
                StringBuilder title = new StringBuilder();

                title.append(AppConfig.getUserName());
                if (user != null) title.append("、" + user.getNickName());
                int index = Math.min(models.size(), 4);
                for (int i = 0; i < index; i++) {
                    ContactItem iterator = models.get(i);
                    title.append("、" + iterator.getDisplayName());
                }

                // Fixed description, group and empty background values are sent with PRIVATE
                // visibility; the new room id comes back through the callback.
                getInstance().createGroupRoom(title.toString(), "群简介", "9c1ec8645c217a44f61d684846411a62", "", members, "PRIVATE",
                        new ResultCallback<String>() {
                            @Override
                            public void onResult(Exception e, String data) {
                                // joinGroup opens the chat only if the fetched info says the user
                                // has joined.
                                getInstance().joinGroup(context, data);
                            }
                        });
            }
        });

        AppUiManager.getInstance().showView(contactSelectView);
    }

    /**
     * A transport failure yields null; otherwise the callback gets parseRoom's result, which is
     * also null on any error reply.
     */
    public void fetchExpertInfo(int userId, final ValueResultCallback callback) {
        String url = expertInfoUrl + userId;

        HttpClient.get(url, new HttpClient.HttpCallback() {
            @Override
            public void done(Exception e, String s) {
                if (e != null || s == null) {
                    callback.onResult(null);
                    return;
                }

                WaTalkModel roomInfo = parseRoom(s);
                callback.onResult(roomInfo);
            }
        });
    }

    /**
     * Builds a type-5 model from an expert room reply. err_no must be present and 0 and result
     * must be an object; otherwise, or on malformed JSON, the result is null. The host id is read
     * from result's uid field.
     */
    public WaTalkModel parseRoom(String content) {
        WaTalkModel talkModel = null;

        try {
            JSONObject object = new JSONObject(content);
            // Unlike fetchGroupInfo, a reply lacking err_no is rejected here.
            if (!object.has("err_no")) {
                return null;
            }

            if (object.optInt("err_no") != 0) {
                return null;
            }

            JSONObject result = object.optJSONObject("result");

            if (result == null) return null;

            int size = result.optInt("size");
            int host = result.optInt("uid");
            boolean joined = result.optBoolean("joined");
            String room = result.optString("room");
            String avatar = result.optString("avatar");
            String intro = result.optString("desc");
            String name = result.optString("name");

            talkModel = new WaTalkModel();
            talkModel.mHost = host + "";
            talkModel.mSize = size;
            talkModel.mRoomId = room;
            talkModel.mJoined = joined;
            talkModel.mAvatar = avatar;
            talkModel.mDesc = intro;
            talkModel.mName = name;
            talkModel.mType = 5;
            talkModel.mExtraData = result.toString();

        } catch (JSONException ignore) {
            ignore.printStackTrace();
        }

        return talkModel;

    }

    /**
     * Posts a chat message. Room ids not starting with "private" go to the expert endpoint without
     * target_uid; private ones go to the private endpoint and carry target_uid. The model is
     * marked sending first, and a failure while building the body marks it failed.
     */
    public static void sendChatMessage(String roomId, long targetId, String c, WaLabChatModel model, boolean ignoreTime) {
        String url;

        int type;
        if (!roomId.startsWith("private")) {
            url = "https://api.chatroom.example/arena/room/expert/message/post";
            type = 0;
        } else {
            url = "https://api.chatroom.example/arena/room/private/message/post";
            type = 1;
        }

        SendingMessageState messageState = model.getStateUpdater();
        // Set before the request, so the pending state is visible even if the request fails at
        // once.
        messageState.onMessageSending();

        JSONObject object = new JSONObject();
        try {
            object.put("source_uid", AppConfig.getUid());
            if (type != 0) {
                object.put("target_uid", targetId);
            }
            object.put("room", roomId);
            object.put("content", c);
            object.put("type", model.mType);
            postMessage(url, object.toString(), model, ignoreTime);
        } catch (JSONException ignore) {
            messageState.onMessageSendErr(null);
        }

    }

    /**
     * Sends the body and handles the reply on the UI thread via postTask. Unparseable replies fail
     * with null. A reply with an error message fails with that text. Otherwise msg_id and
     * created_at mark success, with the time replaced by 0 when ignoreTime is set.
     */
    private static void postMessage(String url, String c, final WaLabChatModel model, final boolean ignoreTime) {
        HttpClient.sendPost(url, c, new HttpClient.HttpCallback() {
            @Override
            public void done(Exception e, final String content) {
                AppUiManager.getInstance().postTask(new ActionCallback() {
                    @Override
                    public void run() {

                        JSONObject object = ClickGuard.parseJson(content);
                        SendingMessageState messageState = model.getStateUpdater();

                        if (object == null) {
                            messageState.onMessageSendErr(null);
                            return;
                        }

                        // This local shadows the response string; from here on it holds the error
                        // text, which is null when the reply has no error.
                        String content = ClickGuard.getErrorMessage(object);

                        if (content != null) {
                            messageState.onMessageSendErr(content);
                            return;
                        }

                        try {
                            // A missing message object or field throws and is reported as a send
                            // error.
                            JSONObject message = object.getJSONObject("message");
                            if (!ignoreTime) {
                                messageState.onMessageSendSuccess(message.getLong("msg_id"), message.getLong("created_at"));
                            } else {
                                messageState.onMessageSendSuccess(message.getLong("msg_id"), 0);
                            }
                        } catch (JSONException ignore) {
                            messageState.onMessageSendErr(null);
                        }
                    }
                });
            }
        });
    }

    /**
     * Withdraws a sent message. Only rooms starting with "expert" use the expert endpoint; all
     * others, and items without a model, use the private one.
     */
    public static void withdrawMessage(final ChatListItem item, final ExceptionCallback callback) {
        String url;

        if (item.getModel() == null || !((WaLabChatModel) item.getModel()).mRoom.startsWith("expert")) {
            url = "https://api.chatroom.example/arena/room/private/withdraw";
        } else {
            url = "https://api.chatroom.example/arena/room/expert/message/withdraw";
        }

        JSONObject object = new JSONObject();
        WaLabChatModel model = (WaLabChatModel) item.getModel();
        try {
            object.put("source_uid", AppConfig.getUid());
            object.put("msg_id", model.mMessageId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpClient.post(url, object.toString(), new HttpClient.HttpCallback() {
            @Override
            public void done(Exception e, String s) {
                // Transport failure, an empty body, invalid JSON and unparseable JSON each show
                // the same network-error toast.
                if (e != null || StringUtils.isEmpty(s)) {
                    AppUiManager.getInstance().showWarningToast("网络错误，请稍后重试~");
                    return;
                }

                if (!ClickGuard.isValidJson(s)) {
                    AppUiManager.getInstance().showWarningToast("网络错误，请稍后重试~");
                    return;
                }

                JSONObject object = ClickGuard.parseJson(s);
                if (object == null) {
                    AppUiManager.getInstance().showWarningToast("网络错误，请稍后重试~");
                    return;
                }

                int errorNo = ClickGuard.getErrorNo(object);
                if (errorNo != 0) {
                    AppUiManager.getInstance().showWarningToast(ClickGuard.getErrorMessage(object));
                    return;
                }


                // The item is retyped and saved before the callback, so the callback sees the
                // persisted change; failures never reach the callback.
                item.setType("withdrew");

                item.save();

                callback.onComplete(null);

            }
        });
    }

    /**
     * Maps members to their ids and delegates to addMembersRaw.
     */
    public void addMembers(String roomId, ArrayList<WaUserInfoModel> members, final ValueResultCallback<String> callback) {
        JSONArray array = new JSONArray();
        for (int index = 0; index < members.size(); index++) {
            array.put(members.get(index).mUserId);
        }

        addMembersRaw(roomId, array, callback);
    }

    /**
     * Posts the room, member ids and caller uid. If callback is non-null it receives the reply's
     * error message, which is null when there is none. An unparseable reply gives a fixed retry
     * text instead.
     */
    public void addMembersRaw(String roomId, JSONArray members, final ValueResultCallback<String> callback) {
        JSONObject object = new JSONObject();
        try {
            object.put("room", roomId);
            object.put("members", members);
            object.put("uid", AppConfig.getUid());
            String url = "https://api.chatroom.example/arena/room/expert/members/add";
            HttpClient.post(url, object.toString(), new HttpClient.HttpCallback() {
                @Override
                public void done(Exception e, String s) {
                    JSONObject object = ClickGuard.parseJson(s);
                    if (callback == null) {
                        return;
                    }

                    if (object == null) {
                        callback.onResult("稍后重试");
                        return;
                    }

                    callback.onResult(ClickGuard.getErrorMessage(object));
                }
            });
        } catch (JSONException ignore) {
            ignore.printStackTrace();
        }
    }

    /**
     * Maps members to their ids and delegates to removeMembersRaw.
     */
    public void removeMembers(String roomId, ArrayList<WaUserInfoModel> members, final ValueResultCallback<String> callback) {
        JSONArray array = new JSONArray();
        for (int index = 0; index < members.size(); index++) {
            array.put(members.get(index).mUserId);
        }

        removeMembersRaw(roomId, array, callback);
    }

    /**
     * Mirror of addMembersRaw against the remove endpoint, with the same callback convention.
     */
    public void removeMembersRaw(String roomId, JSONArray members, final ValueResultCallback<String> callback) {
        JSONObject object = new JSONObject();
        try {
            object.put("room", roomId);
            object.put("members", members);
            object.put("uid", AppConfig.getUid());
            String url = "https://api.chatroom.example/arena/room/expert/members/remove";
            HttpClient.post(url, object.toString(), new HttpClient.HttpCallback() {
                @Override
                public void done(Exception e, String s) {
                    JSONObject object = ClickGuard.parseJson(s);
                    if (callback == null) {
                        return;
                    }

                    if (object == null) {
                        callback.onResult("请稍后重试");
                        return;
                    }

                    callback.onResult(ClickGuard.getErrorMessage(object));
                }
            });
        } catch (JSONException ignore) {
            ignore.printStackTrace();
        }
    }

    /**
     * Copies the member ids into a JSONArray and delegates to createGroupRoomRaw.
     */
    public void createGroupRoom(String name, String desc, String group, String background, ArrayList<Integer> members,
                                String visibility, final ResultCallback<String> callback) {

        JSONArray list = new JSONArray();
        for (int i = 0; i < members.size(); i++) {
            list.put(members.get(i));
        }

        createGroupRoomRaw(name, desc, group, background, list, visibility, callback);
    }

    /**
     * Creates a room on the server. The reply is nested: result, then its error and room_expert
     * entries, are each read with getString and parsed again as JSON. Only err_code equal to the
     * string "0" returns the new room id. Other codes show err_msg, and transport or parse
     * failures never call the callback.
     */
    public void createGroupRoomRaw(String name, String desc, String group, String background, JSONArray members,
                                   String visibility, final ResultCallback<String> callback) {
        JSONObject object = new JSONObject();
        try {
            object.put("uid", AppConfig.getUid());
            object.put("name", name);
            object.put("desc", desc);
            object.put("group", group);
            object.put("background", background);
            object.put("members", members);
            object.put("visibility", visibility);

            object.put("allow_background_empty", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = "https://api.chatroom.example/arena/room/expert/post";
        HttpClient.post(url, object.toString(), new HttpClient.HttpCallback() {
            @Override
            public void done(Exception e, String s) {
                if (e != null || TextUtils.isEmpty(s)) {
                    return;
                }

                try {
                    JSONObject obj = new JSONObject(s);

                    JSONObject resultObj = new JSONObject(obj.getString("result"));
                    JSONObject obj2 = new JSONObject(resultObj.getString("error"));
                    if ("0".equals(obj2.getString("err_code"))) {
                        long host = 0;
                        JSONArray mmbers = new JSONArray();
                        JSONObject obj3 = new JSONObject(resultObj.getString("room_expert"));
                        String room = obj3.getString("room");
                        JSONArray members = new JSONArray(obj3.getString("members"));
                        for (int i = 0; i < members.length(); i++) {
                            JSONObject member = members.getJSONObject(i);
                            mmbers.put(member.getLong("uid"));
                        }
                        JSONObject hostObj = new JSONObject(obj3.getString("host"));
                        host = hostObj.getLong("uid");
                        boolean joined = obj3.getBoolean("joined");
                        String intro = obj3.getString("name");

                        callback.onResult(null, room);
                    } else {
                        AppUiManager.getInstance().showWarningToast(obj2.getString("err_msg"));
                    }
                } catch (JSONException ignore) {
                    ignore.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetches the room's details and, only if the user is marked joined, closes the current screen
     * and opens the group chat.
     */
    public void joinGroup(final Context context, String roomId) {
        fetchGroupInfo(roomId, new ResultCallback<GroupRoomInfo>() {
            @Override
            public void onResult(Exception e, GroupRoomInfo data) {
                if (e != null || data == null) {
                    return;
                }

                if (data.isJoined()) {
                    AppUiManager.getInstance().handleBack();
                    getInstance().openGroupChat(context, data);
                }
            }
        });

    }

    /**
     * Builds and uploads a composite avatar using the host view's context. With no host yet it
     * retries every 500 ms, without limit, until one exists.
     */
    public void shareSnapshot(final String roomId, final List<String> headUrls,
                              final ResultCallback<String> callback) {
        ViewHost host = AppUiManager.getInstance().getHost();
        if (host == null) {
            // No host view yet, retry later
            AppUiManager.getInstance().postTaskDelayed(new ActionCallback() {
                @Override
                public void run() {
                    shareSnapshot(roomId, headUrls, callback);
                }
            }, 500);

            return;
        }

        shareSnapshotTo(host.getContext(), roomId, headUrls, callback);
    }

    /**
     * Composes the avatars into a 320-sized AvatarGroupView placed in the shared invisible
     * container so it can be drawn. Once loading completes, whatever its error, it snapshots the
     * view, uploads the bitmap, posts the URL as the room avatar and then passes the URL to the
     * callback.
     */
    public void shareSnapshotTo(final Context context, final String roomId,
                                final List<String> headUrls, final ResultCallback<String> callback) {

        final AvatarGroupView avatarGroupView = new AvatarGroupView(context, 320);
        avatarGroupView.loadAvatars(headUrls, new ExceptionCallback() {
            @Override
            public void onComplete(Exception e) {

                // The snapshot must be taken before the container is emptied below.
                Bitmap bitmap = WaBitmapUtil.getSnapBitmap(avatarGroupView);


                MediaUploader.getInstance().uploadBitmap(bitmap, new MediaUploader.UrlCallback() {
                    @Override
                    public void onResult(final String url) {
                        Logger.debug("xyz: url:" + url);

                        // The callback waits for the avatar update, but gets the URL whatever that
                        // update returned.
                        updateGroupAvatar(roomId, url, new ExceptionCallback() {
                            @Override
                            public void onComplete(Exception e) {
                                callback.onResult(null, url);
                            }
                        });
                    }
                });

                // Clears every child of the shared invisible container, not only this view, right
                // after the upload starts.
                AppUiManager.getInstance().getInvisibleView().removeAllViews();
            }
        });

        // The view is added after loadAvatars is called; the snapshot relies on it being attached
        // by the time loading completes.
        AppUiManager.getInstance().getInvisibleView().addView(avatarGroupView);
    }

    /**
     * Posts the new avatar URL for the room and completes with null whatever the reply. If
     * building the JSON body throws, the exception is swallowed and the callback never fires.
     */
    private void updateGroupAvatar(final String roomId, final String avatar, final ExceptionCallback callback) {
        try {

            JSONObject jsonObj = new JSONObject();
            jsonObj.put("uid", AppConfig.getUid());
            jsonObj.put("room", roomId);
            jsonObj.put("avatar", avatar);
            HttpClient.post("https://api.chatroom.example/arena/room/expert/avatar/put", jsonObj.toString(), new HttpClient.HttpCallback() {
                @Override
                public void done(Exception e, String s) {
                    Logger.debug("xyz:updateAvatarOfGroupChat: " + s);
                    callback.onComplete(null);
                }
            });
        } catch (Exception e) {
        }

    }


}
