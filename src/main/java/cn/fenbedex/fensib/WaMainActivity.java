package cn.fenbedex.fensib;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ActionCallback;
import cn.fenbedex.corelib.core.ContextHolder;
import cn.fenbedex.corelib.core.CoreBase;
import cn.fenbedex.corelib.core.CoreRuntime;
import cn.fenbedex.corelib.core.DataType;
import cn.fenbedex.corelib.core.Logger;
import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.corelib.core.ui.UiUtils;
import cn.fenbedex.corelib.core.utils.AppUtils;
import cn.fenbedex.fensib.broadcast.NetWorkStateReceiver;
import cn.fenbedex.fensib.card_feature.recommend.RecommendManager;
import cn.fenbedex.fensib.card_feature.talk.group_notification.detail.GroupNotificationDetailView;
import cn.fenbedex.fensib.card_feature.talk.group_notification.detail.LegoNotificationDetailView;
import cn.fenbedex.fensib.card_feature.talk.group_notification.detail.NotificationDetailView;
import cn.fenbedex.fensib.card_feature.talk.private_talk.PrivateTalkView;
import cn.fenbedex.fensib.chat.group.GroupRoomInfo;
import cn.fenbedex.fensib.chat.list.LegoActionManager;
import cn.fenbedex.fensib.common.base_model.GroupInfoModel;
import cn.fenbedex.fensib.common.room.chat.ChatManager;
import cn.fenbedex.fensib.common.room.chat.WaTalkModel;
import cn.fenbedex.fensib.framework.media.AudioMedia;
import cn.fenbedex.fensib.framework.media.MediaLoader;
import cn.fenbedex.fensib.framework.media.PlaybackManager;
import cn.fenbedex.fensib.framework.media.VideoPlayer;
import cn.fenbedex.fensib.framework.share.SocialShareHelper;
import cn.fenbedex.fensib.framework.share.ShareManager;
import cn.fenbedex.fensib.home.user.fansgroup.FansGroupManager;
import cn.fenbedex.fensib.home.user.profile.ProfileApi;
import cn.fenbedex.fensib.home.user.ugc.UgcFileHelper;
import cn.fenbedex.fensib.widget.CountdownRing;

import com.bugtags.library.Bugtags;
import com.tencent.tauth.Tencent;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ImageLoader;
import unnamed.ConfigSwitch;
import unnamed.Preference;
import unnamed.NotifyManager;
import unnamed.RuntimeCache;
import unnamed.EventBus;
import unnamed.ResourcePool;
import unnamed.FloatingPanel;
import unnamed.EventTracker;
import unnamed.DebugSettings;
import unnamed.MainThreadEventBus;
import unnamed.BaseDialog;
import unnamed.FeatureOverlayView;
import unnamed.DialogView;
import unnamed.ClientRegistry;
import unnamed.ImageUrlUtil;
import unnamed.VideoState;
import unnamed.BaseVideoPlayer;
import unnamed.ShortVideoSession;
import unnamed.Analytics;
import unnamed.StatusBarUtils;
import unnamed.TypedPreference;
import unnamed.HttpClient;
import unnamed.JoinGroupView;
import unnamed.ViewUtils;
import unnamed.ClickGuard;
import unnamed.SocketClient;
import unnamed.ContextResourceManager;
import unnamed.CacheManager;
import unnamed.SessionStore;
import unnamed.SocialAuthManager;
import unnamed.PushClientBinder;
import unnamed.MediaUploader;
import unnamed.UriResolver;
import unnamed.StringUtils;
import unnamed.UserManager;
import unnamed.RegisterGuide;
import unnamed.UserStateListener;

public class WaMainActivity extends Activity {

    private int versionCode;
    private String versionName;

    private FeatureOverlayView homeView;

    private boolean finishing = false;
    private NetWorkStateReceiver networkReceiver;
    private long startTime;
    private Preference lastUpdateTimePref = new Preference(DataType.LONG, "last_update_time", 0L);
    private Preference lastUpdateVersionPref = new Preference(DataType.INTEGER, "last_update_version", 0);

    private TypedPreference clipboardPrefs;
    private TypedPreference userEditShownPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUiManager.currentActivity = this;

        final boolean isDebugVersion = AppUtils.isDebuggable(this);
        ActivityInitializer.initSdk(this, isDebugVersion);

        ImageUrlUtil.setChannel(getResources().getString(R.string.app_channel));
        DebugSettings.getInstance().setEnabled(isDebugVersion);
        AppUiManager.getInstance().initHandler();
        HttpClient.setTag(this.toString());
        versionName = DeviceInfo.getVersionName();
        versionCode = DeviceInfo.getVersionCode();

        ImageUrlUtil.setVersionName(versionName);
        ImageUrlUtil.setVersionCode(versionCode);
        Analytics.getInstance().attach(this);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        BaseVideoPlayer.setMediaInterface(new VideoState.SystemMediaInterface());
        PushClientBinder.notifyAppStart();

        if (isDebugVersion && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                WebView.setWebContentsDebuggingEnabled(true);
            } catch (Exception e) {
                // ignore
            }
        }

        if (StatusBarUtils.needsTranslucentStatus()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        if (StatusBarUtils.needsLightStatus()) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }

        homeView = new FeatureOverlayView(this);
        setContentView(homeView);
        StatusBarUtils.applyStatusBar();

        clipboardPrefs = new TypedPreference(this, "last_clipboard_copy", 0, "");
        userEditShownPrefs = new TypedPreference(this, "did_user_edit_show", 3, false);

        // With a session the home view is rebuilt once the unread count answers; what the launch
        // opens goes onto that view.
        if (!UserManager.getInstance().hasSession()) {
            handleLaunchIntent();
        }
        checkUpdate(false);


        SocketClient.getInstance().bind(this, EventTracker.getInstance().getSocketListener());

        AppUiManager.getInstance().setBackHandled(false);

        UserManager.getInstance().fetchUnreadCount(new ValueResultCallback<Integer>() {
            @Override
            public void onResult(Integer param) {
                if (!UserManager.getInstance().hasSession()) return;
                ViewUtils.removeFromParent(homeView);
                homeView = null;
                homeView = new FeatureOverlayView(WaMainActivity.this);
                setContentView(homeView);
                handleLaunchIntent();
            }
        });


        componentCallbacks = new ComponentCallbacks2() {
            @Override
            public void onTrimMemory(int level) {
                try {
                    if (level == TRIM_MEMORY_UI_HIDDEN) {
                        ImageLoader.getInstance((Context) WaMainActivity.this).clearCache();
                    } else {
                        ImageLoader.getInstance((Context) WaMainActivity.this).onTrimMemory(level);
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onConfigurationChanged(Configuration newConfig) {

            }

            @Override
            public void onLowMemory() {
                try {
                    ImageLoader.getInstance((Context) WaMainActivity.this).clearCache();
                } catch (Exception e) {

                }
            }
        };
        registerComponentCallbacks(componentCallbacks);

        UserManager.getInstance().enqueueMessage(new UserStateListener() {
            @Override
            public void onUserChanged(int preUid) {
                if (!UserManager.getInstance().isOnline()) {
                    FansGroupManager.getInstance().getCurrentGroup(new ValueResultCallback<GroupInfoModel>() {
                        @Override
                        public void onResult(GroupInfoModel groupInfoModel) {
                            if (groupInfoModel == null) return;
                            groupInfoModel.changed = true;
                        }
                    });
                }
            }

            public void onReady() {
            }
        });

        if (UserManager.getInstance().isOnline() && UserManager.getInstance().hasSession()) {
            UserManager.getInstance().setOnline(false);
        }
        AppConfig.isDanmuOn();
    }

    private void handleLaunchIntent() {
        if (handleMockIntent()) {
            return;
        }
        if (handleTalkMomentCopy()) {
            return;
        }
        if (handleGroupDeepLink()) {
            return;
        }
        if (handleNotificationIntent()) return;
        if (handleRegistIntent()) return;

        final String event = getIntent().getStringExtra("event");
        if ("notification".equals(event)) {
            NotifyManager.getInstance().refresh();
            int count = getIntent().getIntExtra("message_count", 0);
            if (count <= 1) {
                final String roomId = getIntent().getStringExtra("room");
                WaTalkModel model = ChatManager.getInstance().getTalkStore().findRoom(roomId);
                AppUiManager.getInstance().showViewWithListener(new PrivateTalkView(this, model), null);
            }
            return;
        }
    }

    private boolean handleMockIntent() {
        //模拟uid进行login
        final Intent login_intent = getIntent();

        final String ntype = login_intent.getType();
        if (ntype == null) return false;

        Logger.debug("xyz: isMock");

        if ("mock".equals(ntype)) {
            Logger.debug("xyz: isMock type equals");
            String cmd = login_intent.getStringExtra("cmd");
            String password = login_intent.getStringExtra("password");
            if (!"508508508".equals(password)) {
                return false;
            }
            Logger.debug("xyz: passwords checked");
            if ("get_main_user".equals(cmd)) {
                Intent result = new Intent();
                result.putExtra("uid", AppConfig.getUid());
                result.putExtra("token", AppConfig.getUserToken());
                setResult(2, result);
                Logger.debug("xyz: setresult:" + result);
                finish();
                return true;
            } else if ("user".equals(cmd)) {
                Logger.debug("xyz: in user");
                int mock_uid = login_intent.getIntExtra("uid", 0);
                String token = login_intent.getStringExtra("token");
                AppConfig.setUserToken(token);
                if (mock_uid != 0) {
                    DebugSettings.getInstance().setDebugUid(mock_uid);
                    UserManager.getInstance().reloadUser(mock_uid, this);
                    AppUiManager.getInstance().showSuccessToast("切换成功");
                }
                return true;
            } else if ("user_full".equals(cmd)) {
                int mock_uid = login_intent.getIntExtra("uid", 0);
                if (mock_uid != 0) {
                    DebugSettings.getInstance().setDebugUid(mock_uid);
                    UserManager.getInstance().reloadUser(mock_uid, this);
                    String token = login_intent.getStringExtra("token");
                    AppConfig.setUserToken(token);

                    PendingIntent reopenIntent = PendingIntent.getActivity(
                            this, 123456, new Intent(this, WaMainActivity.class),
                            PendingIntent.FLAG_CANCEL_CURRENT);
                    AlarmManager mgr = (AlarmManager) getSystemService(ALARM_SERVICE);
                    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, reopenIntent);
                    System.exit(0);
                }
                return true;
            } else if ("lego".equals(cmd)) {
                long legoId = login_intent.getLongExtra("lego", 0);
                AppUiManager.getInstance().showView(new NotificationDetailView(this, legoId, false));
            } else if ("group".equals(cmd)) {
                String group_key = login_intent.getStringExtra("group");
                FansGroupManager.getInstance().enterGroupByKey(this, group_key);
            } else if ("activity".equals(cmd)) {
                int activityId = login_intent.getIntExtra("activity", 0);
                FansGroupManager.openActivity(this, activityId);
            } else if ("profile".equals(cmd)) {
                int profileId = login_intent.getIntExtra("uid", 0);
                ProfileApi.openFansGroup(this, profileId);
            } else if ("chat".equals(cmd)) {
                int mock_uid = login_intent.getIntExtra("uid", 0);
                DebugSettings.getInstance().setDebugUid(mock_uid);
                String token = login_intent.getStringExtra("token");
                AppConfig.setUserToken(token);
                AppUiManager.getInstance().showSuccessToast("已经切换到" + mock_uid);

                int sourceUid = login_intent.getIntExtra("source_uid", 0);
                String name = login_intent.getStringExtra("source_name");
                String avatarUrl = login_intent.getStringExtra("source_avatar");
                ChatManager.getInstance().openPrivateChatWith(this, sourceUid, name, avatarUrl);


            } else if ("chatroom".equals(cmd)) {
                //login as user id: uid
                int mock_uid = login_intent.getIntExtra("uid", 0);
                DebugSettings.getInstance().setDebugUid(mock_uid);
                String token = login_intent.getStringExtra("token");
                AppConfig.setUserToken(token);
                AppUiManager.getInstance().showDarkToast("已经切换到" + mock_uid);
                String roomName = login_intent.getStringExtra("room");
                String name = login_intent.getStringExtra("name");
                String group = login_intent.getStringExtra("group");
                ChatManager.getInstance().openGroupRoom(this, roomName, mock_uid, name, group, "", "");
            }
        }
        return false;
    }


    private boolean handleRegistIntent() {
        final Intent needRegistIntent = getIntent();
        if (needRegistIntent == null) return false;
        boolean needRegist = needRegistIntent.getBooleanExtra("needRegist", false);
        if (needRegist) {
            RegisterGuide.show(this);
        }
        return needRegist;
    }

    private boolean handleGroupDeepLink() {
        final Intent login_intent = getIntent();
        if (login_intent == null) return false;
        Uri uri = login_intent.getData();
        if (uri == null) {
            return false;
        }
        String groupKey = getQueryParam(uri, "group");
        if (!ClickGuard.isBlank(groupKey)) {
            FansGroupManager.getInstance().enterGroupByKey(this, groupKey);
        } else {
            String roomId = getQueryParam(uri, "room");
            if (!ClickGuard.isBlank(roomId)) {
                ChatManager.fetchGroupInfo(roomId, new ResultCallback<GroupRoomInfo>() {
                    @Override
                    public void onResult(Exception err, GroupRoomInfo data) {
                        if (data == null) {
                            return;
                        }
                        if (data.isJoined()) {
                            ChatManager.getInstance().openGroupChat(WaMainActivity.this, data);
                        } else {
                            JoinGroupView joinGroupView = new JoinGroupView(WaMainActivity.this);
                            joinGroupView.setRoomModel(data);
                            AppUiManager.getInstance().showTitledView("加入群聊", joinGroupView);
                        }
                    }
                });
            }
            return false;
        }
        return true;
    }

    private String getQueryParam(Uri uri, String key) {
        final String qg = uri.getQueryParameter(key);
        if (ClickGuard.isBlank(qg) || "undefined".equals(qg)) {
            return null;
        }
        return qg;
    }

    private boolean handleTalkMomentCopy() {
        String clips = ClickGuard.getClipboardText(this);
        Logger.debug("sam +++ copy " + clips);
        if (ClickGuard.isBlank(clips)) {
            return false;
        }

        if (!clips.startsWith("talkmoment:")) {
            return false;
        }

        final String pattern = "talkmoment:";
        clips = clips.replaceFirst(pattern, "talkmoment://host.example");
        final Uri uri = Uri.parse(clips);
        if (clips.equals(clipboardPrefs.getString())) {
            return false;
        }
        try {
            long fromTime = Long.valueOf(uri.getQueryParameter("time"));
            Intent in = getIntent();
            if (in != null && in.getData() != null && !in.getData().equals(uri)) {
                String groupKey = in.getData().getQueryParameter("group");
                if (!ClickGuard.isBlank(groupKey)) {
                    FansGroupManager.getInstance().enterGroupByKey(this, groupKey);
                }
                return true;
            }
            String groupKey = uri.getQueryParameter("group");
            final int FIVE_MINUTES = 5 * 60 * 1000;
            if (System.currentTimeMillis() - fromTime < FIVE_MINUTES) {
                clipboardPrefs.setString(clips);
                if (!ClickGuard.isBlank(groupKey)) {
                    FansGroupManager.getInstance().enterGroupByKey(this, groupKey);
                    return true;
                }
            }
        } catch (Exception e) {
            //ignore;
        }
        return false;
    }

    private boolean handleNotificationIntent() {
        final Intent login_intent = getIntent();

        final String ntype = login_intent.getType();
        if (ntype == null) return false;
        String notificationKey = null;
        if (login_intent.getData() != null) {
            notificationKey = login_intent.getData().getQueryParameter("notification_key");
        }
        int nt = -1;
        switch (ntype) {
            case "group_main_jump":
                AppUiManager.getInstance().handleJump(this,
                        login_intent.getData().getQueryParameter("jump_type"),
                        login_intent.getData().getQueryParameter("jump_key"));
                return true;

            case "group_subscribe_notify":
                AppUiManager.getInstance().showView(
                        new LegoNotificationDetailView(
                                this, ntype, notificationKey));
                return true;
            case "group_lego_post":

                AppUiManager.getInstance().showView(
                        new LegoNotificationDetailView(this, ntype, notificationKey));
                nt = 7;
                break;
            case "group_lego_like":
                nt = 8;
                break;
            case "group_lego_comment":
            case "group_lego_comment_reply":
                nt = 9;
                break;
            case "group_member_add":
                nt = 6;
                break;
            case "group_lego_audit":
            case "group_lego_forward":
                nt = 7;
                break;
        }

        if (nt != -1) {
            final TypedPreference prefsStore = new TypedPreference(
                    WaApplication.appContext,
                    "group_notification_card_last_read_time_" + nt,
                    2, 0L);
            final long lastReadTime = prefsStore.getLong();
            final WaTalkModel model = new WaTalkModel();
            model.mType = nt;

            final Intent intent = new Intent("notification_read");
            intent.putExtra("type", nt);
            sendBroadcast(intent);

            if (!ntype.equals("group_lego_post")) {
                AppUiManager.getInstance().showViewWithListener(
                        new GroupNotificationDetailView(this, model, lastReadTime), null);
            }
            return true;
        }
        return false;
    }

    @Override
    protected void onResume() {

        super.onResume();
        FansGroupManager.updateLocation(this, false);
        if (AppConfig.getUid() != 0 && !AppConfig.isDidReportInfo()) {
            UserManager.getInstance().reportDeviceInfo(AppConfig.getUid());
        }
        if (homeView != null) {
            homeView.refreshSystemUi();
        }
        AppUiManager.getInstance().setBeanPending(false);

        EventTracker.getInstance().trackAppStart();

        NotifyManager.getInstance().setForeground(true);
        NotifyManager.getInstance().refresh();
        if (networkReceiver == null) {
            networkReceiver = new NetWorkStateReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, filter);
        Analytics.getInstance().resume(this);
        Bugtags.onResume(this);

        finishing = false;
        PlaybackManager.getInstance().resume();

        if (homeView != null) {
            homeView.resumeWebViews();
        }
        startTime = System.currentTimeMillis();
        try {
            reportUsage(startTime, 0, false);
        } catch (JSONException e) {
            //ignore
        }

        CountdownRing.resumeAll();
    }

    private void reportUsage(final long startMillis, final long endMillis,
            final boolean isEndsession) throws JSONException {
        Analytics.getInstance();
        if (Analytics.reportDisabled) {
            return;
        }
        int uid = UserManager.getInstance().getUserId();
        if (uid == 0) {
            AppUiManager.getInstance().postTaskDelayed(new ActionCallback() {
                @Override
                public void execute() {
                    try {
                        reportUsage(startMillis, endMillis, isEndsession);
                    } catch (JSONException e) {
                        //ignore
                    }
                }
            }, 2000);
            return;
        }
        String postUrl = "https://chatbot.api.example/stats/post/user/activate/time";
        JSONObject data = new JSONObject();
        data.put("uid", uid);
        data.put("channel", getResources().getString(R.string.app_channel));
        data.put("version", versionName);
        data.put("version_code", versionCode);
        data.put("start_time", startMillis);
        if (isEndsession) {
            postUrl = "https://chatbot.api.example/stats/post/user/time/length";
            data.put("end_time", endMillis);
        }

        HttpClient.post(postUrl, data.toString(), null);
    }


    @Override
    protected void onPause() {
        super.onPause();
        AppUiManager.getInstance().hideKeyboard();
        BaseVideoPlayer.pauseAll();
        Analytics.getInstance().pause(this);
        NotifyManager.getInstance().setForeground(false);
        Bugtags.onPause(this);
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }

        AppUiManager.getInstance().setBeanPending(true);
        EventTracker.getInstance().trackAppEnd();
        try {
            reportUsage(startTime, System.currentTimeMillis(), true);
        } catch (JSONException e) {
            //ignore
        }

        if (finishing) return;
        if (homeView != null) {
            homeView.pauseWebViews();
        }
        CountdownRing.pauseAll();
    }

    @Override
    protected void onDestroy() {
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
        }
        if (componentCallbacks != null) {
            unregisterComponentCallbacks(componentCallbacks);
            componentCallbacks = null;
        }
        MainThreadEventBus.getInstance().clear();
        if (AppUiManager.currentActivity == this) {
            AppUiManager.currentActivity = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleLaunchIntent();
    }

    @Override
    public void finish() {
        try {
            unregisterComponentCallbacks(componentCallbacks);
            componentCallbacks = null;
        } catch (Exception e) {
            //ignore
        }
        VideoState.getInstance().reset();
        SocialAuthManager.getInstance().release();
        ChatManager.getInstance().clearCaches();
        ShareManager.getInstance().reset();
        DebugSettings.getInstance().reset();
        ContextResourceManager.release(this);
        ClientRegistry.clear();
        HttpClient.setTag("");
        HttpClient.release();
        LegoActionManager.getInstance().release();
        RecommendManager.getInstance().release();
        UserManager.getInstance().clearState();
        FansGroupManager.getInstance().reset();
        EventTracker.getInstance().init();
        MediaLoader.getInstance().release();
        Analytics.getInstance().release();
        SessionStore.getInstance().release();
        finishing = true;

        RuntimeCache.release();
        ResourcePool.release();
        EventBus.release();
        PlaybackManager.release();
        ShareManager.getInstance().release();
        CoreRuntime.release();
        AppUiManager.release();
        DialogView.releaseAll();
        MainThreadEventBus.getInstance().clear();
        MediaUploader.getInstance().reset();
        SocialShareHelper.release();
        cn.fenbedex.fensib.home.user.ugc.ShareHelper.destroy();
        CacheManager.clearCache();
        UgcFileHelper.clearFileCallback();
        AudioMedia.getInstance().stop();
        AudioMedia.getInstance().release();
        setContentView(new View(this));
        super.finish();
        CoreBase.release();
        ContextHolder.release(this);
        if (ConfigSwitch.isEnabled()) {
            ImageLoader.getInstance(this).release();
        }
        try {
            ImageLoader.getInstance((Context) this).clearCache();
        } catch (Exception e) {
            //ignore
        }
    }

    @Override
    public void onBackPressed() {
        if (BaseVideoPlayer.isPlaying()) {
            if (ShortVideoSession.getCurrent() != null) {
                ((VideoPlayer) ShortVideoSession.getCurrent()).muteAudio();
            }
            return;
        }
        if (AppUiManager.getInstance().consumeBackPress()) {
            return;
        }
        for (int i = 0; i < homeView.stackView.getChildCount(); ++i) {
            View childView = homeView.stackView.getChildAt(i);
            if (childView instanceof FloatingPanel) {
                if (((FloatingPanel) childView).handleBack()) {
                    return;
                }
            }
        }
        if (AppUiManager.getInstance().popTop()) {
            return;
        }
        if (AppUiManager.getInstance().hasFloating()) {
            return;
        }
        if (homeView.handleSysPopupBack()) {
            return;
        }
        if (AppUiManager.getInstance().hasPopup()) {
            return;
        }
        if (homeView.handleStackBack()) {
            return;
        }

        if (AppUiManager.getInstance().handleBack()) {
            return;
        }

        confirmExit();
    }

    private boolean backKeyDown = false;

    @Override

    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        if (action == KeyEvent.ACTION_DOWN) {
            backKeyDown = true;
        }
        boolean fromDown = backKeyDown;
        if (action == KeyEvent.ACTION_UP) {
            backKeyDown = false;
        }
        if (action == KeyEvent.ACTION_UP) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && fromDown) {
                onBackPressed();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        Bugtags.onDispatchTouchEvent(this, event);
        return super.dispatchTouchEvent(event);
    }

    private void checkUpdate(final boolean manual) {
        int versionCode = DeviceInfo.getVersionCode();
        long now = System.currentTimeMillis();
        HttpClient.post(
                "https://chatbot.api.example/versions/get/by/channel?" +
                        "channel=" + getResources().getString(R.string.app_channel) +
                        "&version_code=" + versionCode,
                new HttpClient.HttpCallback() {
                    @Override
                    public void done(Exception e, String body) {
                        if (e != null || body == null) {
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(body);
                            final int error = jsonObject.optInt("err_no", -1);
                            if (error != 0) {
                                return;
                            }
                            lastUpdateTimePref.set(System.currentTimeMillis());
                            JSONObject result = jsonObject.optJSONObject("result");
                            if (jsonObject.isNull("result")) {
                                lastUpdateVersionPref.set(versionCode);
                                ContextResourceManager.getInstance().setHasUpdate(false);
                                return;
                            } else {
                                int version_code = result.getInt("version_code");
                                final String des = result.getString("des");
                                final String downloadUrl = result.getString("download_url");
                                if (ImageUrlUtil.isValidVersion(version_code)) {
                                    ContextResourceManager.getInstance().setHasUpdate(true);
                                    if (version_code <= lastUpdateVersionPref.get()) {
                                        return;
                                    }
                                    lastUpdateVersionPref.set(version_code);
                                    AppUiManager.getInstance().postTask(new ActionCallback() {
                                        @Override
                                        public void execute() {
                                            BaseDialog dialog = new BaseDialog(
                                                    WaMainActivity.this);
                                            dialog.getActionButton().setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    AppUiManager.getInstance().popTop();
                                                    Uri uri = Uri.parse(downloadUrl);
                                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                                    startActivity(intent);
                                                }
                                            });
                                            int padding = UiUtils.dpToPx(WaMainActivity.this, 16);
                                            LinearLayout linearLayout = new LinearLayout(WaMainActivity.this);
                                            linearLayout.setOrientation(LinearLayout.VERTICAL);
                                            linearLayout.setPadding(padding * 2, padding, padding * 2, padding);
                                            TextView title = new TextView(WaMainActivity.this);
                                            title.setText("更新提示");
                                            title.setTextSize(22);
                                            title.setGravity(Gravity.LEFT);
                                            title.setTextColor(getResources().getColor(R.color.color282a2b));
                                            linearLayout.addView(title);
                                            TextView content = new TextView(WaMainActivity.this);
                                            content.setText(des);
                                            content.setLineSpacing(0f, 1.428f);
                                            content.setTextSize(14);
                                            content.setGravity(Gravity.LEFT);
                                            content.setPadding(0, UiUtils.dpToPx(WaMainActivity.this, 32), 0, UiUtils.dpToPx(WaMainActivity.this, 16));
                                            content.setTextColor(getResources().getColor(R.color.color777a7b));
                                            linearLayout.addView(content);

                                            dialog.setContentView(linearLayout);
                                            AppUiManager.getInstance().attachView(dialog, null);
                                        }
                                    });
                                }
                            }
                        } catch (JSONException e1) {
                            //ignore
                        }
                    }
                });
    }

    boolean exitPending = false;
    private ComponentCallbacks2 componentCallbacks;

    private void confirmExit() {
        if (exitPending) {
            finish();
            return;
        }
        AppUiManager.getInstance().showTopToast("再按一次退出" + getString(R.string.app_name));
        exitPending = true;
        AppUiManager.getInstance().postTaskDelayed(new ActionCallback() {
            @Override
            public void execute() {
                exitPending = false;
            }
        }, 3000);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Logger.info("jdoe", "onActivityResultData requestCode=" + requestCode
                + ";resultCode=" + resultCode);
        if (requestCode == 123432) {
            if (resultCode == RESULT_OK) {
                Uri uri = data.getData();
                String path = null;
                try {
                    path = UriResolver.resolve(WaMainActivity.this, uri);
                } catch (Exception e) {
                    //ignore
                }
                if (StringUtils.isEmpty(path)) {
                    AppUiManager.getInstance()
                            .showStatusToast("路径无效，换个试试~");
                }
                UgcFileHelper.onFilePicked(path);
            }
            return;
        }

        if ("qq".equals(SocialAuthManager.getInstance().getPlatform())) {
            Tencent.onActivityResultData(requestCode, resultCode, data,
                    SocialAuthManager.getInstance().getUiListener());
        }

        if (resultCode == RESULT_OK && requestCode == WaPictureSelectActivity.TYPE_SHARE_IMAGE) {
            String path = data.getStringExtra("path");
            long flag = data.getLongExtra("flag", 0);
            if (flag != 0) {
                Pair<Long, String> pair = new Pair<Long, String>(flag, path);
                MainThreadEventBus.getInstance().post(pair);
                return;
            }
            MainThreadEventBus.getInstance().post(path);
        }

        if (requestCode == 1321431 || requestCode == 10103) {
            cn.fenbedex.fensib.home.user.ugc.ShareHelper.obtain(this).flush();
        }

        if (requestCode == 101 && resultCode == RESULT_OK && data != null) {
            String codedContent = data.getStringExtra("codedContent");
            HashMap<String, String> params = AppUiManager.getInstance().parseJumpParams(codedContent);
            String jumpType = params.get("jumpType");
            String jumpKey = params.get("jumpKey");
            AppUiManager.getInstance().handleJump(this, jumpType, jumpKey);
        }

        SocialShareHelper.getInstance().handleActivityResult(data);

        SocialAuthManager.getInstance().getTencent().authorizeCallBack(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        PermissionManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
