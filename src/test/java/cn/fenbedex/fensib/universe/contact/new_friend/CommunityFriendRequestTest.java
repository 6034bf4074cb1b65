/*
 * Builds a single WaNewFriendItemView by hand, binds a pending model the way the list does, and
 * clicks its "接受" button, checking the outcome through CommunityFakeBackend. A successful accept
 * sets model.state to 1, passes the model to the accept listener, and sends source_uid to the
 * accept endpoint. An error answer leaves the listener uncalled and the state at 0. Each test gets
 * its own backend, stopped afterwards.
 */
package cn.fenbedex.fensib.universe.contact.new_friend;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

import cn.fenbedex.fensib.CommunityFakeBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * A pending friend request (state 0) shows "接受"; accepting it on the server moves it to state 1
 * ("已添加") and tells the list; a refused accept leaves it pending.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CommunityFriendRequestTest {

    /**
     * A new backend is created before each test and stopped after it, so answers and recorded
     * requests do not carry over between tests.
     */
    private CommunityFakeBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = new CommunityFakeBackend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Only the direct children of parent are checked, so a button nested deeper is not found.
     * contentEquals also matches styled text, and null comes back when nothing matches.
     */
    private static TextView findText(ViewGroup parent, String text) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof TextView && text.contentEquals(((TextView) child).getText())) {
                return (TextView) child;
            }
        }
        return null;
    }

    /** The row as the list binds it, without its portrait (which needs the image loader). */
    private WaNewFriendItemView pendingRow(NewFriendModel model, AtomicReference<NewFriendModel> accepted) {
        WaNewFriendItemView row = new WaNewFriendItemView(RuntimeEnvironment.getApplication());
        // The listener is set before the click so that the accepted model lands in the
        // AtomicReference.
        row.setOnFriendAcceptListener(accepted::set);
        row.mModel = model;
        // changeBtnType(0) gives the pending look, with "接受" visible.
        row.changeBtnType(model.state);
        return row;
    }

    @Test
    public void acceptingMovesTheRequestToAdded() {
        NewFriendModel model = new NewFriendModel();
        model.userId = 10023;
        model.nickname = "小明";
        model.state = 0;
        AtomicReference<NewFriendModel> accepted = new AtomicReference<>();
        WaNewFriendItemView row = pendingRow(model, accepted);

        TextView accept = findText(row, "接受");
        assertEquals(View.VISIBLE, accept.getVisibility());
        accept.performClick();

        // The listener's call is the signal to wait for; the state is then checked on the same
        // model object the row holds.
        assertTrue(CommunityFakeBackend.waitFor(() -> accepted.get() != null));
        assertEquals(1, model.state);
        // The accept request carries the model's userId as source_uid, 10023 here.
        assertTrue(backend.request("/arena/user/friend/application/accept").contains("source_uid=10023"));
    }

    @Test
    public void aRefusedAcceptStaysPending() {
        // The canned answer carries error code 7016, so this accept fails.
        backend.answer("/arena/user/friend/application/accept",
                "{\"err_no\":7016,\"err_code\":7016,\"err_msg\":\"请求已失效\",\"result\":{\"err_code\":7016}}");
        NewFriendModel model = new NewFriendModel();
        model.userId = 10024;
        model.state = 0;
        AtomicReference<NewFriendModel> accepted = new AtomicReference<>();
        WaNewFriendItemView row = pendingRow(model, accepted);

        findText(row, "接受").performClick();

        assertTrue(CommunityFakeBackend.waitFor(() -> backend.called("/arena/user/friend/application/accept")));
        // settle runs after the request is seen, so any response handling finishes before the test
        // checks that nothing changed.
        CommunityFakeBackend.settle();
        assertNull(accepted.get());
        assertEquals(0, model.state);
    }
}
