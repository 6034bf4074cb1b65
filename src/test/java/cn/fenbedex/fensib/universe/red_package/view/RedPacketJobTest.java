/*
 * Drives red-packet sending through the Robolectric-hosted app and then checks the outcome by
 * posting to the backend through StandInPeer. Each test logs in with its own phone number, sets up
 * a friend or a room, launches WaMainActivity and resets ClickGuard before any tap. The first test
 * reaches RedPacketSendView from the chat bar and wraps its callback to capture the sent record.
 * It then types the amount and password and checks the claim, the wallet and the send list. The
 * second test pushes the page directly and checks which amounts open PasswordDialog. The third
 * checks the submit button of RedPacketView as the amount is typed.
 */
package cn.fenbedex.fensib.universe.red_package.view;

import static cn.fenbedex.fensib.AppHarness.find;
import static cn.fenbedex.fensib.AppHarness.findText;
import static cn.fenbedex.fensib.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import java.lang.reflect.Field;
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
import cn.fenbedex.fensib.common.room.chat.ChatManager;
import cn.fenbedex.fensib.universe.chat.room.ui.chatpage.ChatInputBar;
import unnamed.ChatRoomView;
import unnamed.PasswordDialog;
import unnamed.TransactionRecord;

/**
 * A cash red packet from a private chat's "群集红包" entry: the send page opens above the room,
 * amount, pay password, create and fill-up, and the page closes back to the room; the friend
 * claims it, and both sides' records of the year show it. Rules: a cleared amount or a sum over the
 * balance asks for no password, and a wrong password sends nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RedPacketJobTest {

    @Test
    public void sendAPacketThatTheFriendClaims() throws Exception {
        // login returns the user id that every backend payload below is built with.
        int uid = AppHarness.login("13916000001");
        StandInPeer.befriend(uid, 10001);
        // The pay password is stored before the UI runs, so typing 123456 in the dialog later has
        // a stored value to match.
        StandInPeer.post("/wallet/user/cash/password/put", "{\"uid\":" + uid + ",\"password\":\"" + unnamed.PasswordEncoder.encode("123456") + "\"}");
        WaMainActivity main = AppHarness.launchMain();
        unnamed.ClickGuard.reset(); // taps of earlier tests were timed on another clock
        View root = main.getWindow().getDecorView();

        // The room's chat bar opens the send page above the room; sending closes it.
        ChatManager.getInstance().openPrivateChat(main, 10001);
        assertTrue(waitFor(() -> find(root, ChatInputBar.class) != null));
        ((View) field(find(root, ChatInputBar.class), "moreButton")).performClick();
        assertTrue(waitFor(() -> findText(root, "群集红包") != null));
        AppHarness.idle(700);
        StandInPeer.tap(findText(root, "群集红包"));
        // The send page counts as open once it is the top feature of AppUiManager, not merely once
        // it is somewhere in the view tree.
        assertTrue(waitFor(() -> AppUiManager.getInstance().getTopFeature() instanceof RedPacketSendView));
        RedPacketSendView view = (RedPacketSendView) AppUiManager.getInstance().getTopFeature();
        // drawnUntil keeps drawing frames until the page's left edge sits at x = 0 in the window,
        // so the page is fully in place before its fields are touched.
        assertTrue(AppHarness.drawnUntil(root, () -> left(view) == 0));
        // The page's own callBack is kept here because the callback set next replaces it and must
        // still pass the record on.
        RecordSelectListener room = (RecordSelectListener) field(view, "callBack");
        AtomicReference<TransactionRecord> sent = new AtomicReference<>();
        // Forwarding to room keeps the room's part of the flow running, while sent captures the
        // record for the assertions below.
        view.setRedPackageCallBack(record -> {
            sent.set(record);
            room.onRecordSelected(record);
        });
        AppHarness.idle(300);
        ((EditText) field(view, "amountInput")).setText("1.5");
        AppHarness.idle(700);
        StandInPeer.tap(findText(view, "塞钱进红包"));
        boolean asked = waitFor(() -> find(root, PasswordDialog.class) != null);
        // If the dialog never appears, the failure message lists every text on screen to show what
        // was there instead.
        assertTrue(AppHarness.texts(root).toString(), asked);
        StandInPeer.typePassword(root, "123456");
        assertTrue(waitFor(() -> sent.get() != null));
        // The record's status field is used as the packet id in the grab request below.
        long packet = sent.get().status;
        // Sending closes the send page, so the chat room is top feature again.
        assertTrue(AppHarness.drawnUntil(root, () -> AppUiManager.getInstance().getTopFeature() instanceof ChatRoomView));

        // User 10001 claims the packet and receives the full 1.5 that was sent.
        JSONObject grabbed = StandInPeer.post("/wallet/red_packet/grab", "{\"uid\":10001,\"packet_id\":" + packet + "}");
        assertEquals(1.5, grabbed.getJSONObject("red_packet").getDouble("receive_money"), 0.001);
        JSONObject wallet = StandInPeer.post("/wallet/user/wallet/detail", "{\"uid\":" + uid + "}");
        // The wallet starts at 100, as the unchanged balance in the next test shows, so 100 − 1.5
        // = 98.5 remains.
        assertEquals(98.5, wallet.getDouble("total_money"), 0.001);
        JSONObject records = StandInPeer.post("/wallet/red_packet/send/list", "{\"uid\":" + uid + ",\"limit\":20}");
        // The send list holds only this packet: one entry totalling 1.5.
        assertEquals(1, records.getInt("total_count"));
        assertEquals(1.5, records.getDouble("total_money"), 0.001);
    }

    @Test
    public void tooLittleMoneyOrAWrongPasswordSendsNothing() throws Exception {
        int uid = AppHarness.login("13916000002");
        StandInPeer.befriend(uid, 10001);
        StandInPeer.post("/wallet/user/cash/password/put", "{\"uid\":" + uid + ",\"password\":\"" + unnamed.PasswordEncoder.encode("123456") + "\"}");
        // The private room id is fetched from the backend because the page is built directly here
        // instead of being opened from the chat bar.
        String room = StandInPeer.post("/arena/room/private/get", "{\"uid\":" + uid + ",\"other_uid\":10001}").getString("room");
        WaMainActivity main = AppHarness.launchMain();
        unnamed.ClickGuard.reset();
        View root = main.getWindow().getDecorView();

        // No room listener is chained in this test, so sent::set alone records whether anything
        // was sent.
        RedPacketSendView view = new RedPacketSendView(main, 10001, room);
        AtomicReference<TransactionRecord> sent = new AtomicReference<>();
        view.setRedPackageCallBack(sent::set);
        AppUiManager.getInstance().pushView(view);
        AppHarness.idle(300);
        EditText amount = (EditText) field(view, "amountInput");
        // Typing 5 and then clearing it checks the state after an edit, not only an untouched
        // field.
        amount.setText("5");
        amount.setText("");                          // the amount taken back out
        AppHarness.idle(700);
        StandInPeer.tap(findText(view, "塞钱进红包"));
        // Nothing is expected to appear, so a fixed 1500 ms idle gives any dialog time to show
        // before its absence counts.
        AppHarness.idle(1500);
        assertTrue(find(root, PasswordDialog.class) == null);

        amount.setText("150");                       // within 200 but over the 100 yuan balance
        AppHarness.idle(700);
        StandInPeer.tap(findText(view, "塞钱进红包"));
        AppHarness.idle(1500);
        assertTrue(find(root, PasswordDialog.class) == null);

        amount.setText("2");
        AppHarness.idle(700);
        StandInPeer.tap(findText(view, "塞钱进红包"));
        assertTrue(waitFor(() -> find(root, PasswordDialog.class) != null));
        // 654321 differs from the stored 123456.
        StandInPeer.typePassword(root, "654321");
        AppHarness.idle(1500);
        // sent stays null and the balance stays at 100, so a wrong password moves no money.
        assertTrue(sent.get() == null);
        JSONObject wallet = StandInPeer.post("/wallet/user/wallet/detail", "{\"uid\":" + uid + "}");
        assertEquals(100, wallet.getDouble("total_money"), 0.001);
    }

    @Test
    public void aLoneDecimalPointIsNoAmountInACommonGroupPacket() throws Exception {
        int uid = AppHarness.login("13916000004");
        // A group room with two other members is created through the backend, and the page is
        // built on that room id.
        String room = StandInPeer.post("/arena/room/expert/post", "{\"uid\":" + uid + ",\"name\":\"红包群\",\"members\":[10001,10002]}").getString("room");
        WaMainActivity main = AppHarness.launchMain();
        unnamed.ClickGuard.reset();

        RedPacketView view = new RedPacketView(main, room);
        AppUiManager.getInstance().pushView(view);
        AppHarness.idle(300);
        // The switch to a common packet brings in the count field; with count 2 filled in, the
        // button state below turns on the amount alone.
        StandInPeer.tap(findText(view, "改为普通红包"));
        ((EditText) field(view, "countInput")).setText("2");
        EditText amount = (EditText) field(view, "amountInput");
        amount.setText(".");                          // the first key of ".5"
        View submit = (View) field(view, "submitButton");
        // A lone point keeps submit unclickable, while .5 makes it clickable, so a leading point
        // is accepted as the start of an amount.
        assertTrue(!submit.isClickable());
        amount.setText(".5");
        assertTrue(submit.isClickable());
    }

    /**
     * Reads the view's x in window coordinates; 0 means its left edge sits at the window's left
     * edge.
     */
    private static int left(View view) {
        int[] xy = new int[2];
        view.getLocationInWindow(xy);
        return xy[0];
    }

    /**
     * getDeclaredField looks only at the owner's exact class, so a field inherited from a
     * superclass throws NoSuchFieldException.
     */
    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
