/*
 * Runs the crystal packet flow in the full app. The user befriends uid 10002 and gets a pay
 * password through StandInPeer, then opens the private chat and its more panel and picks "水晶红包".
 * The test enters 20 crystals, types a wrong password, retries with the right one, and follows the
 * packet card to SentRedPacketView and its records. The claim is then made directly against the
 * backend: the newest sent packet's id is read from the sender's send list, grabbed as 10002, and
 * found at the top of 10002's received list.
 */
package cn.fenbedex.fensib.universe.quantum_currency.view;

import static cn.fenbedex.fensib.AppHarness.find;
import static cn.fenbedex.fensib.AppHarness.findText;
import static cn.fenbedex.fensib.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.fenbedex.fensib.AppHarness;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.StandInPeer;
import cn.fenbedex.fensib.WaMainActivity;
import cn.fenbedex.fensib.common.room.chat.ChatManager;
import cn.fenbedex.fensib.universe.chat.room.ui.chatpage.ChatInputBar;
import cn.fenbedex.fensib.universe.chat.room.ui.item.WaChatTokenPacketItemView;
import unnamed.PasswordDialog;

/**
 * A crystal packet from a private chat's more panel, "水晶红包": crystals, pay password (a wrong one,
 * then 重试), create and fill-up; the sender taps the card in the room, then 水晶记录; the friend claims it
 * and the records show it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CrystalPacketJobTest {

    @Test
    public void sendCrystalsThatTheFriendClaims() throws Exception {
        int uid = AppHarness.login("13917000001");
        StandInPeer.befriend(uid, 10002);
        // The password is stored in its encoded form through PasswordEncoder; it is the same
        // "123456" typed later.
        StandInPeer.post("/wallet/user/cash/password/put", "{\"uid\":" + uid + ",\"password\":\"" + unnamed.PasswordEncoder.encode("123456") + "\"}");
        WaMainActivity main = AppHarness.launchMain();
        unnamed.ClickGuard.reset(); // taps of earlier tests were timed on another clock
        View root = main.getWindow().getDecorView();

        ChatManager.getInstance().openPrivateChat(main, 10002);
        assertTrue(waitFor(() -> find(root, ChatInputBar.class) != null));
        // moreButton is private, so reflection is used to click it.
        Field more = ChatInputBar.class.getDeclaredField("moreButton");
        more.setAccessible(true);
        ((View) more.get(find(root, ChatInputBar.class))).performClick();
        assertTrue(waitFor(() -> findText(root, "水晶红包") != null));
        AppHarness.idle(700);
        StandInPeer.tap(findText(root, "水晶红包"));
        // The packet screen comes up as AppUiManager's top feature, so it is awaited there rather
        // than in the view tree.
        assertTrue(waitFor(() -> AppUiManager.getInstance().getTopFeature() instanceof PacketSendView));
        PacketSendView view = (PacketSendView) AppUiManager.getInstance().getTopFeature();
        AppHarness.idle(300);
        // Setting text directly on amountInput stands in for typing the amount.
        view.amountInput.setText("20");
        AppHarness.idle(700);
        StandInPeer.tap(findText(view, "塞水晶进红包"));
        boolean asked = waitFor(() -> find(root, PasswordDialog.class) != null);
        // The screen's texts become the failure message, so a missing dialog shows what was on
        // screen instead.
        assertTrue(AppHarness.texts(root).toString(), asked);
        // The dialog repeats the amount as "20 水晶".
        assertTrue(findText(find(root, PasswordDialog.class), "20 水晶") != null);
        StandInPeer.typePassword(root, "654321"); // a wrong one, then 重试 takes the right one
        assertTrue(waitFor(() -> findText(root, "重试") != null));
        StandInPeer.tap(findText(root, "重试"));
        AppHarness.idle(900);
        StandInPeer.typePassword(root, "123456");
        // The sender taps the packet card the room shows.
        boolean card = waitFor(() -> find(root, WaChatTokenPacketItemView.class) != null);
        assertTrue(AppHarness.texts(root).toString(), card);
        AppHarness.idle(700);
        // The card is clicked directly; SentRedPacketView is expected as the sender's view of the
        // packet.
        find(root, WaChatTokenPacketItemView.class).performClick();
        assertTrue(waitFor(() -> find(root, SentRedPacketView.class) != null));
        AppHarness.idle(700);
        StandInPeer.tap(findText(find(root, SentRedPacketView.class), "水晶记录"));
        assertTrue(waitFor(() -> findText(root, "收到的水晶") != null));

        // A limit of 1 returns only the newest sent record, which the test takes to be the packet
        // just sent.
        long packet = StandInPeer.post("/wallet/token_packet/send/list", "{\"uid\":" + uid + ",\"limit\":1}")
                .getJSONArray("records").getJSONObject(0).getLong("packet_id");
        JSONObject grabbed = StandInPeer.post("/wallet/token_packet/grab", "{\"uid\":10002,\"packet_id\":" + packet + "}");
        // A private packet goes to a single receiver, so the grab yields all 20 crystals.
        assertEquals(20, grabbed.getJSONObject("token_packet").getInt("receive_coin"));
        JSONObject records = StandInPeer.post("/wallet/token_packet/recieve/list", "{\"uid\":10002,\"limit\":20}");
        assertEquals(packet, records.getJSONArray("records").getJSONObject(0).getLong("packet_id"));
    }
}
