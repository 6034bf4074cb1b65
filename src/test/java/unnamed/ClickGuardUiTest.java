/*
 * Checks ClickGuard's two jobs: reading a server reply envelope (err_no plus result) into its
 * inner result object with an error code and message, and deciding whether a tap comes too soon
 * after the last one or ends a drag. ClickGuard keeps tap timing and movement state between calls,
 * so every test starts from reset().
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ClickGuardUiTest {

    @Before
    public void setUp() {
        // Without this, a tap time left by an earlier test could make the first isFastClick below
        // return true.
        ClickGuard.reset();
    }

    @Test
    public void parseJsonHandsBackTheResultOfAnEnvelope() throws Exception {
        // parseJson returns the inner result object, not the envelope, so "list" is read from it
        // directly; an error block with err_code 0 gives a null message.
        JSONObject result = ClickGuard.parseJson("{\"err_no\":0,\"result\":{\"list\":[1,2],\"error\":{\"err_code\":0,\"err_msg\":\"\"}}}");
        assertNotNull(result);
        assertEquals(2, result.getJSONArray("list").length());
        assertNull(ClickGuard.getErrorMessage(result));
        assertTrue(ClickGuard.isSuccessResponse("{\"err_no\":0,\"result\":{\"room\":\"r1\"}}"));
    }

    @Test
    public void errorsAreReadFromResultErrorOrEnvelope() {
        // An error nested under result.error wins even though err_no is 0: code 406 and its
        // message come through, and the reply does not count as success.
        String failed = "{\"err_no\":0,\"result\":{\"error\":{\"err_code\":406,\"err_msg\":\"没有权限\"}}}";
        assertEquals("没有权限", ClickGuard.getErrorMessage(ClickGuard.parseJson(failed)));
        assertEquals(406, ClickGuard.getErrorCode(ClickGuard.parseJson(failed)));
        assertFalse(ClickGuard.isSuccessResponse(failed));

        // Error fields placed straight in result, with no error block, are read as well.
        String direct = "{\"err_no\":0,\"result\":{\"err_code\":1009,\"err_msg\":\"未注册\"}}";
        assertEquals("未注册", ClickGuard.getErrorMessage(ClickGuard.parseJson(direct)));

        // With no result object, the envelope's nonzero err_no and its err_msg make the failure.
        String envelope = "{\"err_no\":1,\"err_msg\":\"token 失效\"}";
        assertEquals("token 失效", ClickGuard.getErrorMessage(ClickGuard.parseJson(envelope)));
        assertFalse(ClickGuard.isSuccessResponse(envelope));
    }

    @Test
    public void aMissingOrBrokenBodyIsANetworkError() {
        // Null and non-JSON bodies give null from parseJson, and getErrorMessage on that null
        // returns NETWORK_ERROR instead of throwing.
        assertNull(ClickGuard.parseJson(null));
        assertNull(ClickGuard.parseJson("<html>502</html>"));
        assertEquals(ClickGuard.NETWORK_ERROR, ClickGuard.getErrorMessage(ClickGuard.parseJson("")));
        assertFalse(ClickGuard.isSuccessResponse("not json"));
    }

    @Test
    public void fastClicksWithinTheWindowAreDropped() {
        // The first call records the time and passes; a call 100 ms later falls inside
        // CLICK_WINDOW_MS and is dropped; after the window plus 100 ms one passes again.
        assertFalse(ClickGuard.isFastClick());
        SystemClock.sleep(100);
        assertTrue(ClickGuard.isFastClick());
        SystemClock.sleep(ClickGuard.CLICK_WINDOW_MS + 100);
        assertFalse(ClickGuard.isFastClick());
    }

    @Test
    public void theTapEndingADragIsDropped() {
        // A move past MOVE_SLOP_PX drops the next tap; a 3 px move stays under the slop, and the
        // tap right after passes, so the dropped tap did not open a fast-click window.
        ClickGuard.recordMove(ClickGuard.MOVE_SLOP_PX + 40);
        assertTrue(ClickGuard.isFastClick());
        ClickGuard.recordMove(3);
        assertFalse(ClickGuard.isFastClick());
    }
}
