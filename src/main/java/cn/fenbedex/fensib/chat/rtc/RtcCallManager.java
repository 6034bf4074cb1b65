/*
 * Process-wide singleton that starts the call activity and routes call push messages to it.
 * Outgoing calls pass room and type with mode ACTIVE, and incoming calls pass only the session id
 * with mode PASSIVE; WaRTCRoomActivity reads these extras to decide how to obtain its session. The
 * activity registers itself through attachActivity, and any push other than an incoming call is
 * dropped while no activity is attached.
 */
package cn.fenbedex.fensib.chat.rtc;

import android.content.Context;
import android.content.Intent;

import cn.fenbedex.fensib.WaApplication;

import org.json.JSONException;
import org.json.JSONObject;

import cn.fenbedex.corelib.core.Logger;

public class RtcCallManager {

    // ----------------------

    private WaRTCRoomActivity activity;

    // ----------------------

    public static RtcCallManager getInstance() {
        // The holder class is initialized on first use, so the single instance is created lazily
        // through the JVM's class initialization.
        return Holder.INSTANCE;
    }

    private RtcCallManager() {
    }

    // ----------------------

    public void startActiveCall(Context activity, String room, String type) {
        // 发起通话
        Intent intent = new Intent(activity, WaRTCRoomActivity.class);
        intent.putExtra("room", room);
        intent.putExtra("type", type);
        intent.putExtra("mode", "ACTIVE");

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 非Activity需要指定该标记
        activity.startActivity(intent);
    }

    public void startPassiveCall(Context activity, long sessionId) {
        // 接收通话
        Intent intent = new Intent(activity, WaRTCRoomActivity.class);
        intent.putExtra("session_id", sessionId);
        intent.putExtra("mode", "PASSIVE");

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 非Activity需要指定该标记
        activity.startActivity(intent);
    }

    // ----------------------

    public void attachActivity(WaRTCRoomActivity activity) {
        this.activity = activity;
    }

    public void detachActivity(WaRTCRoomActivity activity) {
        // Clears the reference only when the caller is the activity still attached, so an older
        // activity's onDestroy cannot unregister a newer one that attached after it.
        if (this.activity == activity) this.activity = null;
    }

    // ----------------------

    public void handlePush(JSONObject json) {
        try {
            // getString throws when action is missing, which lands in the catch and is only
            // logged, and unrecognized actions fall through with no effect.
            String action = json.getString("action");

            if ("RTC_CALL".equals(action)) {
                JSONObject data = json.optJSONObject("session");
                if (data == null) return;

                // optLong returns 0 when the field is missing, and 0 is treated as no call.
                long sessionId = data.optLong("session_id");
                if (sessionId == 0) return;

                // An incoming call is launched from the application context, which is why both
                // starters add FLAG_ACTIVITY_NEW_TASK.
                if (WaApplication.appContext == null) return;

                // 来电
                startPassiveCall(WaApplication.appContext, sessionId);
            }
            else if ("RTC_PICK_UP".equals(action)) {
                // Pick-up, hang-up and sound-only pushes need the attached activity, and each
                // hands it the session parsed from the push.
                if (activity == null) return;

                // 对方接听
                RtcSession session = RtcSession.fromJson(json.optJSONObject("session"));
                activity.onSessionPickedUp(session);
            }
            else if ("RTC_HANG_UP".equals(action)) {
                if (activity == null) return;

                // 对方挂断
                RtcSession session = RtcSession.fromJson(json.optJSONObject("session"));
                activity.onSessionHungUp(session);
            }
            else if ("RTC_SOUND_ONLY".equals(action)) {
                if (activity == null) return;

                // 对方转为语音
                RtcSession session = RtcSession.fromJson(json.optJSONObject("session"));
                activity.onSoundOnlyChanged(session);
            }
        } catch (JSONException e) {
            Logger.logException(e);
        }
    }

    // ----------------------

    private static class Holder {
        private static final RtcCallManager INSTANCE = new RtcCallManager();
    }
}
