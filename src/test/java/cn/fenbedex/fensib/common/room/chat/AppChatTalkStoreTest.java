/*
 * Exercises the per-user chat storage: rooms (WaTalkModel) and messages (WaChatSqlModel) in the
 * database opened for uid 7, the paging and unread counting of ChatRoomSyncer, and
 * ChatRoomManager.parseRoom on a private-room reply. openDatabase runs before each test and sets
 * the app context and uid 7 before opening the database, so every room id here includes 7. The
 * query helpers collect callback results into lists that are asserted right after the call, so the
 * tests depend on those callbacks having run before the query call returns.
 */
package cn.fenbedex.fensib.common.room.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.WaApplication;
import cn.fenbedex.fensib.common.base_model.WaChatStateModel;
import cn.fenbedex.fensib.universe.chat.room.data.ChatRoomSyncer;
import cn.fenbedex.fensib.universe.chat.room.data.WaChatSqlModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The chat store: rooms and messages in the user's database, and the room's message provider. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppChatTalkStoreTest {

    @Before
    public void openDatabase() {
        WaApplication.appContext = RuntimeEnvironment.getApplication();
        AppConfig.init(RuntimeEnvironment.getApplication());
        AppConfig.setUid(7);
        // The database is opened for uid 7, matching AppConfig.setUid above; a failed open stops
        // the test here.
        assertTrue(new TalkMessageDatabase(7).open(RuntimeEnvironment.getApplication()));
    }

    /**
     * Builds a text message whose data is {"text":"m<id>"} and whose summary is "m<id>", so id 48
     * reads "m48"; mine sets the right-gravity flag in the stored state string.
     */
    private static WaChatSqlModel message(String room, long id, long time, boolean mine) {
        WaChatSqlModel model = new WaChatSqlModel();
        model.mRoom = room;
        model.mMessageId = id;
        model.mCreateTime = time;
        model.mType = "text";
        model.mData = "{\"text\":\"m" + id + "\"}";
        model.mSummary = "m" + id;
        WaChatStateModel state = new WaChatStateModel();
        state.setGravityRight(mine);
        model.mState = state.toString();
        return model;
    }

    /**
     * A null result from queryAllTalkRoom leaves the list empty rather than failing.
     */
    private static List<WaTalkModel> allRooms() {
        final List<WaTalkModel> rooms = new ArrayList<>();
        WaTalkModel.queryAllTalkRoom(new ValueResultCallback<List>() {
            @Override
            public void onResult(List result) {
                if (result != null) {
                    rooms.addAll(result);
                }
            }
        });
        return rooms;
    }

    @Test
    public void roomAndMessagesRoundTrip() {
        WaTalkModel room = new WaTalkModel();
        room.mRoomId = "private_7_9";
        room.mType = 3;
        room.mName = "小明";
        room.mMembers = "[9,7]";
        room.mLastUpdateTime = 1000;
        WaTalkModel.insertFetchAndKeepTransient(room);
        // Insertion writes the row id back into the model; -1 would mean no row was stored.
        assertNotEquals(-1, room.getDbId());

        room.mIsTop = true;
        room.mUnReadNum = 3;
        // Persists the changed top flag and unread count, which the reread below checks.
        room.changeModel();

        List<WaTalkModel> rooms = allRooms();
        assertEquals(1, rooms.size());
        WaTalkModel stored = rooms.get(0);
        assertEquals("private_7_9", stored.mRoomId);
        assertEquals("小明", stored.mName);
        assertTrue(stored.mIsTop);
        assertEquals(3, stored.mUnReadNum);
        // With the current uid 7 and members "[9,7]", the other user is 9.
        assertEquals(9, stored.getOtherUserId());

        // A second copy of the same room takes the stored row instead of adding one.
        WaTalkModel copy = new WaTalkModel();
        copy.mRoomId = "private_7_9";
        WaTalkModel.insertFetchAndKeepTransient(copy);
        // The copy carries only the room id, yet it picks up the existing row's id and the room
        // count stays at 1.
        assertEquals(room.getDbId(), copy.getDbId());
        assertEquals(1, allRooms().size());

        WaChatSqlModel sent = message("private_7_9", 0, 2000, true);
        WaChatSqlModel.insertFetchAndKeepTransient(sent);
        // The message key is filled in at insert; for create time 2000 and message id 0 it is
        // "2000_".
        assertEquals("2000_", sent.mMessageKey);
        final List<WaChatSqlModel> history = new ArrayList<>();
        // History before time 5000 includes the message sent at 2000.
        WaChatSqlModel.queryHistory("private_7_9", 5000, new ValueResultCallback<List>() {
            @Override
            public void onResult(List result) {
                history.addAll(result);
            }
        });
        assertEquals(1, history.size());
        assertEquals("m0", history.get(0).mSummary);
        assertEquals("{\"text\":\"m0\"}", history.get(0).mData);

        WaTalkModel.delete(room);
        WaChatSqlModel.deleteRoom("private_7_9");
        // Only the room list is checked as empty after both deletes.
        assertTrue(allRooms().isEmpty());
    }

    @Test
    public void providerLoadsHistoryAndCountsUnread() {
        WaTalkModel room = new WaTalkModel();
        room.mRoomId = "private_7_11";
        room.mType = 3;
        room.mLastReadTime = 10_000;
        // Times run from 10000 - 45*1000 = -35000 for id 1 up to 9000 for id 45, all before the
        // read time 10000.
        for (int i = 1; i <= 45; i++) {
            // 45 read messages, one every second before the read time
            WaChatSqlModel.insertFetchAndKeepTransient(message(room.mRoomId, i, 10_000 - (46 - i) * 1000L, false));
        }
        // Ids 46 and 48 come from the other user after the read time; id 47 is the user's own, so
        // the unread count is 2.
        WaChatSqlModel.insertFetchAndKeepTransient(message(room.mRoomId, 46, 11_000, false));
        WaChatSqlModel.insertFetchAndKeepTransient(message(room.mRoomId, 47, 12_000, true));
        WaChatSqlModel.insertFetchAndKeepTransient(message(room.mRoomId, 48, 13_000, false));

        // Building the provider loads the room's messages and updates the room's unread count,
        // last update time and last message.
        ChatRoomSyncer provider = new ChatRoomSyncer(room);

        // Fewer than 40 unread: the newest page of 40 is loaded, oldest first.
        ArrayList items = provider.getSortedItems();
        // 48 messages are stored and the newest 40 load, so the page holds ids 9 to 48.
        assertEquals(40, items.size());
        assertEquals(48, ((WaChatSqlModel) items.get(39)).mMessageId);
        assertEquals(9, ((WaChatSqlModel) items.get(0)).mMessageId);
        // The user's own message after the read time does not count.
        assertEquals(2, provider.getUnreadCount(room.mLastReadTime));
        assertEquals(2, room.mUnReadNum);
        assertEquals(13_000, room.mLastUpdateTime);
        assertEquals("m48", room.mLastMessage);

        // The page before the oldest loaded message holds the remaining 8.
        final List<WaChatSqlModel> older = new ArrayList<>();
        // The oldest loaded message is id 9 at 10000 - 37*1000 = -27000; ids 1 to 8 are older,
        // giving 8.
        WaChatSqlModel.queryHistory(room.mRoomId, provider.getFirstItem().getTime(), new ValueResultCallback<List>() {
            @Override
            public void onResult(List result) {
                older.addAll(result);
            }
        });
        assertEquals(8, older.size());

        // A received payload with a known message id does not add a second copy.
        provider.addMessage(message(room.mRoomId, 48, 13_000, false));
        // Adding id 48 again leaves the page at 40 items.
        assertEquals(40, provider.getSortedItems().size());

        // Marking read clears both the room's stored count and the provider's count.
        provider.markRead();
        assertEquals(0, room.mUnReadNum);
        assertEquals(0, provider.getUnreadCount(room.mLastReadTime));
    }

    @Test
    public void parsesPrivateRoomReply() throws Exception {
        JSONObject reply = new JSONObject("{\"room\":\"private_7_9\",\"host\":{\"uid\":9,\"nick_name\":\"b\"},"
                + "\"backgrounds\":[{\"uid\":9,\"background\":\"x.png\"},{\"uid\":7,\"background\":\"mine.png\"}],"
                + "\"remarks\":[{\"uid\":7,\"remark\":\"老王\"}],\"members\":[7,9],\"desc\":\"hi\",\"created_at\":123,"
                + "\"other\":{\"uid\":\"9\",\"name\":\"王\",\"avatar\":\"a.png\"}}");

        // Parsing fills the fresh model from the reply as seen by the current uid 7.
        WaTalkModel model = ChatRoomManager.parseRoom(reply, new WaTalkModel());

        assertEquals("private_7_9", model.mRoomId);
        assertEquals("9", model.mHost);
        // Of the two backgrounds, the one for uid 7 is taken, not the other member's "x.png".
        assertEquals("mine.png", model.mBackground);
        assertEquals("老王", model.mRemarkName);
        // Name and avatar come from the "other" object, not from "host".
        assertEquals("王", model.mName);
        assertEquals("a.png", model.mAvatar);
        // The stored members string lists the "other" uid first, as the string "9", then uid 7.
        assertEquals("[\"9\",7]", model.mMembers);
        assertEquals(9, model.getOtherUserId());
        assertEquals(123, model.mCreateTime);
        // The host is 9, not the current uid 7, so this user is not the host.
        assertFalse(model.isHost());
        assertNotNull(model.mDesc);
    }
}
