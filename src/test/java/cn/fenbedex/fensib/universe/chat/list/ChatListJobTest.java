/*
 * Tests the conversation list in the full app. A ChatPeer sends two texts to the logged-in user,
 * and the test finds the conversation row by its latest message, then checks the row's unread
 * badge and ChatManager's unread total. It then pins the room from the long-press menu and checks
 * the pinned flag both on the in-memory WaTalkModel and on the copy read back through queryRoom. A
 * second long press deletes the conversation after its confirmation, and the row, the stored room
 * and the unread total all go. The row helper turns a found text view into its list item.
 */
package cn.fenbedex.fensib.universe.chat.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.fensib.AppHarness;
import cn.fenbedex.fensib.StandInPeer;
import cn.fenbedex.fensib.WaMainActivity;
import cn.fenbedex.fensib.common.room.chat.ChatPeer;
import cn.fenbedex.fensib.common.room.chat.ChatManager;
import cn.fenbedex.fensib.common.room.chat.WaTalkModel;
import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The conversation list with unread counts; pin and delete from the long-press menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ChatListJobTest {

    /**
     * Walks up the parents until it reaches a WaBaseRecycleItem, so the text passed in must sit
     * inside a list row.
     */
    private static View row(View text) {
        View view = text;
        while (!(view instanceof WaBaseRecycleItem)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Taps the text the way a finger does: the nearest view that takes clicks gets it. */
    private static void tap(View text) {
        StandInPeer.tap(text);
    }

    @Test
    public void unreadCountThenPinAndDelete() throws Exception {
        int me = AppHarness.login("13931000001");
        WaMainActivity activity = AppHarness.launchMain();
        View root = activity.getWindow().getDecorView();
        // The peer's messages are sent only once ChatManager has a talk store, which the later
        // findRoom and unread checks read.
        assertTrue(AppHarness.waitFor(() -> ChatManager.getInstance().getTalkStore() != null));
        AppHarness.idle(1500);

        // Peer uid 10001 sends two texts; the row shows the later one, so that text identifies the
        // row.
        ChatPeer peer = new ChatPeer(10001);
        peer.sendText(me, "周末一起爬山吗");
        peer.sendText(me, "早点出发");
        assertTrue(AppHarness.waitFor(() -> AppHarness.findText(root, "早点出发") != null));
        View row = row(AppHarness.findText(root, "早点出发"));
        // Two messages arrived unread, so the row's badge reads "2" and the manager's total is 2.
        assertNotNull(AppHarness.findText(row, "2"));
        assertEquals(2, ChatManager.getInstance().getUnreadTotal());

        // Long press: pin.
        row.performLongClick();
        assertTrue(AppHarness.waitFor(() -> AppHarness.findText(root, "置顶聊天") != null));
        AppHarness.idle(300);
        tap(AppHarness.findText(root, "置顶聊天"));
        // privateRoom(me, 10001) builds the id of the one-to-one room, which findRoom uses to get
        // the in-memory model.
        WaTalkModel room = ChatManager.getInstance().getTalkStore().findRoom(ChatPeer.privateRoom(me, 10001));
        assertTrue(room.mIsTop);
        // A one-element array lets the anonymous callback record the stored flag, and waitFor
        // polls it in case the callback runs later.
        final boolean[] storedTop = new boolean[1];
        WaTalkModel.queryRoom(room.mRoomId, new ValueResultCallback<WaTalkModel>() {
            @Override
            public void onResult(WaTalkModel stored) {
                storedTop[0] = stored.mIsTop;
            }
        });
        assertTrue(AppHarness.waitFor(() -> storedTop[0]));

        // Long press again: the menu offers unpinning, and delete asks first.
        AppHarness.idle(300);
        row(AppHarness.findText(root, "早点出发")).performLongClick();
        // The menu now offers "取消置顶", which shows the pin is still in effect; delete is picked
        // from the same menu.
        assertTrue(AppHarness.waitFor(() -> AppHarness.findText(root, "取消置顶") != null));
        tap(AppHarness.findText(root, "删除该聊天"));
        assertTrue(AppHarness.waitFor(() -> AppHarness.findText(root, "清空") != null));
        tap(AppHarness.findText(root, "清空"));
        // Confirming with "清空" removes the row, the room from the store, and its two unread
        // messages from the total.
        assertTrue(AppHarness.waitFor(() -> AppHarness.findText(root, "早点出发") == null));
        assertNull(ChatManager.getInstance().getTalkStore().findRoom(room.mRoomId));
        assertEquals(0, ChatManager.getInstance().getUnreadTotal());
    }
}
