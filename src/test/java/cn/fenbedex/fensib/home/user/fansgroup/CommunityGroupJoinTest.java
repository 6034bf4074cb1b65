/*
 * Tests FansGroupManager's group joining against a CommunityFakeBackend that is rebuilt before
 * each test and stopped after it. Tests that expect a reply script it with answer(), start the
 * join, and wait for the callback. They then read back the recorded /group/join request with
 * request() to see which parameters were sent. The private-group case checks only that no join
 * request was made once pending work has settled. A plain Robolectric Activity serves as the
 * context the manager is given.
 */
package cn.fenbedex.fensib.home.user.fansgroup;

import android.app.Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.fensib.CommunityFakeBackend;
import cn.fenbedex.fensib.common.base_model.GroupInfoModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Joining a group: a public group is joined at once without a cipher; a private group is not
 * joined without going through the cipher entry; the cipher travels as visibility_code and a
 * wrong one comes back as the server's message.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CommunityGroupJoinTest {

    /**
     * A success reply with a zero error code at every level: top, result and the nested error
     * objects.
     */
    private static final String JOINED = "{\"err_no\":0,\"err_code\":0,\"error\":{\"err_code\":0},"
            + "\"result\":{\"err_code\":0,\"error\":{\"err_code\":0}}}";
    /**
     * A refusal with code 8005 and the same err_msg repeated at each level, so the message is
     * found wherever the reply is read.
     */
    private static final String WRONG_CIPHER = "{\"err_no\":8005,\"err_code\":8005,\"err_msg\":\"暗号不正确\","
            + "\"result\":{\"err_code\":8005,\"err_msg\":\"暗号不正确\",\"error\":{\"err_code\":8005,\"err_msg\":\"暗号不正确\"}}}";

    private CommunityFakeBackend backend;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        backend = new CommunityFakeBackend();
        // setup() drives the activity through create, start and resume before it is handed to
        // enterGroupWithToken.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Builds a minimal group: id, a name derived from it, an empty description and the given
     * visibility, "PUBLIC" or "PRIVATE" in these tests.
     */
    private static GroupInfoModel group(String id, String visibility) {
        GroupInfoModel model = new GroupInfoModel();
        model.groupId = id;
        model.name = "圈子" + id;
        model.description = "";
        model.visibility = visibility;
        return model;
    }

    @Test
    public void aPublicGroupIsJoinedWithoutACipher() {
        backend.answer("/group/join", JOINED);
        AtomicBoolean done = new AtomicBoolean();
        // Starting at "unset" rather than null lets the null check below prove the callback
        // delivered null, while done proves it ran.
        AtomicReference<Object> message = new AtomicReference<>("unset");
        FansGroupManager.getInstance().enterGroupWithToken(activity, group("g1", "PUBLIC"), null,
                new ValueResultCallback<Object>() {
                    @Override
                    public void onResult(Object result) {
                        message.set(result);
                        done.set(true);
                    }
                });

        assertTrue(CommunityFakeBackend.waitFor(done::get));
        assertNull(message.get());
        String join = backend.request("/group/join");
        assertTrue(join.contains("group=g1"));
        // A public group's join request carries the group id but no visibility_code parameter.
        assertFalse(join.contains("visibility_code"));
    }

    @Test
    public void aPrivateGroupIsNotJoinedDirectly() {
        FansGroupManager.getInstance().enterGroupWithToken(activity, group("g2", "PRIVATE"), null,
                new ValueResultCallback<Object>() {
                    @Override
                    public void onResult(Object result) {
                    }
                });
        // Only the absence of a join request is checked, so pending work must be settled first or
        // the check would pass too early.
        CommunityFakeBackend.settle();
        assertFalse(backend.called("/group/join"));
    }

    @Test
    public void theCipherIsSentAndAWrongOneIsReported() {
        backend.answer("/group/join", WRONG_CIPHER);
        AtomicReference<String> message = new AtomicReference<>();
        FansGroupManager.getInstance().joinGroup(new ValueResultCallback<String>() {
            @Override
            public void onResult(String result) {
                message.set(result);
            }
        }, "g3", "8 6");

        assertTrue(CommunityFakeBackend.waitFor(() -> message.get() != null));
        assertEquals("暗号不正确", message.get());
        // The cipher "8 6" arrives percent-encoded as 8%206, with the space sent as %20 rather
        // than as a plus sign.
        assertTrue(backend.request("/group/join").contains("visibility_code=8%206"));
    }
}
