/*
 * Drives three group notifications end to end. A test user joins photo, likes post 5001 and posts
 * a comment over HTTP. The test then signs in as the group's host and opens one push intent per
 * type. Each step waits for its callback first, since the like and comment come after the join and
 * the host's checks need all three actions done. opened() starts the main activity from a typed
 * intent, follows it to the activity that results, and checks that the detail view lists the
 * actor's name and the action's text.
 */
package cn.fenbedex.fensib;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.corelib.core.PairResultCallback;
import cn.fenbedex.fensib.card_feature.talk.group_notification.detail.GroupNotificationDetailView;
import cn.fenbedex.fensib.chat.list.LegoActionManager;
import cn.fenbedex.fensib.home.user.fansgroup.FansGroupManager;
import unnamed.HttpClient;

/**
 * A new member of `photo` who likes and comments on its host's post is listed, with the
 * comment, in the host's new-member, like and comment notifications, each opened from its push.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GroupNotificationJobTest {

    @Test
    public void hostSeesNewMember() throws Exception {
        AppHarness.login("13938000038");
        // The one-element array lets the anonymous callback write a value the lambda can poll;
        // String.valueOf turns even a null result into "null", so the wait ends on any reply.
        final String[] joined = new String[1];
        FansGroupManager.getInstance().joinGroup(new ValueResultCallback<String>() {
            @Override
            public void onResult(String result) {
                joined[0] = String.valueOf(result);
            }
        }, "photo", null);
        assertTrue(AppHarness.waitFor(() -> joined[0] != null));
        final boolean[] liked = new boolean[1];
        // The seed's first post (5001) is 小林's in `photo`.
        LegoActionManager.getInstance().toggleLike(5001, false, new PairResultCallback() {
            @Override
            public void onResult(Object delta, Object total) {
                liked[0] = true;
            }
        });
        assertTrue(AppHarness.waitFor(() -> liked[0]));
        // The content field is itself a JSON string, so its quotes are escaped twice; uid is read
        // after the login above, so the comment is made as the new member.
        String comment = "{\"lego_id\":5001,\"uid\":" + AppConfig.getUid() + ",\"refer_msg_id\":-1,\"content\":\"{\\\"data\\\":\\\"拍得真好\\\"}\"}";
        // Success is judged only by the raw reply containing msg_id.
        assertTrue(AppHarness.call(cb -> HttpClient.post("https://chatbot.api.service.example/arena/room/lego/comment/post", comment, cb)).contains("msg_id"));

        // The logins before and after this line change who is signed in; the three pushes below
        // are opened as the host.
        AppHarness.login("13800000001");
        assertTrue(opened("group_member_add", "用户0038", "加入了「摄影小组」"));
        assertTrue(opened("group_lego_like", "用户0038", "赞了你的帖子"));
        assertTrue(opened("group_lego_comment", "用户0038", "评论了你：拍得真好"));
    }

    private static boolean opened(String pushType, String name, String text) throws Exception {
        // Only the intent's type names the push kind and no extras are set, so the activity must
        // route on the type alone.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), WaMainActivity.class).setType(pushType);
        WaMainActivity activity = (WaMainActivity) StartScreen.startActivity(push);
        // The start may hand off to another activity; the decor view is taken from whichever
        // activity follow returns.
        View root = AppHarness.follow(activity, 500).getWindow().getDecorView();
        GroupNotificationDetailView detail = AppHarness.find(root, GroupNotificationDetailView.class);
        assertNotNull(detail);
        // Polls until both the name and the text are present under the detail view, since the list
        // fills in after the view appears.
        return AppHarness.waitFor(() -> AppHarness.findText(detail, name) != null && AppHarness.findText(detail, text) != null);
    }
}
