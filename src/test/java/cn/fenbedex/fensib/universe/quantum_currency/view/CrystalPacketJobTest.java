package cn.fenbedex.fensib.universe.quantum_currency.view;

import static cn.fenbedex.fensib.AppHarness.find;
import static cn.fenbedex.fensib.AppHarness.findText;
import static cn.fenbedex.fensib.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.fenbedex.fensib.AppHarness;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.StandInPeer;
import cn.fenbedex.fensib.WaMainActivity;
import unnamed.PasswordDialog;
import unnamed.TransactionRecord;

/**
 * J17: a crystal packet from a private chat's "水晶红包" entry (the view its click handler pushes):
 * crystals, pay password (a wrong one, then 重试), create and fill-up; the friend claims it and the records show it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CrystalPacketJobTest {

    @Test
    public void sendCrystalsThatTheFriendClaims() throws Exception {
        int uid = AppHarness.login("13917000001");
        StandInPeer.befriend(uid, 10002);
        StandInPeer.post("/wallet/user/cash/password/put", "{\"uid\":" + uid + ",\"password\":\"" + unnamed.PasswordEncoder.encode("123456") + "\"}");
        String room = StandInPeer.post("/arena/room/private/get", "{\"uid\":" + uid + ",\"other_uid\":10002}").getString("room");
        WaMainActivity main = AppHarness.launchMain();
        unnamed.ClickGuard.reset(); // taps of earlier tests were timed on another clock
        View root = main.getWindow().getDecorView();

        PacketSendView view = new PacketSendView(main, 10002, room);
        AtomicReference<TransactionRecord> sent = new AtomicReference<>();
        view.setCoinCallBack(sent::set);
        AppUiManager.getInstance().pushView(view);
        AppHarness.idle(300);
        view.amountInput.setText("20");
        AppHarness.idle(700);
        StandInPeer.tap(findText(view, "塞水晶进红包"));
        boolean asked = waitFor(() -> find(root, PasswordDialog.class) != null);
        assertTrue(AppHarness.texts(root).toString(), asked);
        assertTrue(findText(find(root, PasswordDialog.class), "20 水晶") != null);
        StandInPeer.typePassword(root, "654321"); // a wrong one, then 重试 takes the right one
        assertTrue(waitFor(() -> findText(root, "重试") != null));
        StandInPeer.tap(findText(root, "重试"));
        AppHarness.idle(900);
        StandInPeer.typePassword(root, "123456");
        assertTrue(waitFor(() -> sent.get() != null));
        long packet = sent.get().status;
        AppUiManager.getInstance().showView(new SentRedPacketView(main, "恭喜发财", 20)); // the sender's tap on the card
        AppHarness.idle(900);
        StandInPeer.tap(findText(root, "水晶记录"));
        assertTrue(waitFor(() -> findText(root, "收到的水晶") != null));

        JSONObject grabbed = StandInPeer.post("/wallet/token_packet/grab", "{\"uid\":10002,\"packet_id\":" + packet + "}");
        assertEquals(20, grabbed.getJSONObject("token_packet").getInt("receive_coin"));
        JSONObject records = StandInPeer.post("/wallet/token_packet/recieve/list", "{\"uid\":10002,\"limit\":20}");
        assertEquals(packet, records.getJSONArray("records").getJSONObject(0).getLong("packet_id"));
    }
}
