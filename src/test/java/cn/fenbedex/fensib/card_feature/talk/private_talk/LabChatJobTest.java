package cn.fenbedex.fensib.card_feature.talk.private_talk;

import static cn.fenbedex.fensib.AppHarness.find;
import static cn.fenbedex.fensib.AppHarness.findText;
import static cn.fenbedex.fensib.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.fenbedex.fensib.AppHarness;
import cn.fenbedex.fensib.WaMainActivity;
import cn.fenbedex.fensib.common.room.chat.ChatPeer;

/**
 * J19: a chat notification opens the lab chat (PrivateTalkView) of its room from WaMainActivity;
 * the peer's message shows, a text typed and sent shows and is stored on the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LabChatJobTest {

    @Test
    public void notificationOpensTalkAndSendsText() throws Exception {
        int me = AppHarness.login("13919000001");
        ChatPeer peer = new ChatPeer(10002);
        peer.befriend(me);
        peer.sendText(me, "实验室见");
        AppHarness.launchMain().finish();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WaMainActivity.class);
        intent.putExtra("event", "notification");
        intent.putExtra("message_count", 1);
        intent.putExtra("room", ChatPeer.privateRoom(me, 10002));
        WaMainActivity main = Robolectric.buildActivity(WaMainActivity.class, intent).setup().get();
        View root = main.getWindow().getDecorView();
        assertTrue(waitFor(() -> find(root, PrivateTalkView.class) != null));
        PrivateTalkView talk = find(root, PrivateTalkView.class);
        assertTrue(AppHarness.texts(talk).toString(), waitFor(() -> findText(talk, "实验室见") != null));

        find(talk, EditText.class).setText("带上样品");
        AppHarness.idle(600);
        findText(talk, "发送").performClick();
        assertTrue(waitFor(() -> findText(talk, "带上样品") != null));
        assertTrue(waitFor(() -> {
            try {
                return peer.get("/arena/room/history/list/by/created_at?uid=10002&room=" + ChatPeer.privateRoom(me, 10002))
                        .toString().contains("带上样品");
            } catch (Exception e) {
                return false;
            }
        }));
    }
}
