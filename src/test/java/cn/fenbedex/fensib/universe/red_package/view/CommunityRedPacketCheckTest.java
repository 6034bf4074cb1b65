/*
 * Drives the cash packet views by setting text on their private inputs, reached through the field
 * helper. After each change it reads the warning view and whether the send button is clickable.
 * The private view checks the amount against a 200 cap. The group view checks a count from 1 to
 * 100, 200 per packet and 20000 in total, and makes submit clickable only when every check passes.
 */
package cn.fenbedex.fensib.universe.red_package.view;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

import cn.fenbedex.fensib.CommunityFakeBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Cash red packets check the amount and the number of packets as they are typed: the send button
 * only becomes clickable for a sendable packet, and the limits show as a warning.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CommunityRedPacketCheckTest {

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

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void aPrivatePacketMustBeAbove0AndAtMost200() {
        RedPacketSendView view = new RedPacketSendView(activity, 8, "private_7_8");
        EditText amount = field(view, "amountInput");
        TextView tip = field(view, "limitTipView");
        TextView send = field(view, "sendButton");

        // 250 is above the 200 cap, so the tip shows and send stays unclickable.
        amount.setText("250");
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals("单个红包不可超过200元", tip.getText().toString());
        assertFalse(send.isClickable());

        // Zero is rejected without a tip check; only the button state is asserted.
        amount.setText("0");
        assertFalse(send.isClickable());

        // A decimal amount within the cap hides the tip and enables send.
        amount.setText("88.8");
        assertEquals(View.GONE, tip.getVisibility());
        assertTrue(send.isClickable());
    }

    @Test
    public void aGroupPacketChecksCountAndShare() {
        RedPacketView view = new RedPacketView(activity, "group_1");
        EditText amount = field(view, "amountInput");
        EditText count = field(view, "countInput");
        TextView warning = field(view, "warningText");
        TextView submit = field(view, "submitButton");

        // The count is checked on its own, before any amount is entered.
        count.setText("101");
        assertEquals("一次最多可发100个红包", warning.getText().toString());
        assertFalse(submit.isClickable());

        count.setText("0");
        assertEquals("至少需要设置1个红包", warning.getText().toString());

        count.setText("1");
        // With count 1, an amount of 300 puts 300 in one packet, above the 200 per-packet cap.
        amount.setText("300");
        assertEquals(View.VISIBLE, warning.getVisibility());
        assertEquals("单个红包金额不可超过200元", warning.getText().toString());
        assertFalse(submit.isClickable());

        // With count 1, 20001 breaks both caps, and the total message is the one shown.
        amount.setText("20001");
        assertEquals("单次支付总额不可超过20000元", warning.getText().toString());

        // The count is set before the amount; 10 across 5 packets gives 2 each, and every check
        // passes.
        count.setText("5");
        amount.setText("10");
        assertEquals(View.GONE, warning.getVisibility());
        assertTrue(submit.isClickable());
    }
}
