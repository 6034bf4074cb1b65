package unnamed;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import cn.fenbedex.corelib.core.ActionCallback;
import cn.fenbedex.corelib.core.ExceptionCallback;
import cn.fenbedex.corelib.core.Logger;
import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.DeviceInfo;
import cn.fenbedex.fensib.WaApplication;
import cn.fenbedex.fensib.activity.LoginPage;
import cn.fenbedex.fensib.chat.list.WaUserInfoModel;
import cn.fenbedex.fensib.common.room.chat.WaTalkModel;
import cn.fenbedex.fensib.home.user.GroupMember;

/**
 * The signed-in user. The login state lives in AppConfig (uid, token, login flag), so AppConfig
 * and this class always agree; the profile (UserInfo) is kept here. UserSession is the same class.
 *
 * Backend (replies are {"err_no": 0, "result": {...}}), host chatbot.api.example:
 *   GET  /user/app/uid/init?device_id=              result.uid: a guest uid for a new install
 *   GET  /user/app/verify_code/send?phone=&type=    sends the SMS code
 *   POST /user/app/login/by/captcha {uid, phone, code}
 *   POST /user/app/register {uid, phone, password, code}
 *   POST /user/app/login/by/third  the profile's toJson (source, qq_info / wechat_info) plus uid
 *        login replies: result {uid, token, name, avatar, phone, ...}; result.err_code 1009/1005
 *        means the phone is not registered yet
 *   GET  /user/app/get/user/by/uid?uid=&client_uid=&with_desc=true   a profile
 *   GET  /arena/user/friend/status?uid=&other_uid=   result.status
 *   GET  /arena/user/block/get?uid=&other_uid=       result.blocked
 *   POST /arena/user/block/put {uid, other_uid, blocked}
 *   POST /arena/room/private/remark/put {uid, room, other_uid, remark}
 *   GET  /arena/user/message/unread/count?uid=       result.count
 *   POST /user/app/device/info/post {uid, device_id, model, os, version}
 *   POST /profile/user/name/put {uid, name}
 *   POST /profile/user/career/put {uid, career}
 *   POST /profile/user/interests/put {uid, interests: [topic ids]}
 *   POST /profile/user/topics/follow/put {uid, topics: [topic ids]}
 *   POST /user/app/logout {uid}
 */
public class UserManager {

    private static final String TAG = "UserManager";
    static final String HOST = "https://chatbot.api.example";

    /** A user looked up by id (listenUserBot); implementers override any one of the three. */
    public interface Callback {
        default void onUser(ChatUser user) {
            onResult(user);
        }

        default void onResult(ChatUser user) {
            onUserLoaded(user);
        }

        default void onUserLoaded(ChatUser user) {
            onUser(user);
        }
    }

    private static UserManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private UserInfo profile = new UserInfo();
    private String background = "";
    private boolean newUser;
    private boolean registering;
    private boolean pendingSync;
    private boolean pendingUpload;
    private TypedPreference onlinePref;

    private final List<LoginStateListener> stateListeners = new ArrayList<>();
    private final List<Callbacks.MessageCallback> nicknameListeners = new ArrayList<>();
    private final List<Callbacks.ValueCallback> infoListeners = new ArrayList<>();
    private final List<Callbacks.BooleanCallback> blockListeners = new ArrayList<>();
    private final List<Callbacks.EmptyListener> userListeners = new ArrayList<>();

    public static synchronized UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    // ---- login state (kept in AppConfig) ----

    public int getUserId() {
        return AppConfig.getUid();
    }

    public String getToken() {
        return AppConfig.getUserToken();
    }

    /** Logged in with a user id. */
    public boolean hasSession() {
        return AppConfig.isLogin() && AppConfig.getUid() != 0;
    }

    public boolean isLogin() {
        return hasSession();
    }

    /** Logged in and the account is complete (a phone number is bound). */
    public boolean isLoggedIn() {
        return hasSession() && profileHasPhone();
    }

    public boolean isAccountReady() {
        return isLoggedIn();
    }

    public boolean isVerified() {
        return isLoggedIn();
    }

    public boolean canPublish() {
        return isLoggedIn();
    }

    public boolean isCommentEnabled() {
        return hasSession();
    }

    private boolean profileHasPhone() {
        String phone = profile.getPhone();
        return phone != null && !phone.isEmpty();
    }

    /** True when ready; else the login page is shown and false returned. */
    public boolean ensureReady() {
        if (hasSession()) {
            return true;
        }
        promptLogin();
        return false;
    }

    /** True when the caller must stop because nobody is logged in (the login page is shown). */
    public boolean ensureLoggedIn() {
        return !ensureReady();
    }

    /** The last login created the account. */
    public boolean isNewUser() {
        return newUser;
    }

    public void setPendingSync(boolean pending) {
        pendingSync = pending;
    }

    public boolean isPendingSync() {
        return pendingSync;
    }

    public void setPendingUpload(boolean pending) {
        pendingUpload = pending;
    }

    public boolean isPendingUpload() {
        return pendingUpload;
    }

    private TypedPreference onlinePref() {
        if (onlinePref == null) {
            onlinePref = new TypedPreference(WaApplication.appContext, "user_is_online", TypedPreference.TYPE_BOOLEAN, false);
        }
        return onlinePref;
    }

    public boolean isOnline() {
        return onlinePref().getBoolean();
    }

    public void setOnline(boolean online) {
        onlinePref().set(online);
    }

    // ---- login pages ----

    /** Shows the login layer (the phone login) above the tabs. */
    public void promptLogin() {
        FeatureOverlayView container = AppUiManager.getInstance().container;
        if (container != null) {
            container.showLoading();
        }
    }

    public void showLogin() {
        promptLogin();
    }

    public void gotoLogin() {
        promptLogin();
    }

    /** Shows the phone login page; the callback hears the login (null) once it succeeded. */
    public void showLoginView(final ExceptionCallback callback) {
        Context context = AppUiManager.getInstance().getContext();
        if (context == null) {
            return;
        }
        LoginPage page = new LoginPage(context);
        page.setOnLoginCallback(new ExceptionCallback() {
            @Override
            public void onComplete(Exception e) {
                AppUiManager.getInstance().handleBack();
                if (callback != null) {
                    callback.onComplete(e);
                }
            }
        });
        AppUiManager.getInstance().showView(page);
    }

    /** The account page (bind a phone); without a session, the login page. */
    public void openAccountPage() {
        if (!hasSession()) {
            promptLogin();
            return;
        }
        Context context = AppUiManager.getInstance().getContext();
        if (context != null) {
            View page = new AccountView(context);
            AppUiManager.getInstance().showView(page);
        }
    }

    public void showVerify() {
        openAccountPage();
    }

    public void requestPublishPermission() {
        openAccountPage();
    }

    // ---- login flow ----

    /**
     * Hands on the uid (as text). With none yet, ask (true) gets a guest uid from the backend;
     * otherwise the callback gets null.
     */
    public void initUserId(boolean ask, final ValueResultCallback<String> callback) {
        if (AppConfig.getUid() != 0 || !ask) {
            callback.onResult(AppConfig.getUid() != 0 ? String.valueOf(AppConfig.getUid()) : null);
            return;
        }
        HttpClient.get(HOST + "/user/app/uid/init?device_id=" + android.net.Uri.encode(DeviceInfo.getDeviceIdentifier()),
                new HttpClient.Callback() {
                    @Override
                    public void done(Exception e, String response) {
                        JSONObject result = resultOf(e, response);
                        if (result != null && result.optInt("uid") != 0) {
                            AppConfig.setUid(result.optInt("uid"));
                        }
                        callback.onResult(result == null ? null : result.toString());
                    }
                });
    }

    public void requestVerifyCode(String phone, String type, HttpClient.Callback callback) {
        HttpClient.get(HOST + "/user/app/verify_code/send?phone=" + android.net.Uri.encode(phone)
                + "&type=" + android.net.Uri.encode(type == null ? "" : type), callback);
    }

    public void loginWithCaptcha(String phone, String code, HttpClient.Callback callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("uid", getUserId());
            body.put("phone", phone);
            body.put("code", code);
        } catch (JSONException e) {
            Logger.logException(e);
        }
        registering = false;
        HttpClient.post(HOST + "/user/app/login/by/captcha", body.toString(), callback);
    }

    public void register(String phone, String password, String code, HttpClient.Callback callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("uid", getUserId());
            body.put("phone", phone);
            body.put("password", password);
            body.put("code", code);
        } catch (JSONException e) {
            Logger.logException(e);
        }
        registering = true;
        HttpClient.post(HOST + "/user/app/register", body.toString(), callback);
    }

    /** Logs in with the QQ or WeChat identity held in the profile (UserInfo.toJson). */
    public void thirdPartyLogin(JSONObject profileJson, HttpClient.Callback callback) {
        try {
            profileJson.put("uid", getUserId());
        } catch (JSONException e) {
            Logger.logException(e);
        }
        registering = false;
        HttpClient.post(HOST + "/user/app/login/by/third", profileJson.toString(), callback);
    }

    /** Stores the session of a login reply's "result" and tells every listener. */
    public void onLoginSuccess(JSONObject result) {
        int preUid = AppConfig.getUid();
        int uid = result.optInt("uid", preUid);
        AppConfig.setUid(uid);
        AppConfig.setUserToken(result.optString("token", AppConfig.getUserToken()));
        AppConfig.setLogin(true);
        newUser = registering || result.optBoolean("is_new_user");
        registering = false;
        try {
            profile.parseJson(result);
        } catch (JSONException e) {
            Logger.logException(e);
        }
        if (result.has("name")) AppConfig.setUserName(result.optString("name"));
        if (result.has("avatar")) AppConfig.setUserAvatar(result.optString("avatar"));
        LoginWatcher.getInstance().notifyChanged(uid);
        notifyState(preUid, true);
        notifyNickname(getNickname());
        notifyInfo(getAvatarUrl());
    }

    /** Forgets the session locally (AppConfig and profile). */
    public void resetProfile() {
        int preUid = AppConfig.getUid();
        AppConfig.setLogin(false);
        AppConfig.setUserToken("");
        AppConfig.setUid(0);
        AppConfig.setUserName("");
        AppConfig.setUserAvatar("");
        profile = new UserInfo();
        background = "";
        newUser = false;
        LoginWatcher.getInstance().notifyChanged(0);
        notifyState(preUid, false);
    }

    /** Tells the backend, then forgets the session. */
    public void logout() {
        JSONObject body = new JSONObject();
        try {
            body.put("uid", getUserId());
        } catch (JSONException e) {
            Logger.logException(e);
        }
        HttpClient.post(HOST + "/user/app/logout", body.toString(), (HttpClient.Callback) null);
        resetProfile();
    }

    /** Drops the profile being built (a third-party login replaces it with the server's). */
    public void release() {
        profile = new UserInfo();
    }

    /** Forgets the screens' listeners (the host activity is going away). */
    public synchronized void clearState() {
        stateListeners.clear();
        nicknameListeners.clear();
        infoListeners.clear();
        blockListeners.clear();
        userListeners.clear();
    }

    /** Debug: act as another user; the profile is reloaded for that uid. */
    public void reloadUser(int uid, Context context) {
        int preUid = AppConfig.getUid();
        profile = new UserInfo();
        LoginWatcher.getInstance().notifyChanged(uid);
        notifyState(preUid, true);
        refreshUser(true, new ValueResultCallback<String>() {
            @Override
            public void onResult(String result) {
                notifyNickname(getNickname());
                notifyInfo(getAvatarUrl());
            }
        });
    }

    // ---- profile ----

    public UserInfo getProfile() {
        return profile;
    }

    public UserInfo getUserInfo() {
        return profile;
    }

    public String getNickname() {
        String name = profile.getDisplayName();
        return name == null || name.isEmpty() ? AppConfig.getUserName() : name;
    }

    public String getUserName() {
        String name = getNickname();
        return name == null ? "" : name;
    }

    public String getAvatarUrl() {
        String avatar = profile.getAvatar();
        return avatar == null || avatar.isEmpty() ? AppConfig.getUserAvatar() : avatar;
    }

    public String getAvatarPath() {
        return getAvatarUrl();
    }

    /** The signed-in user as a comment author. */
    public WaUserInfoModel buildUserModel() {
        WaUserInfoModel model = new WaUserInfoModel();
        model.setUserId(getUserId());
        model.setNickName(getNickname());
        model.setAvatar(getAvatarUrl());
        return model;
    }

    public ChatUser getCurrentUser() {
        ChatUser user = new ChatUser();
        user.setNumericId(getUserId());
        user.setUserId(String.valueOf(getUserId()));
        user.setNickname(getNickname());
        user.setAvatarUrl(getAvatarUrl());
        user.setPhone(profile.getPhone());
        return user;
    }

    /** Reloads the own profile; the callback gets the reply's result (null on failure). */
    public void refreshUser(boolean force, final ValueResultCallback<String> callback) {
        final int uid = getUserId();
        if (uid == 0) {
            callback.onResult(null);
            return;
        }
        HttpClient.get(HOST + "/user/app/get/user/by/uid?uid=" + uid + "&client_uid=" + uid + "&with_desc=true",
                new HttpClient.Callback() {
                    @Override
                    public void done(Exception e, String response) {
                        JSONObject result = resultOf(e, response);
                        if (result != null && uid == getUserId()) {
                            try {
                                profile.parseJson(result);
                            } catch (JSONException ex) {
                                Logger.logException(ex);
                            }
                            if (result.has("background")) background = result.optString("background");
                        }
                        callback.onResult(result == null ? null : result.toString());
                    }
                });
    }

    /** Runs the action on the main thread, after telling info listeners when notify is set. */
    public void refreshStatus(boolean notify, final ActionCallback action) {
        if (notify) {
            notifyInfo(getAvatarUrl());
        }
        mainHandler.post(action);
    }

    /** The callback hears only a user that was found; a failed lookup is not reported. */
    public void fetchUserInfo(int uid, final ResultCallback<WaUserInfoModel> callback) {
        HttpClient.get(HOST + "/user/app/get/user/by/uid?uid=" + uid + "&client_uid=" + getUserId() + "&with_desc=true",
                new HttpClient.Callback() {
                    @Override
                    public void done(Exception e, String response) {
                        JSONObject result = resultOf(e, response);
                        if (result != null) {
                            WaUserInfoModel model = new WaUserInfoModel(result);
                            // The JSON constructor leaves the account out; the profile's ID line reads it.
                            model.mAccount = result.optString("account", null);
                            callback.onResult(null, model);
                        }
                    }
                });
    }

    public void getUserInfo(int uid, ResultCallback<WaUserInfoModel> callback) {
        fetchUserInfo(uid, callback);
    }

    /** The avatar: a local file while it uploads (pending), then its URL. */
    public void updateProfile(String avatarUrl, boolean pending) {
        profile.setAvatar(avatarUrl);
        AppConfig.setUserAvatar(avatarUrl);
        pendingUpload = pending;
        notifyInfo(avatarUrl);
    }

    /** The profile's background image. */
    public void updateProfileField(String backgroundUrl) {
        background = backgroundUrl;
        notifyInfo(backgroundUrl);
    }

    /** Hands the background URL to onError (its one string slot), loading it when unknown. */
    public void requestBackgroundUrl(final Callbacks.ErrorCallback callback) {
        if (background != null && !background.isEmpty()) {
            callback.onError(background);
            return;
        }
        refreshUser(true, new ValueResultCallback<String>() {
            @Override
            public void onResult(String result) {
                if (background != null && !background.isEmpty()) {
                    callback.onError(background);
                }
            }
        });
    }

    public void changeNickname(final String name, final ValueResultCallback<Integer> callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("uid", getUserId());
            body.put("name", name);
        } catch (JSONException e) {
            Logger.logException(e);
        }
        HttpClient.post(HOST + "/profile/user/name/put", body.toString(), new HttpClient.Callback() {
            @Override
            public void done(Exception e, String response) {
                int errNo = errNoOf(e, response);
                if (errNo == 0) {
                    profile.setName(name);
                    notifyNickname(name);
                }
                callback.onResult(errNo);
            }
        });
    }

    public void changeCareer(final GroupMember career, final ValueResultCallback<Integer> callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("uid", getUserId());
            body.put("career", career.getCareer());
        } catch (JSONException e) {
            Logger.logException(e);
        }
        HttpClient.post(HOST + "/profile/user/career/put", body.toString(), new HttpClient.Callback() {
            @Override
            public void done(Exception e, String response) {
                int errNo = errNoOf(e, response);
                if (errNo == 0) {
                    profile.setCareer(career);
                    notifyInfo(career.getCareer());
                }
                callback.onResult(errNo);
            }
        });
    }

    /** The interest topics; upload sends them to the backend too. */
    public void updateInterests(ArrayList<TopicItem> topics, boolean upload) {
        profile.setTags(topics);
        if (upload) {
            HttpClient.post(HOST + "/profile/user/interests/put", topicsBody("interests", topics), (HttpClient.Callback) null);
        }
    }

    public void updateFollowedTopics(final ArrayList<TopicItem> topics, final ExceptionCallback callback) {
        HttpClient.post(HOST + "/profile/user/topics/follow/put", topicsBody("topics", topics), new HttpClient.Callback() {
            @Override
            public void done(Exception e, String response) {
                if (errNoOf(e, response) == 0) {
                    profile.setTags(topics);
                    callback.onResult(null);
                } else {
                    callback.onResult(e != null ? e : new Exception("update topics failed"));
                }
            }
        });
    }

    private String topicsBody(String field, List<TopicItem> topics) {
        JSONObject body = new JSONObject();
        try {
            JSONArray ids = new JSONArray();
            for (TopicItem topic : topics) {
                ids.put(topic.id);
            }
            body.put("uid", getUserId());
            body.put(field, ids);
        } catch (JSONException e) {
            Logger.logException(e);
        }
        return body.toString();
    }

    // ---- relations ----

    /** result.status: 1 friends, see WaUserInfoModel.FRIEND_*; -1 when it could not be read. */
    public void fetchFriendStatus(int otherUid, final ResultCallback<Integer> callback) {
        HttpClient.get(HOST + "/arena/user/friend/status?uid=" + getUserId() + "&other_uid=" + otherUid,
                new HttpClient.Callback() {
                    @Override
                    public void done(Exception e, String response) {
                        JSONObject result = resultOf(e, response);
                        if (result == null) {
                            callback.onResult(e != null ? e : new Exception("no status"), -1);
                        } else {
                            callback.onResult(null, result.optInt("status", -1));
                        }
                    }
                });
    }

    /** Flips the block: callers pass the state before the tap; the new state is sent and reported. */
    public void setUserBlocked(final boolean blocked, int otherUid) {
        JSONObject body = new JSONObject();
        try {
            body.put("uid", getUserId());
            body.put("other_uid", otherUid);
            body.put("blocked", !blocked);
        } catch (JSONException e) {
            Logger.logException(e);
        }
        HttpClient.post(HOST + "/arena/user/block/put", body.toString(), new HttpClient.Callback() {
            @Override
            public void done(Exception e, String response) {
                if (errNoOf(e, response) == 0) {
                    notifyBlocked(!blocked);
                } else {
                    AppUiManager.getInstance().showWarningToast("操作失败，请稍后重试");
                }
            }
        });
    }

    /** Reads whether the other user is blocked and tells the block listeners. */
    public void loadBlockedUsers(int otherUid) {
        HttpClient.get(HOST + "/arena/user/block/get?uid=" + getUserId() + "&other_uid=" + otherUid,
                new HttpClient.Callback() {
                    @Override
                    public void done(Exception e, String response) {
                        JSONObject result = resultOf(e, response);
                        if (result != null) {
                            notifyBlocked(result.optBoolean("blocked"));
                        }
                    }
                });
    }

    public void setRoomRemark(WaTalkModel talkModel, String remark, final ExceptionCallback callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("uid", getUserId());
            body.put("room", talkModel.mRoomId);
            body.put("other_uid", talkModel.getOtherUserId());
            body.put("remark", remark);
        } catch (JSONException e) {
            Logger.logException(e);
        }
        HttpClient.post(HOST + "/arena/room/private/remark/put", body.toString(), new HttpClient.Callback() {
            @Override
            public void done(Exception e, String response) {
                if (errNoOf(e, response) == 0) {
                    callback.onResult(null);
                } else {
                    callback.onResult(e != null ? e : new Exception("remark failed"));
                }
            }
        });
    }

    /** The number of unread messages; -1 when it could not be read. */
    public void fetchUnreadCount(final ValueResultCallback<Integer> callback) {
        HttpClient.get(HOST + "/arena/user/message/unread/count?uid=" + getUserId(), new HttpClient.Callback() {
            @Override
            public void done(Exception e, String response) {
                JSONObject result = resultOf(e, response);
                callback.onResult(result == null ? -1 : result.optInt("count"));
            }
        });
    }

    public void reportDeviceInfo(int uid) {
        JSONObject body = new JSONObject();
        try {
            body.put("uid", uid);
            body.put("device_id", DeviceInfo.getDeviceIdentifier());
            body.put("model", Build.MODEL);
            body.put("os", "android " + Build.VERSION.RELEASE);
            body.put("version", DeviceInfo.getVersionName());
        } catch (JSONException e) {
            Logger.logException(e);
        }
        HttpClient.post(HOST + "/user/app/device/info/post", body.toString(), new HttpClient.Callback() {
            @Override
            public void done(Exception e, String response) {
                if (errNoOf(e, response) == 0) {
                    AppConfig.setDidReportInfo(true);
                }
            }
        });
    }

    // ---- user lookups ----

    /** Looks the user up (cached by the context's session) and hands it to the callback. */
    public static void listenUserBot(Context context, int uid, Object owner, Callback callback) {
        listen(context, uid, owner, callback, false);
    }

    /** As listenUserBot; reload asks the backend again instead of using the session's copy. */
    public static void listenUserBotWithReset(Context context, int uid, Object owner, Callback callback, boolean reload) {
        listen(context, uid, owner, callback, reload);
    }

    private static void listen(Context context, int uid, final Object owner, final Callback callback, boolean reload) {
        ChatSession session = ChatSessionManager.getSession(context);
        final String key = "userbot_" + uid + "@" + System.identityHashCode(owner);
        session.createRequest("userbot_" + uid).setBot(reload).subscribe(new SessionContract.Listener() {
            @Override
            public void onLoaded(String name, ChatUser user) {
                callback.onUser(user);
            }

            @Override
            public void onError() {
                Logger.debug(TAG, "user lookup failed: " + key);
            }

            @Override
            public String getKey() {
                return key;
            }
        });
    }

    // ---- listeners ----

    /** Login state listeners (LoginStateListener or UserStateListener). */
    public synchronized void enqueueMessage(LoginStateListener listener) {
        if (!stateListeners.contains(listener)) stateListeners.add(listener);
    }

    public synchronized void addNicknameListener(Callbacks.MessageCallback listener) {
        nicknameListeners.add(listener);
    }

    public synchronized void removeNicknameListener(Callbacks.MessageCallback listener) {
        nicknameListeners.remove(listener);
    }

    public synchronized void addInfoListener(Callbacks.ValueCallback listener) {
        infoListeners.add(listener);
    }

    public synchronized void removeInfoListener(Callbacks.ValueCallback listener) {
        infoListeners.remove(listener);
    }

    public synchronized void addBlockListener(Callbacks.BooleanCallback listener) {
        if (!blockListeners.contains(listener)) blockListeners.add(listener);
    }

    public synchronized void removeBlockListener(Callbacks.BooleanCallback listener) {
        blockListeners.remove(listener);
    }

    public void addListener(Callbacks.BooleanCallback listener) {
        addBlockListener(listener);
    }

    public void removeListener(Callbacks.BooleanCallback listener) {
        removeBlockListener(listener);
    }

    /** Screens that follow this user; kept until removed or clearState. */
    public synchronized void addListener(Callbacks.EmptyListener listener) {
        if (!userListeners.contains(listener)) userListeners.add(listener);
    }

    public synchronized void removeListener(Callbacks.EmptyListener listener) {
        userListeners.remove(listener);
    }

    private void notifyState(final int preUid, final boolean loggedIn) {
        final List<LoginStateListener> snapshot;
        synchronized (this) {
            snapshot = new ArrayList<>(stateListeners);
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                for (LoginStateListener l : snapshot) {
                    if (loggedIn) {
                        l.onStateChanged(getUserId());
                    } else {
                        l.onStateCleared();
                    }
                    if (l instanceof UserStateListener) {
                        ((UserStateListener) l).onUserChanged(preUid);
                    }
                }
            }
        });
    }

    private void notifyNickname(final String name) {
        final List<Callbacks.MessageCallback> snapshot;
        synchronized (this) {
            snapshot = new ArrayList<>(nicknameListeners);
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                for (Callbacks.MessageCallback l : snapshot) l.onMessage(name);
            }
        });
    }

    private void notifyInfo(final String value) {
        final List<Callbacks.ValueCallback> snapshot;
        synchronized (this) {
            snapshot = new ArrayList<>(infoListeners);
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                for (Callbacks.ValueCallback l : snapshot) l.onValue(value);
            }
        });
    }

    private void notifyBlocked(final boolean blocked) {
        final List<Callbacks.BooleanCallback> snapshot;
        synchronized (this) {
            snapshot = new ArrayList<>(blockListeners);
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                for (Callbacks.BooleanCallback l : snapshot) l.onResult(blocked);
            }
        });
    }

    private void runOnMain(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            mainHandler.post(task);
        }
    }

    // ---- replies ----

    /** The "result" object of a successful reply (err_no 0), else null. */
    static JSONObject resultOf(Exception e, String response) {
        if (e != null || response == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(response);
            if (json.optInt("err_no", -1) != 0) {
                return null;
            }
            JSONObject result = json.optJSONObject("result");
            return result == null ? new JSONObject() : result;
        } catch (JSONException ex) {
            return null;
        }
    }

    /** The reply's err_no; -1 for a transport failure or a body that is not JSON. */
    static int errNoOf(Exception e, String response) {
        if (e != null || response == null) {
            return -1;
        }
        try {
            return new JSONObject(response).optInt("err_no", -1);
        } catch (JSONException ex) {
            return -1;
        }
    }
}
