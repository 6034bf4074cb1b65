/*
 * Keeps the in-memory list of private and expert chat rooms and feeds socket pushes into them. The
 * constructor opens two per-user preferences that hold the highest offline message id seen for
 * each room kind. It then starts loading the stored rooms and registers socket listeners for
 * messages, withdrawals and RTC actions, acknowledging each event through its last argument. When
 * the stored rooms arrive, loadAllRooms marks joined rooms, drops several room types, notifies the
 * listener and starts paging offline messages from each cached id plus one. Rooms that aren't
 * known yet are fetched over HTTP in loadRoom, filled by parseRoom and stored by addRoom, which
 * persists the room, refreshes unread counts and notifies the listener.
 */
package cn.fenbedex.fensib.common.room.chat;

import android.support.annotation.Nullable;

import cn.fenbedex.corelib.core.ActionCallback;
import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.SoundPlayer;
import cn.fenbedex.fensib.WaApplication;
import cn.fenbedex.fensib.chat.list.WaUserInfoModel;
import cn.fenbedex.fensib.chat.rtc.RtcCallManager;
import cn.fenbedex.fensib.framework.yang.json.JsonReflector;
import cn.fenbedex.fensib.universe.chat.room.data.ChatMessageUtil;
import cn.fenbedex.fensib.universe.chat.room.data.WaChatSqlModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ChatUser;
import unnamed.ClickGuard;
import unnamed.EventTracker;
import unnamed.HttpClient;
import unnamed.LabMessageParser;
import cn.fenbedex.corelib.core.Logger;
import unnamed.NotifyManager;
import unnamed.TypedPreference;
import unnamed.SocketAck;
import unnamed.SocketEmitter;
import unnamed.UserManager;

/**
 * 1. 接收lab消息并处理
 * 2. 维护房间列表
 */
public class ChatRoomManager {

    /**
     * Receives load, add and remove notifications for the room list; set through setListener and
     * cleared by release.
     */
    private ChatModelListener    listener;
    // 是否初次加载完成
    private boolean              loaded         = false;
    // 是否拉取私聊离线消息
    private boolean              fetchingPrivate = false;
    // 是否拉取匹配聊离线消息
    private boolean              fetchingExpert = false;
    private boolean              ready          = false;
    // 每次拉取离线消息数量
    private final int            pageSize       = 50;
    // 房间模型列表
    private ArrayList<WaTalkModel> talkModels   = new ArrayList<>();
    /**
     * Highest private message id seen in offline fetches; each fetch asks for ids starting at this
     * value plus one.
     */
    private TypedPreference          privateCache;
    /**
     * Highest expert message id seen in offline fetches, used the same way as privateCache.
     */
    private TypedPreference          expertCache;

    /**
     * Both cache keys start with the current uid, so each account keeps its own offline position;
     * for example, uid 42 reads and writes 42_private_talk_message_list_max_message.
     */
    public ChatRoomManager() {
        // 获取离线最后一条消息id的缓存
        int uid = AppConfig.getUid();
        privateCache = new TypedPreference(WaApplication.appContext, uid + "_private_talk_message_list_max_message", 2, 0L);
        expertCache = new TypedPreference(WaApplication.appContext, uid + "_expert_talk_message_list_max_message", 2, 0L);
        // Rooms arrive through a callback, so an event handled before that callback has run finds
        // no room in findRoom and handleMessage falls back to loadRoom.
        loadAllRooms();
        EventTracker.getInstance().addListener("message", new SocketEmitter.SocketEventListener() {
            @Override
            public void onEvent(Object... args) {
                // The payload is the first argument and the acknowledgement object is the last;
                // with a single argument both indexes point at the same object, so the cast below
                // fails and the exception is only logged.
                Object payload = args[0];
                handleMessage(payload);
                try {
                    // The ack is sent after the message has been handled; a failed cast or ack is
                    // logged and doesn't undo the handling.
                    SocketAck callback = (SocketAck) args[args.length - 1];
                    callback.ack("message_ack");
                }catch (Exception e) {
                    Logger.logException(e);
                }
            }
        });
        EventTracker.getInstance().addListener("message_withdrew", new SocketEmitter.SocketEventListener() {
            @Override
            public void onEvent(Object... args) {
                Object payload = args[0];
                // Withdrawals get their own ack name, sent after handleWithdraw returns.
                handleWithdraw(payload);
                try {
                    SocketAck callback = (SocketAck) args[args.length - 1];
                    callback.ack("message_withdrew_ack");
                }catch (Exception e) {
                    Logger.logException(e);
                }
            }
        });
        EventTracker.getInstance().addListener("rtc_action", new SocketEmitter.SocketEventListener() {
            @Override
            public void onEvent(Object... args) {
                // Any exception from the RTC push is caught inside the posted task, so this ack is
                // sent whatever the push handling does.
                handleRtcAction(args[0]);
                try {
                    SocketAck callback = (SocketAck) args[args.length - 1];
                    callback.ack("rtc_ack");
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        });
    }

    /**
     * Detaches each room's listener and the list listener; the rooms stay in talkModels and the
     * socket listeners registered in the constructor stay registered.
     */
    public void release() {
        // Loops over a copy so that changes to talkModels during the loop can't cause a
        // ConcurrentModificationException.
        ArrayList<WaTalkModel> talkModels = new ArrayList<>(this.talkModels);
        for (WaTalkModel model : talkModels) {
            model.clearListener();
        }
        this.listener = null;
    }

    /**
     * Delivers the first parsed message of a push to its room. When the app is in the background
     * and the room isn't silenced, it also posts a room notification and a sound or vibration.
     */
    private void handleMessage(Object payload) {
        String sRoomId = LabMessageParser.parseRoomId(payload);
        if (ClickGuard.isBlank(sRoomId)) {
            return;
        }
        // 只处理私聊和匹配聊房间的消息
        if (!sRoomId.startsWith("private") && !sRoomId.startsWith("expert")) {
            return;
        }
        ArrayList<WaChatSqlModel> messages = ChatMessageUtil.parseAll(payload);
        if (messages.isEmpty()) {
            return;
        }
        WaTalkModel model = findRoom(sRoomId);
        // Only the first parsed message is delivered; any further messages in the same payload are
        // ignored.
        WaChatSqlModel chatModel = messages.get(0);
        if (model == null) {
            // 没有房间，则加载房间并丢消息进去
            loadRoom(sRoomId, payload);
        } else {
            // A room without a provider drops the message, but the notification below still fires.
            TalkMessageProvider provider = model.getProvider();
            if (provider != null) {
                provider.addMessage(chatModel);
            }
        }
        if (NotifyManager.getInstance().isForeground()) {
            return;
        }
        // The silence flag is checked only for rooms that already exist, so in the background a
        // message that triggered loadRoom always notifies.
        if (model != null && model.mIsSilence) {
            return;
        }
        NotifyManager.getInstance().notifyRoom(sRoomId);
        // 震动或播放声音
        AppUiManager.getInstance().postTask(new ActionCallback() {
            @Override
            public void run() {
                try {
                    // Only Error is caught here, and it is swallowed so that the posted task can't
                    // crash on a player failure.
                    SoundPlayer.getInstance().playSoundOrVibrate(AppUiManager.getInstance().getContext(), 100L, null);
                } catch (Error e) {
                }
            }
        });
    }

    /**
     * Mirrors handleMessage for withdrawn messages, with two differences: it doesn't load unknown
     * rooms, and it skips messages whose state model reports isGravityRight.
     */
    private void handleWithdraw(Object payload) {
        String sRoomId = LabMessageParser.parseRoomId(payload);
        if (ClickGuard.isBlank(sRoomId)) {
            return;
        }
        if (!sRoomId.startsWith("private") && !sRoomId.startsWith("expert")) {
            return;
        }
        ArrayList<WaChatSqlModel> messages = ChatMessageUtil.parseAll(payload);
        if (messages.isEmpty()) {
            return;
        }
        WaTalkModel model = findRoom(sRoomId);
        WaChatSqlModel chatModel = messages.get(0);
        // This check comes before the room lookup is used, so such withdrawals neither update a
        // provider nor notify.
        if (chatModel.getStateModel().isGravityRight()) {
            return;
        }
        if (model == null) {
            return;
        }

        TalkMessageProvider provider = model.getProvider();
        if (provider != null) {
            provider.withdrawMessage(chatModel);
        }

        // Unlike handleMessage, the room's silence flag isn't checked before notifying.
        if (NotifyManager.getInstance().isForeground()) {
            return;
        }
        NotifyManager.getInstance().notifyRoom(sRoomId);
        AppUiManager.getInstance().postTask(new ActionCallback() {
            @Override
            public void run() {
                try {
                    SoundPlayer.getInstance().playSoundOrVibrate(AppUiManager.getInstance().getContext(), 100L, null);
                } catch (Error e) {
                }
            }
        });
    }

    private void handleRtcAction(final Object payload) {
        AppUiManager.getInstance().postTask(new ActionCallback() {
            @Override
            public void run() {
                try {
                    // The cast happens inside the posted task, so a payload of another type ends
                    // in a logged ClassCastException instead of reaching the socket listener.
                    RtcCallManager.getInstance().handlePush((org.json.JSONObject) payload);
                }catch (Exception e) {
                    Logger.logException(e);
                }
            }
        });
    }

    // 加载房间数据
    public void loadRoom(final String sRoomId, final Object request) {
        // Selects a branch by id prefix: private_ and expert_ ids are fetched over HTTP, and any
        // other id does nothing. A transport error, null body, nonzero err_no, null result or bad
        // JSON each return silently, and the pending request is dropped. handleMessage accepts any
        // id starting with private or expert, so an id such as privateX passes there but matches
        // neither branch here.
        if (sRoomId.startsWith("private_")) {
            // 获取私信信息
            HttpClient.get("https://chat.api.example/arena/room/private/get?version=02&room=" + sRoomId + "&uid="
                    + AppConfig.getUid() + "&allow_background_empty=true", new HttpClient.HttpCallback() {
                @Override
                public void done(Exception error, String response) {
                    // 请求失败则返回
                    if (error != null || response == null) {
                        return;
                    }
                    JSONObject Response;
                    // 解析响应json对象
                    try {
                        Response = new JSONObject(response);
                        if (Response.getInt("err_no") != 0 || Response.isNull("result")) {
                            return;
                        }
                        // 解析房间详细信息
                        final WaTalkModel room = parseRoom(Response.getJSONObject("result"), new WaTalkModel());
                        // Runs after the network round trip because another loadRoom call for the
                        // same id may have added the room in the meantime; the request then goes
                        // to that room instead of building a second model.
                        boolean succeed = tryDeliver(room, request);
                        if (succeed) {
                            return;
                        }
                        // When the response already gives both an avatar and a name, the room is
                        // stored directly as type 3; otherwise the other user's profile is fetched
                        // first to fill them.
                        if (!ClickGuard.isAnyBlank(new String[]{room.mAvatar, room.mName})) {
                            room.mType = 3;
                            room.initHelper();
                            room.changeModel();
                            addRoom(room);
                            TalkMessageProvider provider = room.getProvider();
                            // request is checked for null because this method is public and may be
                            // called without a pending message.
                            if (request != null && provider != null) {
                                provider.addMessage(request);
                            }
                            return;
                        }
                        UserManager.listenUserBotWithReset(WaApplication.appContext, room.getOtherUserId(), this, new UserManager.Callback() {
                            @Override
                            public void onResult(ChatUser model) {
                                // The profile lookup is a second asynchronous gap in which the
                                // room could have been added, so delivery to an existing room is
                                // tried again.
                                boolean succeed = tryDeliver(room, request);
                                if (succeed) {
                                    return;
                                }
                                // The profile values replace whatever name and avatar the response
                                // gave, even if one of them was already set.
                                room.mName = model.getNickname();
                                room.mAvatar = model.getAvatarUrl();
                                room.mType = 3;
                                room.initHelper();
                                room.changeModel();
                                addRoom(room);
                                TalkMessageProvider provider = room.getProvider();
                                if (request != null && provider != null) {
                                    provider.addMessage(request);
                                }
                            }
                        }, true);
                    } catch (JSONException e) {
                    }
                }
            });
        }
        else if (sRoomId.startsWith("expert_")) {
            // 获取匹配聊天信息
            HttpClient.get("https://chat.api.example/arena/room/expert/get?uid=" + AppConfig.getUid()
                            + "&room=" + sRoomId,
                    new HttpClient.HttpCallback() {
                        @Override
                        public void done(Exception error, String response) {
                            if (error != null || response == null) {
                                return;
                            }
                            try {
                                JSONObject state = new JSONObject(response);
                                if (state.getInt("err_no") != 0 || state.isNull("result")) {
                                    return;
                                }
                                JSONObject json = state.getJSONObject("result");
                                WaTalkModel model = parseRoom(json, new WaTalkModel());
                                if (model == null) {
                                    return;
                                }
                                boolean succeed = tryDeliver(model, request);
                                if (succeed) {
                                    return;
                                }
                                // Expert rooms keep the whole result JSON as mExtraData, which
                                // replaces any group extra set by parseRoom. They also take the
                                // requested id as mRoomId, whatever id the response carried.
                                model.mExtraData = json.toString();
                                model.mType = 5;
                                model.mRoomId = sRoomId;
                                model.initHelper();
                                model.changeModel();
                                addRoom(model);
                                TalkMessageProvider provider = model.getProvider();
                                if (request != null && provider != null) {
                                    provider.addMessage(request);
                                }
                            } catch (JSONException e) {
                            }
                        }
                    });
        }
    }

    /**
     * Returns true only when a room with the parsed model's id is already listed and has a
     * provider, which then gets the request. A null model, an unknown id or a listed room without
     * a provider all give false, and the caller goes on to create the room.
     */
    private boolean tryDeliver(WaTalkModel data, Object request) {
        if (data == null) {
            return false;
        }
        WaTalkModel model = findRoom(data.mRoomId);
        if (model != null && model.getProvider() != null) {
            model.getProvider().addMessage(request);
            return true;
        }
        return false;
    }

    /**
     * The listener must not be null, because it is called at once with the current sorted rooms.
     * That list is still empty if the loadAllRooms callback hasn't run yet.
     */
    public void setListener(ChatModelListener listener) {
        this.listener = listener;
        this.listener.onModelsLoaded(getSortedRooms());
    }

    // 加载房间数据
    private void loadAllRooms() {
        WaTalkModel.queryAllTalkRoom(new ValueResultCallback<List>() {
            @Override
            public void onResult(List data) {
                // A null result leaves the list untouched, skips offline syncing and leaves loaded
                // false, so resume does nothing until a later load succeeds.
                if (data == null) {
                    return;
                }
                if (!data.isEmpty()) {
                    // The query's own list becomes talkModels, not a copy of it, so later adds and
                    // removes change that list.
                    talkModels = (ArrayList<WaTalkModel>) data;
                    ArrayList<WaTalkModel> models = new ArrayList<>(talkModels);
                    for (WaTalkModel model : models) {
                        model.initHelper();
                        try {
                            int type = model.mType;
                            if (model.mType == 5) { //匹配聊天室
                                // A type 5 room is marked joined when the current uid is its host
                                // or appears in its mMembers JSON array; this loop only ever sets
                                // the flag to true.
                                if (model.mHost.equals(String.valueOf(AppConfig.getUid()))) {
                                    model.mJoined = true;
                                }
                                //members是否有自己
                                JSONArray members = new JSONArray(model.mMembers);
                                for (int i = 0; i < members.length(); i++) {
                                    if (members.getInt(i) == AppConfig.getUid()) {
                                        model.mJoined = true;
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            // A malformed mMembers string stops the membership check only for that
                            // room; the loop goes on with the next one.
                            e.printStackTrace();
                        }

                    }
                    // 移除房间
                    removeSystemRooms();
                    if (listener != null) {
                        listener.onModelsLoaded(getSortedRooms());
                    }
                }
                else {
                    // 房间列表为空时，通知监听器
                    if (listener != null) {
                        // With no stored rooms the listener receives the talkModels field itself
                        // rather than a sorted copy.
                        listener.onModelsLoaded(talkModels);
                    }
                }
                // 离线消息
                syncPrivateMessages();
                syncExpertMessages();
                ChatManager.getInstance().refreshUnread();
                // Set only after syncing has started; until then resume returns at once.
                loaded = true;
            }
        });
    }

    // 移除指定类型的房间
    private void removeSystemRooms() {
        ArrayList<WaTalkModel> models = new ArrayList<>(talkModels);
        for (WaTalkModel model : models) {
            if (model.mType == 0
                    || model.mType == 1
                    || model.mType == 2
                    || model.mType == 9 || model.mType == 8 || model.mType == 6
                    || model.mType == 7) {
                talkModels.remove(model);
            }
        }
    }

    // 移除房间
    public void removeRoom(WaTalkModel model) {
        // Removes the given instance if it is listed, and otherwise the listed room with the same
        // id. The room's database row and messages are deleted only when getDbId isn't -1, and the
        // listener hears about it only if something was removed.
        boolean result = false;
        if (talkModels.contains(model)) {
            result = talkModels.remove(model);
        }
        else {
            model = findRoom(model.mRoomId);
            if (model != null) {
                result = talkModels.remove(model);
            }
        }
        if (result) {
            if (model.getDbId() != -1) {
                WaTalkModel.delete(model);
                WaChatSqlModel.deleteRoom(model.mRoomId);
            }
            if (listener != null) {
                listener.onModelRemoved(model);
            }
        }
    }

    /**
     * Fetches one page of up to pageSize messages from id on, plus their rooms. The callback gets
     * null on a transport or parse failure, when the response carries an error message or when a
     * list is missing.
     */
    private void fetchPrivateOffline(final long id, final ValueResultCallback<HashMap<WaTalkModel, ArrayList<WaChatSqlModel>>> callback) {
        // For example, with a cached id of 120 the sync loop asks for start_msg_id=121 with
        // limit=50.
        String get = "https://chat.api.example/arena/room/private/message/offline/fetch?uid=" + AppConfig.getUid() + "&start_msg_id=" + id + "&limit=" + pageSize;
        HttpClient.get(get, new HttpClient.HttpCallback() {
            @Override
            public void done(Exception error, String response) {
                if (error != null || response == null) {
                    callback.onResult(null);
                    return;
                }
                JSONObject state = ClickGuard.parseJsonObject(response);
                if (state == null) {
                    callback.onResult(null);
                    return;
                }
                // A non-blank error message in the body counts as failure even though the JSON
                // parsed.
                String msg = ClickGuard.getErrorMessage(state);
                if (ClickGuard.isBlank(msg)) {
                    try {
                        HashMap<WaTalkModel, ArrayList<WaChatSqlModel>> talkModels = new HashMap<>();
                        HashMap<String, WaTalkModel> roomMaps = new HashMap<>();
                        JSONArray rooms = state.getJSONArray("room_list");
                        for (int i = 0; i < rooms.length(); i++) {
                            JSONObject room = rooms.getJSONObject(i);
                            WaTalkModel model = parseRoom(room, new WaTalkModel());
                            if (model != null) {
                                model.mType = 3;
                                String sRoomId = model.mRoomId;
                                // Rooms with a blank id are left out of both maps, so their
                                // messages are skipped below.
                                if (!ClickGuard.isBlank(sRoomId)) {
                                    roomMaps.put(sRoomId, model);
                                    talkModels.put(model, new ArrayList<>());
                                }
                            }
                        }
                        JSONArray arr = state.getJSONArray("message_list");
                        for (int i = 0; i < arr.length(); i++) {
                            WaChatSqlModel model = ChatMessageUtil.parseFirst(arr.getJSONObject(i));
                            if (model != null) {
                                // The cache advances for every parsed message, even one whose room
                                // wasn't listed, so such messages aren't fetched again. For
                                // example, a cache of 120 and messages 121 to 170 leave 170
                                // stored, and the next page starts at 171.
                                privateCache.putLong(Math.max(model.mMessageId, privateCache.getLong()));
                                WaTalkModel roomModel = roomMaps.get(model.mRoom);
                                if (roomModel != null) {
                                    talkModels.get(roomModel).add(model);
                                }
                            }
                        }
                        // The paging loop stops only on null or an empty map, and here the map is
                        // empty only when room_list was empty, whatever message_list held.
                        callback.onResult(talkModels);
                    } catch (JSONException e) {
                        callback.onResult(null);
                    }
                } else {
                    Logger.logError("alex ++++ \u6d88\u606f\u9519\u8bef " + msg);
                    callback.onResult(null);
                }
            }
        });
    }

    /**
     * Same page request as fetchPrivateOffline, sent to the expert endpoint; it tags rooms as type
     * 5 and advances expertCache instead.
     */
    private void fetchExpertOffline(final long id, final ValueResultCallback<HashMap<WaTalkModel, ArrayList<WaChatSqlModel>>> callback) {
        String get = "https://chat.api.example/arena/room/expert/message/offline/fetch?uid="
                + AppConfig.getUid() + "&start_msg_id=" + id + "&limit=" + pageSize;
        HttpClient.get(get, new HttpClient.HttpCallback() {
            @Override
            public void done(Exception error, String response) {
                if (error != null || response == null) {
                    callback.onResult(null);
                    return;
                }
                JSONObject state = ClickGuard.parseJsonObject(response);
                if (state == null) {
                    callback.onResult(null);
                    return;
                }
                String msg = ClickGuard.getErrorMessage(state);
                if (ClickGuard.isBlank(msg)) {
                    try {
                        HashMap<WaTalkModel, ArrayList<WaChatSqlModel>> talkModels = new HashMap<>();
                        HashMap<String, WaTalkModel> roomMaps = new HashMap<>();
                        JSONArray rooms = state.getJSONArray("room_list");
                        for (int i = 0; i < rooms.length(); i++) {
                            JSONObject room = rooms.getJSONObject(i);
                            WaTalkModel model = parseRoom(room, new WaTalkModel());
                            if (model != null) {
                                model.mType = 5;
                                String sRoomId = model.mRoomId;
                                if (!ClickGuard.isBlank(sRoomId)) {
                                    roomMaps.put(sRoomId, model);
                                    talkModels.put(model, new ArrayList<>());
                                }
                            }
                        }
                        JSONArray arr = state.getJSONArray("message_list");
                        for (int i = 0; i < arr.length(); i++) {
                            WaChatSqlModel model = ChatMessageUtil.parseFirst(arr.getJSONObject(i));
                            if (model != null) {
                                expertCache.putLong(Math.max(model.mMessageId, expertCache.getLong()));
                                WaTalkModel roomModel = roomMaps.get(model.mRoom);
                                if (roomModel != null) {
                                    talkModels.get(roomModel).add(model);
                                }
                            }
                        }
                        callback.onResult(talkModels);
                    } catch (JSONException e) {
                        callback.onResult(null);
                    }
                } else {
                    Logger.logError("alex ++++ \u6d88\u606f\u9519\u8bef " + msg);
                    callback.onResult(null);
                }
            }
        });
    }

    /**
     * Pages through private offline messages one request at a time: each non-empty page is
     * dispatched, and the next page starts after the highest id now cached. While a loop runs,
     * fetchingPrivate makes further calls return at once; only a null or empty page clears the
     * flag.
     */
    public void syncPrivateMessages() {
        if (!AppConfig.isLogin()) {
            return;
        }
        if (fetchingPrivate) {
            return;
        }
        fetchingPrivate = true;

        fetchPrivateOffline(privateCache.getLong() + 1, new ValueResultCallback<HashMap<WaTalkModel, ArrayList<WaChatSqlModel>>>() {
            @Override
            public void onResult(HashMap<WaTalkModel, ArrayList<WaChatSqlModel>> data) {
                if (data == null) {
                    fetchingPrivate = false;
                    return;
                }
                if (data.isEmpty()) {
                    fetchingPrivate = false;
                    return;
                }
                dispatchOfflineMessages(data);
                // 递归调用
                fetchPrivateOffline(privateCache.getLong() + 1, this);
            }
        });
    }

    /**
     * Same paging loop as syncPrivateMessages, guarded by fetchingExpert and positioned by
     * expertCache.
     */
    public void syncExpertMessages() {
        if (!AppConfig.isLogin()) {
            return;
        }
        if (fetchingExpert) {
            return;
        }
        fetchingExpert = true;
        fetchExpertOffline(expertCache.getLong() + 1, new ValueResultCallback<HashMap<WaTalkModel, ArrayList<WaChatSqlModel>>>() {
            @Override
            public void onResult(HashMap<WaTalkModel, ArrayList<WaChatSqlModel>> data) {
                if (data == null) {
                    fetchingExpert = false;
                    return;
                }
                if (data.isEmpty()) {
                    fetchingExpert = false;
                    return;
                }
                dispatchOfflineMessages(data);
                // 递归调用
                fetchExpertOffline(expertCache.getLong() + 1, this);
            }
        });
    }

    // 加入离线消息列表
    private void dispatchOfflineMessages(HashMap<WaTalkModel, ArrayList<WaChatSqlModel>> models) {
        // A room that isn't listed yet is initialised and added as the fetched model itself; a
        // listed room keeps its local instance and only receives the messages.
        for (Map.Entry<WaTalkModel, ArrayList<WaChatSqlModel>> entry : models.entrySet()) {
            WaTalkModel key = entry.getKey();
            WaTalkModel localModel = findRoom(key.mRoomId);
            TalkMessageProvider provider;
            if (localModel == null) {
                key.initHelper();
                provider = key.getProvider();
                addRoom(key);
            } else {
                provider = localModel.getProvider();
            }
            if (provider != null) {
                // Messages are added as one batch in fetched order; a room without a provider
                // loses them, although the cache has already moved past their ids.
                provider.addItems(entry.getValue());
            }
        }
    }

    // 添加房间
    public void addRoom(WaTalkModel model) {
        // Blank ids and ids already listed are ignored, so each room id is stored at most once;
        // any other room is persisted, appended to the list and announced to the listener.
        if (ClickGuard.isBlank(model.mRoomId)) {
            return;
        }
        // 若房间存在，返回
        if (findRoom(model.mRoomId) != null) {
            return;
        }
        // 插入或更新数据
        WaTalkModel.insertFetchAndKeepTransient(model);
        talkModels.add(model);
        // The sorted copy returned here is discarded; talkModels keeps insertion order, and
        // sorting happens on each getSortedRooms call.
        getSortedRooms();
        ChatManager.getInstance().refreshUnread();
        // 通知监听器
        if (listener != null) {
            listener.onModelAdded(model);
        }
    }

    // 统计Unread消息
    public int getUnreadCount() {
        // Skips type 0 rooms; for example, rooms with 3, 0 and 5 unread give 8.
        int num = 0;
        ArrayList<WaTalkModel> models = new ArrayList<>(talkModels);
        for (WaTalkModel model : models) {
            if (model.mType != 0) {
                num += model.mUnReadNum;
            }
        }
        return num;
    }

    // 更新房间
    public void updateRoom(WaTalkModel model) {
        // Accepts only rooms already in talkModels, and reports the change through onModelAdded,
        // the same callback addRoom uses.
        if (model == null) {
            return;
        }
        if (!talkModels.contains(model)) {
            return;
        }
        getSortedRooms();
        ChatManager.getInstance().refreshUnread();
        if (listener != null) {
            listener.onModelAdded(model);
        }
    }

    // 会话列表排序
    public ArrayList<WaTalkModel> getSortedRooms() {
        // Sorts a copy, leaving talkModels in its own order: pinned rooms come first, then newer
        // mLastUpdateTime before older. For example, unpinned rooms at times 100 and 200 plus a
        // pinned room at 50 sort as 50, 200, 100.
        ArrayList<WaTalkModel> models = new ArrayList<>(talkModels);
        Collections.sort(models, new Comparator() {

            @Override
            public int compare(Object o1, Object o2) {
                return compareRooms((WaTalkModel) o1, (WaTalkModel) o2);
            }

            public int compareRooms(WaTalkModel m1, WaTalkModel m2) {
                if (m1.mIsTop != m2.mIsTop) {
                    return m1.mIsTop ? -1 : +1;
                }
                if (m1.mLastUpdateTime == m2.mLastUpdateTime) {
                    return 0;
                }
                // A positive difference means m1 is newer, so it sorts first.
                return m1.mLastUpdateTime - m2.mLastUpdateTime >= 0 ? -1 : +1;
            }
        });
        // 将首个类型为0的房间移除
        ArrayList<WaTalkModel> modelsCopy = new ArrayList<>(models);
        for (WaTalkModel model : modelsCopy) {
            if (model.mType == 0) {
                models.remove(model);
                break;
            }
        }
        return models;
    }

    // 解析出room
    @Nullable
    public static WaTalkModel parseRoom(JSONObject json, WaTalkModel model) {
        // Fills the given model in place from a room JSON object and returns that same instance.
        model.mRoomId = json.optString("room");
        // 解析出房间roomId
        if (ClickGuard.isBlank(model.mRoomId)) {
            // Falls back to id when room is absent or blank; if id is missing too, neither the
            // expert_ nor any other prefix matches below.
            model.mRoomId = json.optString("id");
        }
        // 解析出host
        long host = json.optLong("host", -1);
        JSONObject hostInfo = json.optJSONObject("host");
        WaUserInfoModel hostUser = null;
        if (hostInfo != null) {
            hostUser = JsonReflector.fromJsonObject(WaUserInfoModel.class, hostInfo);
            if (hostUser != null) {
                host = hostUser.getUserId();
            }
        }
        // 解析出背景图片
        if (model.mRoomId.startsWith("expert_")) {
            model.mBackground = json.optString("background");
        }
        else {
            JSONArray jsonObjects = json.optJSONArray("backgrounds");
            if (jsonObjects != null) {
                for (int i = 0; i < jsonObjects.length(); i++) {
                    JSONObject object = jsonObjects.optJSONObject(i);
                    if (object.optInt("uid") == AppConfig.getUid()) {
                        model.mBackground = object.optString("background");
                        break;
                    }
                }
            }
        }
        if (!json.isNull("remarks")) {
            JSONArray jsonObjects = json.optJSONArray("remarks");
            if (jsonObjects != null) {
                for (int i = 0; i < jsonObjects.length(); i++) {
                    JSONObject object = jsonObjects.optJSONObject(i);
                    // Unlike the backgrounds loop, this loop doesn't break, so the last matching
                    // remark wins.
                    if (object.optInt("uid") == AppConfig.getUid()) {
                        model.mRemarkName = object.optString("remark");
                    }
                }
            }
        }
        // Stored as a string, which is -1 when no host was found.
        model.mHost = "" + host;
        // 解析出成员
        JSONArray members = json.optJSONArray("members");
        ArrayList<WaUserInfoModel> memberList = new ArrayList<>();
        if (members != null) {
            // The type of element 0 decides how the whole array is stored: member objects are
            // reduced to an array of their user ids, so objects for users 5 and 9 become [5,9],
            // while plain ids are stored as given.
            if (members.length() > 0) {
                Object tmv = members.opt(0);
                if (tmv instanceof JSONObject) {
                    JSONArray array = new JSONArray();
                    for (int i = 0; i < members.length(); i++) {
                        WaUserInfoModel wa = JsonReflector.fromJsonObject(WaUserInfoModel.class, members.optJSONObject(i));
                        memberList.add(wa);
                        array.put(wa.getUserId());
                    }
                    model.mMembers = array.toString();
                }
                else {
                    model.mMembers = members.toString();
                }
            } else {
                model.mMembers = members.toString();
            }
        }
        String name = json.optString("name");
        if (!ClickGuard.isBlank(name)) {
            // A non-blank name sets both name and avatar, even when the avatar is blank.
            model.mName = name;
            model.mAvatar = json.optString("avatar");
        }
        // An expert room still without an avatar collects the host's and members' avatars. If the
        // response has no avatar either, a snapshot is requested in a posted task, and its result
        // later sets mAvatar and calls changeModel on this same model, possibly after the room has
        // already been listed.
        if (ClickGuard.isBlank(model.mAvatar) && model.mRoomId.startsWith("expert_")) {
            String group = json.optString("group");
            String avatar = json.optString("avatar");
            ArrayList<String> avatars = new ArrayList<>();
            if (hostUser != null) {
                avatars.add(hostUser.getAvatar());
            }
            if (memberList.size() > 0) {
                for (WaUserInfoModel wa : memberList) {
                    avatars.add(wa.getAvatar());
                }
            }
            if (ClickGuard.isBlank(avatar)) {
                AppUiManager.getInstance().postTask(new ActionCallback() {
                    @Override
                    public void run() {
                        ChatManager.getInstance().shareSnapshot(model.mRoomId, avatars, new ResultCallback<String>() {
                            @Override
                            public void onResult(Exception error, String data) {
                                model.mAvatar = data;
                                model.changeModel();
                            }
                        });
                    }
                });
            }
            // The group value is saved as a one-key JSON object in mExtraData; loadRoom later
            // replaces this extra for the rooms it creates.
            if (!ClickGuard.isBlank(group)) {
                JSONObject extra = new JSONObject();
                try {
                    extra.put("group", group);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                model.mExtraData = extra.toString();
            }
        }
        // A non-null other object overrides name and avatar, and sets members to the other user's
        // uid string followed by the current uid as a number, for example ["5",42].
        if (!json.isNull("other")) {
            JSONObject other = json.optJSONObject("other");
            model.mName = other.optString("name");
            model.mAvatar = other.optString("avatar");
            JSONArray mem = new JSONArray();
            mem.put(other.optString("uid"));
            mem.put(AppConfig.getUid());
            model.mMembers = mem.toString();
        }
        model.mDesc = json.optString("desc");
        model.mCreateTime = json.optLong("created_at");
        model.changeModel();
        return model;
    }

    // 查找房间
    public WaTalkModel findRoom(String sRoomId) {
        // Searches a copy in order for an exact id match; sRoomId must not be null, since equals
        // is called on it.
        ArrayList<WaTalkModel> models = new ArrayList<>(talkModels);
        for (WaTalkModel model : models) {
            if (sRoomId.equals(model.mRoomId)) {
                return model;
            }
        }
        return null;
    }

    public void resume() {
        // Does nothing until the loadAllRooms callback has set loaded. After that it restarts both
        // paging loops, which their fetching flags keep from running twice, and tells every room
        // the socket is connected.
        if (!loaded) {
            return;
        }
        syncPrivateMessages();
        syncExpertMessages();
        ArrayList<WaTalkModel> models = new ArrayList<>(talkModels);
        for (WaTalkModel model : models) {
            model.onSocketConnect();
        }
    }
}
