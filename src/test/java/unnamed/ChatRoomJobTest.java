package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import cn.fenbedex.fensib.AppHarness;
import cn.fenbedex.fensib.StandInPeer;
import cn.fenbedex.fensib.WaMainActivity;
import cn.fenbedex.fensib.common.room.chat.ChatPeer;
import cn.fenbedex.fensib.home.user.profile.ProfileApi;
import cn.fenbedex.fensib.universe.chat.room.data.WaChatSqlModel;
import cn.fenbedex.fensib.universe.chat.room.ui.item.WaChatBaseContentView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A friend's profile "发消息" opens the private chat with its stored history, and a message
 * the friend recalls leaves it; messages arriving in the open room count as read; text and a link (with its preview, shown in the bubble) are sent;
 * a send the other side refuses fails and is sent again by tapping its state icon.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ChatRoomJobTest {

    /** Taps like a person: after a pause (the app ignores taps closer than 500 ms), on the
     *  nearest view that takes clicks. */
    static void tap(View text) throws InterruptedException {
        AppHarness.idle(600);
        StandInPeer.tap(text);
    }

    /** Opens the private chat with a friend from the friend's profile. */
    static ChatRoomView openFromProfile(WaMainActivity activity, int friend) throws Exception {
        View root = activity.getWindow().getDecorView();
        ProfileApi.showUserCard(activity, friend);
        assertTrue(AppHarness.waitFor(() -> AppHarness.findText(root, "发消息") != null));
        AppHarness.idle(1000);
        tap(AppHarness.findText(root, "发消息"));
        assertTrue(AppHarness.waitFor(() -> AppHarness.find(root, ChatRoomView.class) != null));
        return AppHarness.find(root, ChatRoomView.class);
    }

    static void send(ChatRoomView room, String text) throws InterruptedException {
        AppHarness.find(room, EditText.class).setText(text);
        tap(AppHarness.findText(room, "发送"));
    }

    static WaChatSqlModel last(ChatRoomView room) {
        return (WaChatSqlModel) room.talkModel.getProvider().getLastItem();
    }

    @Test
    public void openHistorySendLinkAndRetry() throws Exception {
        int me = AppHarness.login("13931000003");
        ChatPeer peer = new ChatPeer(10003);
        peer.befriend(me);
        peer.sendText(me, "老朋友好");
        long recalled = peer.sendText(me, "发错了").getLong("msg_id");
        WaMainActivity activity = AppHarness.launchMain();

        ChatRoomView room = openFromProfile(activity, 10003);
        assertEquals(ChatPeer.privateRoom(me, 10003), room.talkModel.mRoomId);
        assertTrue(AppHarness.waitFor(() -> AppHarness.findText(room, "老朋友好") != null));
        // The friend recalls a message: the open room drops it.
        assertTrue(AppHarness.waitFor(() -> AppHarness.findText(room, "发错了") != null));
        peer.withdraw(recalled);
        assertTrue(AppHarness.waitFor(() -> AppHarness.findText(room, "发错了") == null
                && "[消息被撤回]".equals(room.talkModel.mLastMessage)));
        // Messages that arrive in the open room are read there.
        peer.sendText(me, "在线一");
        peer.sendText(me, "在线二");
        assertTrue(AppHarness.waitFor(() -> AppHarness.findText(room, "在线二") != null));
        assertEquals(0, room.talkModel.mUnReadNum);

        send(room, "明天见");
        assertTrue(AppHarness.waitFor(() -> AppHarness.findText(room, "明天见") != null));
        assertTrue(AppHarness.waitFor(() -> last(room).mMessageId > 0));

        send(room, "https://news.example/today");
        assertTrue(AppHarness.waitFor(() -> "link".equals(last(room).mType) && last(room).mMessageId > 0));
        assertTrue(last(room).mData.replace("\\/", "/").contains("news.example/today"));
        assertTrue(AppHarness.waitFor(() -> AppHarness.findText(room, "https://news.example/today") != null
                && AppHarness.findText(room, "https://news.example/today").getHeight() > 0));
        assertNotNull(peer.get("/arena/room/private/message/get?uid=10003&msg_id=" + last(room).mMessageId)
                .optJSONObject("message"));

        peer.block(me, true);
        send(room, "还在吗");
        WaChatSqlModel refused = last(room);
        assertTrue(AppHarness.waitFor(() -> refused.getStateUpdater().computeStatus() == 2));
        peer.block(me, false);
        View bubble = AppHarness.findText(room, "还在吗");
        while (!(bubble instanceof WaChatBaseContentView)) {
            bubble = (View) bubble.getParent();
        }
        Field icon = WaChatBaseContentView.class.getDeclaredField("mSendStateIcon");
        icon.setAccessible(true);
        ((View) icon.get(bubble)).performClick();
        assertTrue(AppHarness.waitFor(() -> refused.mMessageId > 0));
    }
}
