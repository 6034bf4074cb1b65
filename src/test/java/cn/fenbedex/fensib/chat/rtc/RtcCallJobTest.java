package cn.fenbedex.fensib.chat.rtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cn.fenbedex.fensib.AppHarness;
import cn.fenbedex.fensib.WaMainActivity;
import cn.fenbedex.fensib.common.room.chat.ChatRoomManager2;
import cn.fenbedex.fensib.universe.chat.room.ui.chatpage.ChatInputBar;

/**
 * J18: from a private chat's more panel the user places a video call; the other side (uid 10001,
 * acting on the stand-in) answers, which reaches the call page over the socket's "rtc_action";
 * then mute, switch camera, voice only and hang up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RtcCallJobTest {

    @Test
    public void placeAnsweredVideoCallThenHangUp() throws Exception {
        AppHarness.login("13918000001");
        WaMainActivity main = AppHarness.launchMain();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        View root = main.getWindow().getDecorView();

        ChatRoomManager2.getInstance().openPrivateChat(main, 10001);
        assertTrue(AppHarness.waitFor(() -> AppHarness.find(root, ChatInputBar.class) != null));
        ChatInputBar bar = AppHarness.find(root, ChatInputBar.class);
        java.lang.reflect.Field more = ChatInputBar.class.getDeclaredField("moreButton");
        more.setAccessible(true);
        ((View) more.get(bar)).performClick();
        assertTrue(AppHarness.waitFor(() -> AppHarness.findText(root, "视频通话") != null));
        click(AppHarness.findText(root, "视频通话"));
        assertTrue(AppHarness.waitFor(() -> AppHarness.findText(root, "语音通话") != null));
        click(lastText(root, "视频通话"));

        Activity top = AppHarness.follow(main, 1500);
        assertTrue(top instanceof WaRTCRoomActivity);
        WaRTCRoomActivity call = (WaRTCRoomActivity) top;
        assertTrue(AppHarness.waitFor(() -> call.getSession() != null && call.getSession().isOutgoingWaiting()));
        long id = call.getSession().getSessionId();
        assertTrue(call.getSession().isVideo());

        // The callee answers; RTC_PICK_UP comes back over the socket.
        JSONObject picked = post("/live/rtc/session/pick_up", "{\"uid\":10001,\"session_id\":" + id + "}");
        assertEquals("TALKING", picked.getJSONObject("result").getJSONObject("session").getString("state"));
        assertTrue(AppHarness.waitFor(() -> call.getSession().isTalking()));

        View page = call.getWindow().getDecorView();
        AppHarness.find(page, MuteButton.class).performClick();
        AppHarness.find(page, SwitchCameraButton.class).performClick();
        AppHarness.find(page, SwitchToVoiceButton.class).performClick();
        assertTrue(AppHarness.waitFor(() -> call.getSession().isAudio()));

        AppHarness.find(page, HangUpButton.class).performClick();
        assertTrue(AppHarness.waitFor(call::isFinishing));
        JSONObject after = post("/live/rtc/session/get", "{\"uid\":10001,\"session_id\":" + id + "}");
        assertEquals("HUNG_UP", after.getJSONObject("result").getString("state"));
    }

    private static View lastText(View root, String text) {
        java.util.List<View> found = all(root, text);
        assertTrue(!found.isEmpty());
        return found.get(found.size() - 1);
    }

    private static java.util.List<View> all(View root, String text) {
        java.util.List<View> out = new java.util.ArrayList<>();
        if (!root.isShown()) {
            return out;
        }
        if (root instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) root).getText())) {
            out.add(root);
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                out.addAll(all(group.getChildAt(i), text));
            }
        }
        return out;
    }

    /** Clicks the view or its nearest ancestor that listens for clicks. */
    static void click(View view) {
        while (view != null && !view.hasOnClickListeners()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        assertNotNull(view);
        view.performClick();
    }

    /** A request made as another user (the stand-in names the caller by uid when no token is sent). */
    static JSONObject post(String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("fensib.backend") + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(in.next());
        }
    }
}
