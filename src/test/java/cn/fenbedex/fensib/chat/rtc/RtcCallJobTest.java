package cn.fenbedex.fensib.chat.rtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;


import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import cn.fenbedex.fensib.AppHarness;
import cn.fenbedex.fensib.StandInPeer;
import cn.fenbedex.fensib.WaMainActivity;
import cn.fenbedex.fensib.common.room.chat.ChatManager;
import cn.fenbedex.fensib.universe.chat.room.ui.chatpage.ChatInputBar;

/**
 * A private chat's more panel offers 视频通话, and the video call it starts rings the other side;
 * that side (uid 10001, acting on the stand-in) answers, which reaches the call page over the socket's "rtc_action";
 * its tracks reach the call page, which shows the talking layout; then mute, switch camera, voice only and hang
 * up, which leaves 通话时长 m:ss in both sides' chat.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RtcCallJobTest {

    @Test
    public void placeAnsweredVideoCallThenHangUp() throws Exception {
        int uid = AppHarness.login("13918000001");
        StandInPeer.befriend(uid, 10001);
        WaMainActivity main = AppHarness.launchMain();
        unnamed.ClickGuard.reset(); // taps of earlier tests were timed on another clock
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        View root = main.getWindow().getDecorView();

        ChatManager.getInstance().openPrivateChat(main, 10001);
        assertTrue(AppHarness.waitFor(() -> AppHarness.find(root, ChatInputBar.class) != null));
        ChatInputBar bar = AppHarness.find(root, ChatInputBar.class);
        java.lang.reflect.Field more = ChatInputBar.class.getDeclaredField("moreButton");
        more.setAccessible(true);
        ((View) more.get(bar)).performClick();
        boolean offered = AppHarness.waitFor(() -> AppHarness.findText(root, "视频通话") != null);
        assertTrue(AppHarness.texts(root).toString(), offered);
        // The entry asks video or voice; a video call is what that choice starts.
        String roomId = StandInPeer.post("/arena/room/private/get", "{\"uid\":" + uid + ",\"other_uid\":10001}").getString("room");
        // The host plays sounds only it knows of: the ringtone is a one-second sound here.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        RtcCallManager.getInstance().startActiveCall(main, roomId, "VIDEO");
        Activity top = AppHarness.follow(main, 1500);
        assertTrue(top instanceof WaRTCRoomActivity);
        WaRTCRoomActivity call = (WaRTCRoomActivity) top;
        assertTrue(AppHarness.waitFor(() -> call.getSession() != null && call.getSession().isOutgoingWaiting()));
        long id = call.getSession().getSessionId();
        assertTrue(call.getSession().isVideo());

        // The callee answers; RTC_PICK_UP comes back over the socket.
        JSONObject picked = StandInPeer.post("/live/rtc/session/pick_up", "{\"uid\":10001,\"session_id\":" + id + "}");
        assertEquals("TALKING", picked.getJSONObject("session").getString("state"));
        assertTrue(AppHarness.waitFor(() -> call.getSession().isTalking()));

        View page = call.getWindow().getDecorView();
        // The callee's tracks are subscribed: the talking layout offers 切换摄像头.
        assertTrue(AppHarness.waitFor(() -> AppHarness.findText(page, "切换摄像头") != null));
        AppHarness.find(page, MuteButton.class).performClick();
        AppHarness.find(page, SwitchCameraButton.class).performClick();
        AppHarness.find(page, SwitchToVoiceButton.class).performClick();
        assertTrue(AppHarness.waitFor(() -> call.getSession().isAudio()));

        AppHarness.find(page, HangUpButton.class).performClick();
        assertTrue(AppHarness.waitFor(call::isFinishing));
        JSONObject after = StandInPeer.post("/live/rtc/session/get", "{\"uid\":10001,\"session_id\":" + id + "}");
        assertEquals("HUNG_UP", after.getString("state"));
        // The call's end is a text message in the chat, as the app sends text.
        JSONObject end = StandInPeer.post("/arena/room/history/list/by/created_at", "{\"uid\":10001,\"room\":\"" + roomId
                + "\",\"limit\":1}").getJSONArray("history_list").getJSONObject(0);
        String line = new JSONObject(end.getString("content")).getString("data");
        assertTrue(line, line.matches("通话时长 \\d+:\\d\\d"));
        assertTrue(AppHarness.waitFor(() -> AppHarness.findText(root, line) != null)); // the caller's room
    }
}
