/*
 * Drives message receipt end to end: peer 10002 sends one message before the app starts and one
 * while it runs, then recalls the live one, then sends again while the app is in the background.
 * Each stage waits on a visible effect: text on screen, the server's unread count reaching 0, the
 * last provider item turning into a "withdrew" message with the same id, and a posted notification
 * with vibration. The room is looked up only after messages have arrived, so it already exists in
 * the talk store.
 */
package cn.fenbedex.fensib.common.room.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.os.Vibrator;
import android.view.View;

import cn.fenbedex.fensib.AppHarness;
import cn.fenbedex.fensib.WaMainActivity;
import cn.fenbedex.fensib.universe.chat.room.data.WaChatSqlModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import unnamed.NotifyManager;

/**
 * Messages sent while the app was closed are fetched at start; live ones arrive over the
 * socket and are acked; a recall replaces the message; in the background a message notifies and
 * vibrates (ring volume 0).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ChatReceiveJobTest {

    @Test
    public void offlineLiveRecallAndNotify() throws Exception {
        int me = AppHarness.login("13931000002");
        ChatPeer peer = new ChatPeer(10002);
        // Sent before launch, so only the start-up fetch can bring this message onto the screen.
        peer.sendText(me, "你在吗");

        WaMainActivity activity = AppHarness.launchMain();
        View root = activity.getWindow().getDecorView();
        assertTrue(AppHarness.waitFor(() -> AppHarness.findText(root, "你在吗") != null));
        AppHarness.idle(1000);

        // The message id from the peer's reply is kept for the recall and for the id check after
        // it.
        long live = peer.sendText(me, "收到请回复").getLong("msg_id");
        assertTrue(AppHarness.waitFor(() -> AppHarness.findText(root, "收到请回复") != null));
        // The app acked the push: the stand-in counts it read.
        assertTrue(AppHarness.waitFor(() -> unreadOnServer(me) == 0));

        WaTalkModel room = ChatManager.getInstance().getTalkStore().findRoom(ChatPeer.privateRoom(me, 10002));
        peer.withdraw(live);
        // last(room) is read again on each poll; the recall swaps the type while keeping the
        // message id.
        assertTrue(AppHarness.waitFor(() -> "withdrew".equals(last(room).mType)));
        assertEquals(live, last(room).mMessageId);

        // In the background (as WaMainActivity.onPause leaves it) with the ringer at 0.
        NotifyManager.getInstance().setForeground(false);
        Context context = RuntimeEnvironment.getApplication();
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 0, 0);
        peer.sendText(me, "睡了吗");
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(AppHarness.waitFor(() -> !shadowOf(notifications).getAllNotifications().isEmpty()));
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(AppHarness.waitFor(() -> shadowOf(vibrator).isVibrating()));
    }

    private static WaChatSqlModel last(WaTalkModel room) {
        return (WaChatSqlModel) room.getProvider().getLastItem();
    }

    /**
     * -1 on any request failure keeps the caller's wait polling, since -1 never equals 0.
     */
    private static int unreadOnServer(int uid) {
        try {
            return new ChatPeer(uid).get("/arena/user/message/unread/count?uid=" + uid).getInt("count");
        } catch (Exception e) {
            return -1;
        }
    }
}
