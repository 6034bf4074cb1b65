/*
 * Sends a link in a private chat, then uses the bubble's long-press menu to copy it and to forward
 * it to another private room. It checks the clipboard and the backend's stored copy. Opening the
 * room, sending and tapping come from ChatRoomJobTest helpers. bubble() reads the link item's
 * private mContentView, and longClickable() searches it depth-first for the first shown view with
 * a long-click listener.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.fenbedex.fensib.AppHarness;
import cn.fenbedex.fensib.WaMainActivity;
import cn.fenbedex.fensib.common.room.chat.ChatPeer;
import cn.fenbedex.fensib.common.room.chat.ChatManager;
import cn.fenbedex.fensib.common.room.chat.WaTalkModel;
import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.fensib.universe.chat.room.data.WaChatSqlModel;
import cn.fenbedex.fensib.universe.chat.room.forward.ForwardView;
import cn.fenbedex.fensib.universe.chat.room.ui.item.WaChatLinkItemView;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A sent link is copied and forwarded to another chat from its long-press menu.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ChatForwardJobTest {

    /** The shown view that handles a long press on the bubble (not the whole row). */
    private static View longClickable(View view) {
        // A hidden view is skipped together with all of its children.
        if (!view.isShown()) {
            return null;
        }
        // WaBaseRecycleItem is excluded so the search passes over the whole row and finds the
        // bubble inside it.
        if (view.hasOnLongClickListeners() && !(view instanceof WaBaseRecycleItem)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Children are searched depth-first in order, and the first match wins.
                View found = longClickable(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View bubble(WaChatLinkItemView item) throws Exception {
        Field content = WaChatLinkItemView.class.getDeclaredField("mContentView");
        content.setAccessible(true);
        return longClickable((View) content.get(item));
    }

    @Test
    public void copyAndForward() throws Exception {
        int me = AppHarness.login("13931000005");
        new ChatPeer(10002).befriend(me);
        // The message from 10003 gives a second room to forward into, which is looked up and
        // asserted present below.
        new ChatPeer(10003).sendText(me, "在忙吗");
        WaMainActivity activity = AppHarness.launchMain();
        View root = activity.getWindow().getDecorView();
        ChatRoomView room = ChatRoomJobTest.openFromProfile(activity, 10002);
        ChatRoomJobTest.send(room, "https://news.example/forward");
        // A positive mMessageId alongside the link type is taken to mean the server has stored the
        // message.
        assertTrue(AppHarness.waitFor(() -> "link".equals(ChatRoomJobTest.last(room).mType)
                && ChatRoomJobTest.last(room).mMessageId > 0));

        // Copy.
        assertTrue(AppHarness.waitFor(() -> AppHarness.find(room, WaChatLinkItemView.class) != null));
        bubble(AppHarness.find(room, WaChatLinkItemView.class)).performLongClick();
        assertTrue(AppHarness.waitFor(() -> AppHarness.findText(root, "复制") != null));
        ChatRoomJobTest.tap(AppHarness.findText(root, "复制"));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard must hold the exact URL that was sent.
        assertEquals("https://news.example/forward", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Forward to the other chat.
        String target = ChatPeer.privateRoom(me, 10003);
        // The room is found by its private room id, and its mName is the entry picked in the
        // forward list.
        WaTalkModel other = ChatManager.getInstance().getTalkStore().findRoom(target);
        assertNotNull(other);
        // The menu is opened again by a new long press after the copy.
        bubble(AppHarness.find(room, WaChatLinkItemView.class)).performLongClick();
        assertTrue(AppHarness.waitFor(() -> AppHarness.findText(root, "发送给朋友") != null));
        ChatRoomJobTest.tap(AppHarness.findText(root, "发送给朋友"));
        assertTrue(AppHarness.waitFor(() -> AppHarness.find(root, ForwardView.class) != null));
        ForwardView forward = AppHarness.find(root, ForwardView.class);
        assertTrue(AppHarness.waitFor(() -> AppHarness.findText(forward, other.mName) != null));
        ChatRoomJobTest.tap(AppHarness.findText(forward, other.mName));
        assertTrue(AppHarness.waitFor(() -> AppHarness.findText(root, "确定") != null));
        ChatRoomJobTest.tap(AppHarness.findText(root, "确定"));
        // Forwarding succeeds when the other room's last item is a link with a positive message
        // id.
        assertTrue(AppHarness.waitFor(() -> other.getProvider().getLastItem() != null
                && "link".equals(((WaChatSqlModel) other.getProvider().getLastItem()).mType)
                && ((WaChatSqlModel) other.getProvider().getLastItem()).mMessageId > 0));
        long forwarded = ((WaChatSqlModel) other.getProvider().getLastItem()).mMessageId;
        ChatPeer receiver = new ChatPeer(10003);
        // The receiver fetches the message by id, and its content must contain the word from the
        // URL's path.
        JSONObject stored = receiver.get("/arena/room/private/message/get?uid=10003&msg_id=" + forwarded);
        assertTrue(stored.getJSONObject("message").getString("content").contains("forward"));
    }
}
