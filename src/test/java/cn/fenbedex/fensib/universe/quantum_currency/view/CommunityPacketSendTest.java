/*
 * Tests crystal packet views against CommunityFakeBackend, using a bare Activity as their context.
 * GroupRedPacketView.checkInput is driven through its amount field and, by reflection, its count
 * field. PacketSendView is followed through the wallet endpoints, and each test checks how far the
 * requests got: a low balance stops before the password-exists call, and a failed exists answer or
 * a failed password check stops before create. The right password leads to create and fillup and
 * hands a TransactionRecord to the coin callback.
 */
package cn.fenbedex.fensib.universe.quantum_currency.view;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.app.Activity;

import java.util.concurrent.atomic.AtomicReference;

import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.CommunityFakeBackend;
import unnamed.PasswordDialog;
import unnamed.TransactionRecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Crystal packets: the amount and share checks before sending, and the pay-password flow around
 * WalletApi (balance, password set, password right or wrong) before the packet is created.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CommunityPacketSendTest {

    /**
     * The balance answer template: String.format fills %d with the balance, and the token id comes
     * from AppConfig.getCommitId when the class loads.
     */
    private static final String WALLET = "{\"err_no\":0,\"result\":{\"err_code\":0,\"balances\":[{\"token_id\":\""
            + AppConfig.getCommitId() + "\",\"amount\":%d}]}}";
    /**
     * One packet answer serves both create and fillup; its packet_id 901 comes back as the
     * record's status.
     */
    private static final String PACKET = "{\"err_no\":0,\"result\":{\"err_code\":0,\"error\":{\"err_code\":0},"
            + "\"token_packet\":{\"packet_id\":901,\"sender_uid\":7,\"receive_uid\":8,\"type\":\"PRIVATE\"}}}";
    /**
     * An answer with err_no 1, used for any wallet call that should fail.
     */
    private static final String FAILED = "{\"err_no\":1,\"result\":{\"err_code\":1}}";

    private CommunityFakeBackend backend;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        backend = new CommunityFakeBackend();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void groupPacketChecksAmountAndShares() {
        GroupRedPacketView view = new GroupRedPacketView(activity, "group_1");
        view.amountInput.setText("50");
        assertEquals("", view.checkInput());            // no share count yet

        // checkInput returns "" while an input is missing, a message when the numbers break a
        // rule, and null when the packet can be sent.
        setCount(view, "0");
        assertEquals("至少需要设置1个红包", view.checkInput());
        setCount(view, "101");
        assertEquals("一次最多可发100个红包", view.checkInput());
        setCount(view, "60");
        // With amount 50, a count of 60 leaves less than one crystal per packet; 10 below gives 5
        // each, which passes.
        assertEquals("每个红包至少1个水晶", view.checkInput());
        setCount(view, "10");
        assertNull(view.checkInput());

        // Clearing the amount brings back the empty-input result, even with a valid count.
        view.amountInput.setText("");
        assertEquals("", view.checkInput());
    }

    /**
     * countInput is private, so it is reached by reflection, and a missing field fails the test
     * with an AssertionError.
     */
    private static void setCount(GroupRedPacketView view, String count) {
        try {
            java.lang.reflect.Field f = GroupRedPacketView.class.getDeclaredField("countInput");
            f.setAccessible(true);
            ((android.widget.EditText) f.get(view)).setText(count);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void tooFewCrystalsStopsBeforeThePassword() {
        // A balance of 5 is below the 20 requested, so the flow should stop after the balance
        // call.
        backend.answer("/wallet/user/wallet/detail", String.format(WALLET, 5));
        PacketSendView view = new PacketSendView(activity, 8, "private_7_8");
        view.startSend(20);

        assertTrue(CommunityFakeBackend.waitFor(() -> backend.called("/wallet/user/wallet/detail")));
        // settle lets any follow-up requests run before the test checks that none were made.
        CommunityFakeBackend.settle();
        assertFalse(backend.called("/wallet/user/cash/password/exists"));
        assertFalse(backend.called("/wallet/token_packet/create"));
    }

    @Test
    public void withoutAPayPasswordNothingIsSent() {
        backend.answer("/wallet/user/wallet/detail", String.format(WALLET, 100));
        // Enough balance, but the password-exists call fails, so nothing may be created.
        backend.answer("/wallet/user/cash/password/exists", FAILED);
        PacketSendView view = new PacketSendView(activity, 8, "private_7_8");
        view.startSend(20);

        assertTrue(CommunityFakeBackend.waitFor(() -> backend.called("/wallet/user/cash/password/exists")));
        CommunityFakeBackend.settle();
        assertFalse(backend.called("/wallet/token_packet/create"));
    }

    @Test
    public void aWrongPasswordSendsNothing() {
        backend.answer("/wallet/user/cash/password/check", FAILED);
        PacketSendView view = new PacketSendView(activity, 8, "private_7_8");
        // Calling onPasswordEntered directly skips the balance and password-exists steps and tests
        // only the check.
        view.onPasswordEntered(20, "111111", new PasswordDialog(activity, 20, 1));

        assertTrue(CommunityFakeBackend.waitFor(() -> backend.called("/wallet/user/cash/password/check")));
        CommunityFakeBackend.settle();
        assertFalse(backend.called("/wallet/token_packet/create"));
    }

    @Test
    public void theRightPasswordCreatesAndFillsThePacket() {
        // Create and fillup both get the packet answer; a test that did not set an answer would
        // get the backend's default.
        backend.answer("/wallet/token_packet/create", PACKET);
        backend.answer("/wallet/token_packet/fillup", PACKET);
        PacketSendView view = new PacketSendView(activity, 8, "private_7_8");
        AtomicReference<TransactionRecord> sent = new AtomicReference<>();
        view.setCoinCallBack(sent::set);
        view.onPasswordEntered(20, "123456", new PasswordDialog(activity, 20, 1));

        assertTrue(CommunityFakeBackend.waitFor(() -> sent.get() != null));
        String create = backend.request("/wallet/token_packet/create");
        assertNotNull(create);
        // The create request carries the amount as total_coin and the packet type PRIVATE.
        assertTrue(create.contains("\"total_coin\":20"));
        assertTrue(create.contains("\"type\":\"PRIVATE\""));
        assertTrue(backend.called("/wallet/token_packet/fillup"));
        // The record's title is the amount sent, and its status is the packet_id from the create
        // answer.
        assertEquals("20", sent.get().title);
        assertEquals(901, sent.get().status);
    }
}
