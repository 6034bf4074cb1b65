/*
 * Covers media messages in a private chat under Robolectric: a file and a contact card sent from
 * the input bar's "+" panel, voice recording by press length, a received video shown and opened,
 * and voice playback through AudioMedia. Incoming messages are posted to the backend as peer
 * 10001, with a JSON data payload nested as a string inside content. openRoomWithClipsOf makes
 * every ShadowMediaPlayer source report a fixed length before the room opens, so playback time is
 * under test control. press() sends a down and an up touch event with a chosen gap between them.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

import cn.fenbedex.fensib.AppHarness;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.WaMainActivity;
import cn.fenbedex.fensib.common.room.chat.ChatPeer;
import cn.fenbedex.fensib.framework.media.AudioMedia;
import cn.fenbedex.fensib.universe.chat.room.ui.ChatBubbleView;
import cn.fenbedex.fensib.universe.chat.room.ui.WaChatListView;
import cn.fenbedex.fensib.universe.chat.room.data.WaChatSqlModel;
import cn.fenbedex.fensib.universe.chat.room.ui.item.WaChatVideoItemView;
import cn.fenbedex.fensib.universe.chat.room.ui.item.WaChatVoiceItemView;
import cn.fenbedex.fensib.universe.contact.WaContactPickerView;
import cn.fenbedex.fensib.universe.chat.room.ui.chatpage.ChatInputBar;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * From the chat's "+" panel, a picked file is uploaded and sent (the other side can fetch
 * it), and a friend's contact card is sent; a voice press under a second sends nothing, a longer one
 * sends; a received video opens the player; a playing voice message stops on a tap, and its bubble,
 * once the list scrolls it to an older message, plays that one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ChatMediaJobTest {

    @Test
    public void sendFileAndContactCard() throws Exception {
        int me = AppHarness.login("13931000004");
        ChatPeer peer = new ChatPeer(10001);
        peer.befriend(me);
        WaMainActivity activity = AppHarness.launchMain();
        ChatRoomView room = ChatRoomJobTest.openFromProfile(activity, 10001);
        // Storage permissions are granted before the picker opens, so the app can read the file it
        // is handed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // moreButton is private, so reflection is used to click it.
        Field more = ChatInputBar.class.getDeclaredField("moreButton");
        more.setAccessible(true);
        ((View) more.get(AppHarness.find(room, ChatInputBar.class))).performClick();
        assertTrue(AppHarness.waitFor(() -> AppHarness.findText(room, "文件") != null));
        ChatRoomJobTest.tap(AppHarness.findText(room, "文件"));

        // The system file picker answers with a file.
        Activity host = (Activity) AppUiManager.getInstance().container.getContext();
        // getNextStartedActivityForResult removes the pending request; null would mean tapping 文件
        // started no picker.
        ShadowActivity.IntentForResult picker = shadowOf(host).getNextStartedActivityForResult();
        assertNotNull(picker);
        File file = new File(activity.getCacheDir(), "notes.txt");
        Files.write(file.toPath(), "会议纪要".getBytes(StandardCharsets.UTF_8));
        // Answering with RESULT_OK and the file's Uri plays the part of a user choosing it.
        shadowOf(host).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertTrue(AppHarness.waitFor(() -> "file".equals(ChatRoomJobTest.last(room).mType)
                && ChatRoomJobTest.last(room).mMessageId > 0));
        // Only the path of the src URL is kept and joined to fensib.backend, so the download goes
        // to the test backend whatever host the URL names.
        String url = new JSONObject(ChatRoomJobTest.last(room).mData).getString("src");
        URL served = new URL(System.getProperty("fensib.backend") + new URL(url).getPath());
        try (InputStream in = served.openStream()) {
            // The served bytes must equal the bytes written, so the upload arrives intact.
            assertArrayEquals(Files.readAllBytes(file.toPath()), in.readAllBytes());
        }

        // A contact card of a friend.
        ChatRoomJobTest.tap(AppHarness.findText(room, "名片"));
        View root = activity.getWindow().getDecorView();
        assertTrue(AppHarness.waitFor(() -> AppHarness.find(root, WaContactPickerView.class) != null));
        WaContactPickerView contacts = AppHarness.find(root, WaContactPickerView.class);
        assertTrue(AppHarness.waitFor(() -> AppHarness.findText(contacts, "小林") != null));
        ChatRoomJobTest.tap(AppHarness.findText(contacts, "小林"));
        // A contact card is sent with type jump, and its summary names the recommended friend.
        assertTrue(AppHarness.waitFor(() -> "jump".equals(ChatRoomJobTest.last(room).mType)
                && ChatRoomJobTest.last(room).mMessageId > 0));
        WaChatSqlModel card = ChatRoomJobTest.last(room);
        assertEquals("你推荐了小林", card.mSummary);

        // Voice: a press under a second sends nothing, a two-second press sends.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Field voice = ChatInputBar.class.getDeclaredField("voiceButton");
        voice.setAccessible(true);
        // voiceButton switches the bar to the hold-to-talk control, which is then found by its
        // text.
        ChatRoomJobTest.tap((View) voice.get(AppHarness.find(room, ChatInputBar.class)));
        View talk = AppHarness.findText(room, "按住 说话");
        press(talk, 300);
        AppHarness.idle(1500);
        // After a 300 ms press the last message is still the jump card, so nothing was sent.
        assertEquals("jump", ChatRoomJobTest.last(room).mType);
        press(talk, 2000);
        assertTrue(AppHarness.waitFor(() -> "voice".equals(ChatRoomJobTest.last(room).mType)));

        // A received video shows its length (a 3 s clip reads 00:03, in London too) and opens the player.
        TimeZone zone = TimeZone.getDefault();
        // The default zone is set to London while the duration text is checked, and the saved zone
        // is restored after the check.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/London"));
        String backend = System.getProperty("fensib.backend");
        // duration is in milliseconds: 3000 ms is 3 s, which the item should show as 00:03.
        JSONObject video = new JSONObject().put("form", "video").put("source", backend + "/clip.mp4").put("duration", 3000)
                .put("cover_img", new JSONObject().put("src", backend + "/clip.jpg").put("width", 320).put("height", 180));
        // content is a JSON string whose data field is itself a JSON string, two levels of
        // encoding.
        peer.post("/arena/room/private/message/post", new JSONObject().put("source_uid", 10001).put("target_uid", me)
                .put("room", ChatPeer.privateRoom(me, 10001)).put("content", new JSONObject().put("data", video.toString()).toString()).put("type", "video"));
        assertTrue(AppHarness.waitFor(() -> AppHarness.find(room, WaChatVideoItemView.class) != null));
        assertNotNull(AppHarness.texts(room).toString(), AppHarness.findText(AppHarness.find(room, WaChatVideoItemView.class), "00:03"));
        TimeZone.setDefault(zone);
        // Tapping the image inside the video item should open VideoPlayerView.
        ChatRoomJobTest.tap(AppHarness.find(AppHarness.find(room, WaChatVideoItemView.class), ImageMessageView.class));
        assertTrue(AppHarness.waitFor(() -> AppHarness.find(root, VideoPlayerView.class) != null));
    }

    @Test
    public void tapPlayingVoiceStopsIt() throws Exception {
        int me = AppHarness.login("13931000014");
        // Each clip reports 20000 ms, so playback cannot end by itself before the second tap.
        ChatRoomView room = openRoomWithClipsOf(me, 20000);

        // A received 20 s voice message plays on a tap and stops on a second tap.
        receiveVoice(me, 20000);
        assertTrue(AppHarness.waitFor(() -> AppHarness.find(room, WaChatVoiceItemView.class) != null));
        View bubble = AppHarness.find(AppHarness.find(room, WaChatVoiceItemView.class), ChatBubbleView.class);
        ChatRoomJobTest.tap(bubble);
        assertTrue(AppHarness.waitFor(() -> AudioMedia.getInstance().isPlaying()));
        ChatRoomJobTest.tap(bubble);
        // The 500 ms idle lets the stop take effect before isPlaying is checked.
        AppHarness.idle(500);
        assertFalse(AudioMedia.getInstance().isPlaying());
    }

    @Test
    public void scrolledVoiceBubblePlaysItsOwnClip() throws Exception {
        int me = AppHarness.login("13931000024");
        // Clips report 60000 ms, longer than the test runs, so playing stays true until another
        // tap.
        ChatRoomView room = openRoomWithClipsOf(me, 60000);

        // Thirty received voice messages of 1 to 30 s; the newest plays, then the list scrolls up.
        for (int i = 1; i <= 30; i++) {
            // Durations run from 1000 to 30000 ms, so the newest message carries the 30" label.
            receiveVoice(me, i * 1000);
        }
        assertTrue(AppHarness.waitFor(() -> AppHarness.findText(room, "30\"") != null));
        View item = AppHarness.findText(room, "30\"");
        // The loop climbs from the label to the enclosing voice item view.
        while (!(item instanceof WaChatVoiceItemView)) {
            item = (View) item.getParent();
        }
        WaChatVoiceItemView played = (WaChatVoiceItemView) item;
        ChatRoomJobTest.tap(AppHarness.find(played, ChatBubbleView.class));
        assertTrue(AppHarness.waitFor(() -> AudioMedia.getInstance().isPlaying()));

        // The list hands the bubble to an older message; a tap on it plays that message.
        WaChatListView list = AppHarness.find(room, WaChatListView.class);
        // Each poll scrolls 100 px toward older messages. It stops once the same item view is
        // shown but no longer labelled 30", meaning the list has rebound it to an older message.
        assertTrue(AppHarness.waitFor(() -> {
            list.scrollBy(0, -100);
            return played.isShown() && AppHarness.findText(played, "30\"") == null;
        }));
        // The current info is compared by reference, so the next tap must start a different
        // AudioMediaInfo.
        AudioMedia.AudioMediaInfo first = AudioMedia.getInstance().getCurrent();
        ChatRoomJobTest.tap(AppHarness.find(played, ChatBubbleView.class));
        assertTrue(AppHarness.waitFor(() -> AudioMedia.getInstance().isPlaying()
                && AudioMedia.getInstance().getCurrent() != first));
    }

    /** Befriends peer 10001 and opens its room from its profile; each clip the player opens lasts clipMillis. */
    private static ChatRoomView openRoomWithClipsOf(int me, int clipMillis) throws Exception {
        new ChatPeer(10001).befriend(me);
        // MediaInfo takes the duration and a preparation delay, here clipMillis and 0.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(clipMillis, 0));
        return ChatRoomJobTest.openFromProfile(AppHarness.launchMain(), 10001);
    }

    private static void receiveVoice(int me, int millis) throws Exception {
        JSONObject voice = new JSONObject().put("form", "voice").put("type", "audio")
                .put("url", System.getProperty("fensib.backend") + "/clip.amr").put("duration", millis);
        new ChatPeer(10001).post("/arena/room/private/message/post", new JSONObject().put("source_uid", 10001).put("target_uid", me)
                .put("room", ChatPeer.privateRoom(me, 10001)).put("content", new JSONObject().put("data", voice.toString()).toString()).put("type", "voice"));
    }

    private static void press(View view, long millis) throws InterruptedException {
        // Both events use downTime and eventTime 0, so the hold length comes only from the idle
        // between them.
        AppHarness.idle(600);
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        AppHarness.idle(millis);
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
    }
}
