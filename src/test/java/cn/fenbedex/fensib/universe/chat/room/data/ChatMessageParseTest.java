/*
 * Builds raw room messages as JSON and feeds them to ChatMessageUtil.parseFirst, with AppConfig's
 * current uid set to 7. A sender "userbot_7" parses to a right-side message, and "userbot_9" to a
 * left-side one. A "withdrew" message keeps its type and message id and gets the placeholder
 * summary, and createDataModel returns null for it.
 */
package cn.fenbedex.fensib.universe.chat.room.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.fenbedex.fensib.AppConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules received messages are parsed by: whose side they show on, and recalled ones. */
@RunWith(RobolectricTestRunner.class)
public class ChatMessageParseTest {

    /**
     * The content is put in as a JSON string, not a nested object, so the parser has to decode it
     * separately; msg_id 5 is checked on the recalled message.
     */
    private static JSONObject message(String from, String type, String text) throws Exception {
        return new JSONObject().put("room", "private_7_9").put("msg_id", 5).put("type", type)
                .put("created_at", 1000).put("content", new JSONObject().put("data", text).put("from", from).toString());
    }

    @Test
    public void onlyOwnMessagesShowOnTheRightAndRecallsBecomePlaceholders() throws Exception {
        // AppConfig is initialised with the application before setUid, and the side of each
        // message is judged against uid 7.
        AppConfig.init(RuntimeEnvironment.getApplication());
        AppConfig.setUid(7);

        WaChatSqlModel theirs = ChatMessageUtil.parseFirst(message("userbot_9", "text", "你好"));
        assertFalse(theirs.getStateModel().isGravityRight());
        assertEquals("text", theirs.mType);
        WaChatSqlModel mine = ChatMessageUtil.parseFirst(message("userbot_7", "text", "好的"));
        assertTrue(mine.getStateModel().isGravityRight());

        WaChatSqlModel recalled = ChatMessageUtil.parseFirst(message("userbot_9", "withdrew", "你好"));
        assertEquals("withdrew", recalled.mType);
        assertEquals("[消息被撤回]", recalled.mSummary);
        assertEquals(5, recalled.mMessageId);
        // A recalled message has no bubble of its own in the room.
        assertNull(ChatMessageUtil.createDataModel(recalled));
    }
}
