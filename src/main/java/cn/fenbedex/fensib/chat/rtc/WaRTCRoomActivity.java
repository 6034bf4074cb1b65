/*
 * Runs one audio or video call screen from setup to teardown. onCreate first obtains the session,
 * creating it for an outgoing call or fetching it for an incoming one, and then a room token. Next
 * the callee requests permissions while the caller sends the call request, and only after that are
 * the view, RTC engine, tracks, preview and looping ringtone set up. The caller joins the room at
 * once, the callee only after pickUp. Pushes arrive through RtcCallManager and replace session,
 * engine events publish tracks and switch layouts, and endCall or onDestroy release the ringtone
 * and engine.
 */
package cn.fenbedex.fensib.chat.rtc;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import cn.fenbedex.corelib.core.ActionCallback;
import cn.fenbedex.corelib.core.ExceptionCallback;
import cn.fenbedex.corelib.core.ResultCallback;

import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.PermissionManager;

import com.qiniu.droid.rtc.QNCaptureVideoCallback;
import com.qiniu.droid.rtc.QNCustomMessage;
import com.qiniu.droid.rtc.QNRTCEngine;
import com.qiniu.droid.rtc.QNRTCEngineEventListener;
import com.qiniu.droid.rtc.QNRTCSetting;
import com.qiniu.droid.rtc.QNRoomState;
import com.qiniu.droid.rtc.QNSourceType;
import com.qiniu.droid.rtc.QNStatisticsReport;
import com.qiniu.droid.rtc.QNTrackInfo;
import com.qiniu.droid.rtc.QNTrackKind;
import com.qiniu.droid.rtc.QNVideoFormat;
import com.qiniu.droid.rtc.model.QNAudioDevice;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.VideoFrame;

import unnamed.HttpClient;
import cn.fenbedex.corelib.core.Logger;

public class WaRTCRoomActivity extends Activity implements QNRTCEngineEventListener {

    // ----------------------

    private RtcSession session;
    /**
     * Room token from fetchToken; the caller passes it to joinRoom in startCall, the callee in
     * pickUp.
     */
    private String token;

    private RtcRoomView callView;

    private QNRTCEngine engine;

    private QNTrackInfo videoTrack;
    private QNTrackInfo audioTrack;
    /**
     * Tracks published once the room reports CONNECTED: always the audio track, plus the camera
     * track for video sessions.
     */
    private List<QNTrackInfo> trackList;

    /**
     * Looping ringtone played on both sides while waiting, and null whenever it is not playing,
     * which stopRingtone relies on.
     */
    private MediaPlayer ringtone;

    // ----------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before any content view is set, and that happens only
        // later in createCallView.
        setupWindow();

        fetchSession(new ExceptionCallback() {
            @Override
            public void onComplete(Exception e) {
                // A null session with no exception still closes the page, just without a toast.
                if (e != null || session == null) {
                    if (e != null) Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }

                connectSession(new ExceptionCallback() {
                    @Override
                    public void onComplete(Exception e) {
                        // Hung up while loading: the page is closing, so no view, engine or ringtone.
                        if (isFinishing()) return;
                        createCallView();
                        startCall();
                    }
                });
            }
        });

        // Registered here and again in onResume so pushes can reach this activity, and detached in
        // onDestroy.
        RtcCallManager.getInstance().attachActivity(this);
    }

    private void setupWindow() {
        // 隐藏标题，保持屏幕常亮
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    }

    /**
     * Stores the result in session before calling back, so the caller's null check sees it; a mode
     * other than ACTIVE or PASSIVE never calls back.
     */
    private void fetchSession(final ExceptionCallback callback) {
        Intent intent = getIntent();
        String mode = intent.getStringExtra("mode");

        if ("ACTIVE".equals(mode)) {
            // 主动拨打：创建新会话
            RtcSession.create(AppConfig.getUid(), intent.getStringExtra("room"), intent.getStringExtra("type"), new ResultCallback<RtcSession>() {
                @Override
                public void onResult(Exception e, RtcSession session) {
                    WaRTCRoomActivity.this.session = session;
                    callback.onComplete(e);
                }
            });
        } else if ("PASSIVE".equals(mode)) {
            // 被动接听：获取现有会话
            RtcSession.fetch(AppConfig.getUid(), intent.getLongExtra("session_id", 0L), new ResultCallback<RtcSession>() {
                @Override
                public void onResult(Exception e, RtcSession session) {
                    WaRTCRoomActivity.this.session = session;
                    callback.onComplete(e);
                }
            });
        }
    }

    private void connectSession(final ExceptionCallback callback) {
        fetchToken(new ExceptionCallback() {
            @Override
            public void onComplete(Exception e) {
                // The branch depends on whether this user is the session's target (callee) or
                // source (caller); the callee must grant camera and microphone access before the
                // view and engine start.
                if (session.isSelfTarget()) {
                    // 被叫方：请求权限
                    requestPermissions(callback);
                } else if (session.isSelfSource()) {
                    // 主叫方：发起呼叫
                    sendCallRequest(callback);
                }
            }
        });
    }

    private void fetchToken(final ExceptionCallback callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("uid", AppConfig.getUid());
            json.put("room", session.getRoom());
        } catch (JSONException e) {
            Logger.logException(e);
            return;
        }

        HttpClient.request("https://api.example/live/rtc/room/token/get", json, new HttpClient.HttpCallback() {
            @Override
            public void onResponse(Exception e, JSONObject json) {
                // On a request error, as on the JSON build failure above, only a toast appears and
                // the callback is skipped, so setup goes no further and the page stays open.
                if (e != null) {
                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                    return;
                }

                token = json.optString("token");

                // 回调
                if (callback != null) callback.onComplete(e);
            }
        });
    }

    private void requestPermissions(final ExceptionCallback callback) {
        // 请求权限
        String[] perms = {
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
        };

        // The callback runs only from onGranted, so refused permissions leave setup waiting.
        PermissionManager.getInstance().requestPermissions(perms, new PermissionManager.PermissionCallback() {
            @Override
            public void onGranted() {
                if (callback != null) callback.onComplete(null);
            }
        });
    }

    private void sendCallRequest(final ExceptionCallback callback) {
        // 发送请求
        JSONObject json = new JSONObject();
        try {
            json.put("uid", AppConfig.getUid());
            json.put("session_id", session.getSessionId());
        } catch (JSONException e) {
            Logger.logException(e);
            return;
        }

        HttpClient.request("https://api.example/live/rtc/session/call", json, new HttpClient.HttpCallback() {
            @Override
            public void onResponse(Exception e, JSONObject json) {
                // The callback below always receives null, so the view and engine start even if
                // this request failed, keeping the session from fetchSession.
                if (e != null) {
                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                } else {
                    // The server's reply replaces the session, so later requests and layouts use
                    // its state.
                    session = RtcSession.fromJson(json.optJSONObject("session"));
                }

                // 回调
                if (callback != null) callback.onComplete(null);
            }
        });
    }

    private void createCallView() {
        callView = new RtcRoomView(this);
        setContentView(callView);
    }

    private void startCall() {
        // Order matters: tracks are built from the engine, the preview needs both the engine and
        // the view from createCallView, and the layouts read session.
        createEngine();
        createTracks();

        setupPreview();
        startRingtone();

        if (session.isSelfTarget()) {
            // 被叫方
            callView.applyInvitedLayout(session);
        } else if (session.isSelfSource()) {
            // 主叫方
            callView.applyWaitingLayout(session);

            // Only the caller joins now; the callee joins in pickUp after answering, and getToken
            // returns the token that fetchToken stored.
            engine.joinRoom(getToken());
        }
    }

    private void createEngine() {
        // region Preset
        int profile = 1;
        int resWidth = RtcPresets.resolutions[profile][0];
        int resHeight = RtcPresets.resolutions[profile][1];
        int frameRate = RtcPresets.frameRates[3];
        int bitrate = RtcPresets.bitrates[profile];
        boolean defaultSpeaker = session.isVideo(); // video为true，audio为false
        // endregion

        // config
        QNVideoFormat videoFormat = new QNVideoFormat(resWidth, resHeight, frameRate);

        // region Engine
        QNRTCSetting setting = new QNRTCSetting();

        setting.setCameraID(QNRTCSetting.CAMERA_FACING_ID.FRONT)
                .setHWCodecEnabled(true)
                .setMaintainResolution(false)
                .setDefaultAudioRouteToSpeakerphone(defaultSpeaker) // 视频默认打开扬声器；语音默认关闭扬声器
                .setVideoBitrate(bitrate)
                .setVideoEncodeFormat(videoFormat)
                .setVideoPreviewFormat(videoFormat);

        // This activity is the event listener, so room state and subscription events come back
        // through the overrides below.
        engine = QNRTCEngine.createEngine(getApplicationContext(), setting, this);
        // endregion
    }

    private void createTracks() {
        // region Track
        trackList = new ArrayList<>();

        // 音频轨道
        audioTrack = engine.createTrackInfoBuilder()
                .setSourceType(QNSourceType.AUDIO)
                .setMaster(true)
                .create();

        trackList.add(audioTrack);

        // Audio sessions publish only the audio track, and videoTrack then stays null.
        if (getSession().isVideo()) {
            // 摄像头视频轨道
            videoTrack = engine.createTrackInfoBuilder()
                    .setSourceType(QNSourceType.VIDEO_CAMERA)
                    .setMaster(true)
                    .create();
            trackList.add(videoTrack);
        }

        // endregion
    }

    public void setupPreview() {
        // Only the caller is shown the toast before the early return.
        if (session.isAudio()) {
            // 音频模式不显示预览
            if (session.isSelfSource()) {
                Toast.makeText(getApplicationContext(), "请使用听筒接听", Toast.LENGTH_LONG).show();
            }

            return;
        }

        // 设置本地预览窗口
        engine.setCapturePreviewWindow(callView.getLocalVideoSurfaceView());

        // 采集到第一帧视频时显示本地预览
        engine.setCaptureVideoCallBack(
                new QNCaptureVideoCallback() {
                    // A per-callback flag, so only the first captured frame triggers
                    // showLocalVideo.
                    boolean previewShown = false;

                    @Override
                    public void onPreviewFrame(byte[] data, int width, int height, int rotation, int format, long timestamp) {
                        if (previewShown) return;
                        previewShown = true;

                        // View changes must run on the main thread, so showing the preview is
                        // posted to the main looper instead of running in the frame callback.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                callView.showLocalVideo();
                            }
                        });
                    }

                    @Override
                    public void onCaptureStarted() {
                    }

                    @Override
                    public void onCaptureStopped() {
                    }

                    @Override
                    public void onRenderingFrame(VideoFrame.TextureBuffer texture, long timestampNs) {
                    }
                }
        );
    }

    private void startRingtone() {
        ringtone = MediaPlayer.create(this, cn.fenbedex.fensib.R.raw.rtc_call_ringtone);

        // Loops until stopRingtone; both caller and callee hear it while waiting.
        ringtone.setLooping(true);
        ringtone.start();
    }

    public void stopRingtone() {
        // The null check makes repeat calls do nothing, so pickUp, the pick-up push, endCall and
        // onDestroy can all call this.
        if (ringtone == null) return;

        ringtone.stop();
        ringtone.release();
        ringtone = null;
    }

    public void pickUp() {
        // The callback ignores the request error, so the ringtone stops and the room is joined
        // even if the pick-up request failed; the engine check skips joining once the call has
        // ended.
        sendPickUpRequest(new ExceptionCallback() {
            @Override
            public void onComplete(Exception e) {
                // 停止响铃
                stopRingtone();

                // 加入房间
                if (engine != null) engine.joinRoom(token);
            }
        });
    }

    /**
     * Caller-side reaction to the peer answering: it only replaces session and silences the
     * ringtone, while the talking layout follows from onSubscribed.
     */
    public void onSessionPickedUp(RtcSession session) {
        this.session = session;

        stopRingtone();
    }

    private void sendPickUpRequest(final ExceptionCallback callback) {
        // 发送请求
        JSONObject json = new JSONObject();
        try {
            json.put("uid", AppConfig.getUid());
            json.put("session_id", session.getSessionId());
        } catch (JSONException e) {
            Logger.logException(e);
            return;
        }

        HttpClient.request("https://api.example/live/rtc/session/pick_up", json, new HttpClient.HttpCallback() {
            @Override
            public void onResponse(Exception e, JSONObject json) {
                if (e != null) {
                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                } else {
                    session = RtcSession.fromJson(json.optJSONObject("session"));
                }

                // 回调
                if (callback != null) callback.onComplete(e);
            }
        });
    }

    public void hangUp() {
        // No session means setup has not finished, so there is no one to notify and the page ends
        // directly.
        if (session == null) {
            endCall();
            return;
        }

        sendHangUpRequest(new ExceptionCallback() {
            @Override
            public void onComplete(Exception e) {
                endCall();
            }
        });
    }

    /**
     * The peer hung up, so the pushed session replaces the local one before teardown.
     */
    public void onSessionHungUp(RtcSession session) {
        this.session = session;

        endCall();
    }

    private void sendHangUpRequest(final ExceptionCallback callback) {
        // 发送请求
        JSONObject json = new JSONObject();
        try {
            json.put("uid", AppConfig.getUid());
            json.put("session_id", session.getSessionId());
            // The duration comes from the view's timer and is reported as 0 before the view
            // exists.
            json.put("duration", callView != null ? callView.getTalkingDuration() : 0);
        } catch (JSONException e) {
            Logger.logException(e);
            return;
        }

        HttpClient.request("https://api.example/live/rtc/session/hang_up", json, new HttpClient.HttpCallback() {
            @Override
            public void onResponse(Exception e, JSONObject json) {
                // The callback always receives null, so endCall runs whether or not this request
                // succeeded.
                if (e != null) {
                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                } else {
                    session = RtcSession.fromJson(json.optJSONObject("session"));
                }

                // 回调
                if (callback != null) callback.onComplete(null);
            }
        });
    }

    /**
     * Synchronized, and each resource is nulled after release, so a second call, such as one from
     * hangUp and one from a hang-up push, skips what is already released.
     */
    public synchronized void endCall() {
        // 停止响铃
        stopRingtone();

        // 释放资源
        if (engine != null) {
            // Leaves the room before destroying the engine, and nulling the field turns the same
            // block in onDestroy into a no-op.
            engine.leaveRoom();
            engine.destroy();
            engine = null;
        }

        // 释放视图
        if (callView != null) {
            callView.stopTimer();
            callView.releaseVideoSurfaces();
            callView = null;
        }

        // 弹出通知
        AppUiManager.getInstance().postTaskDelayed(new ActionCallback() {
            @Override
            public void execute() {
                // Runs 1000 ms later through AppUiManager, independent of this page, which is
                // finished right after posting.
                AppUiManager.getInstance().showStatusToast("聊天结束");
            }
        }, 1000L);

        // 结束页面
        finish();
    }

    public void setMicMuted(boolean mute) {
        // Called from MuteButton with its new state, and needs the engine that startCall created.
        engine.muteLocalAudio(mute);
    }

    public void setSpeakerOn(boolean on) {
        engine.setSpeakerphoneOn(on);
    }

    public void switchToSoundOnly() {
        // disableVideo runs even if the request fails; only the session update depends on success.
        sendSoundOnlyRequest(new ExceptionCallback() {
            @Override
            public void onComplete(Exception e) {
                disableVideo();
            }
        });
    }

    /**
     * The peer switched to audio, so the pushed session is adopted before local video is dropped
     * the same way.
     */
    public void onSoundOnlyChanged(RtcSession session) {
        this.session = session;

        disableVideo();
    }

    private void sendSoundOnlyRequest(final ExceptionCallback callback) {
        // 发送请求
        JSONObject json = new JSONObject();
        try {
            json.put("uid", AppConfig.getUid());
            json.put("session_id", session.getSessionId());
        } catch (JSONException e) {
            Logger.logException(e);
            return;
        }

        HttpClient.request("https://api.example/live/rtc/session/sound_only", json, new HttpClient.HttpCallback() {
            @Override
            public void onResponse(Exception e, JSONObject json) {
                if (e != null) {
                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                } else {
                    session = RtcSession.fromJson(json.optJSONObject("session"));
                }

                // 回调
                if (callback != null) callback.onComplete(e);
            }
        });
    }

    private void disableVideo() {
        // Stops publishing local video and then redraws the view from the current session, so
        // session must be updated first.
        engine.unPublishVideo();
        callView.applyCallState(session);
    }

    public void switchCamera() {
        engine.switchCamera(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-registers with the manager each time the page returns to the foreground.
        RtcCallManager.getInstance().attachActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Repeats the cleanup of endCall for a destroy that did not go through it; both paths
        // null-check, so running both changes nothing more.
        stopRingtone();

        if (engine != null) {
            engine.leaveRoom();
            engine.destroy();
            engine = null;
        }

        // Detaching clears the manager's reference only if it still points to this activity.
        RtcCallManager.getInstance().detachActivity(this);

        super.onDestroy();
    }

    // ----------------------

    @Override
    public void onBackPressed() {
        // Back goes through hangUp, so the server is told before the page ends instead of it
        // simply finishing.
        hangUp();
    }

    @Override
    public void onRoomStateChanged(QNRoomState roomState) {
        switch (roomState) {
            case CONNECTED:
                // Publishing waits for CONNECTED, and trackList was filled by createTracks before
                // the room was joined.
                engine.publishTracks(trackList);
                break;
            case RECONNECTING:
                // The talking timer pauses while reconnecting and resumes on RECONNECTED, and
                // other states are ignored.
                callView.stopTimer();
                break;
            case RECONNECTED:
                callView.startTimer();
                break;
        }
    }

    @Override
    public void onSubscribed(String remoteUserId, List<QNTrackInfo> tracksInfoList) {
        // Only remote video tracks get a render surface, and the local preview window is set again
        // alongside it.
        for (QNTrackInfo trackInfo : tracksInfoList) {
            if (trackInfo.getTrackKind().equals(QNTrackKind.VIDEO)) {
                engine.setCapturePreviewWindow(callView.getLocalVideoSurfaceView());
                engine.setRenderWindow(trackInfo, callView.getRemoteVideoSurfaceView());
                callView.showRemoteVideo();
            }
        }

        // The talking layout is applied on every subscription, whether or not a video track was
        // among them.
        callView.applyTalkingLayout(session);

        Toast.makeText(getApplicationContext(), "已接通", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onCreateMergeJobSuccess(String s) {

    }

    @Override
    public void onKickedOut(String s) {

    }

    @Override
    public void onMessageReceived(QNCustomMessage qnCustomMessage) {

    }

    @Override
    public void onAudioRouteChanged(QNAudioDevice routing) {

    }

    @Override
    public void onError(int errorCode, String message) {
        // Engine errors are only logged, and the call is not ended.
        Logger.log("RTC::onError", message);
    }

    @Override
    public void onLocalPublished(List<QNTrackInfo> list) {

    }

    @Override
    public void onRemotePublished(String remoteUserId, List<QNTrackInfo> list) {

    }

    @Override
    public void onRemoteUnpublished(String remoteUserId, List<QNTrackInfo> list) {

    }

    @Override
    public void onRemoteUserMuted(String remoteUserId, List<QNTrackInfo> list) {

    }

    @Override
    public void onRemoteUserJoined(String remoteUserId, String userData) {

    }

    @Override
    public void onRemoteUserLeft(String remoteUserId) {

    }

    @Override
    public void onStatisticsUpdated(QNStatisticsReport statisticsReport) {

    }

    // ----------------------

    public RtcSession getSession() {
        return session;
    }

    public String getToken() {
        return token;
    }
}
