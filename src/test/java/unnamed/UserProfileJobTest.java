package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.fensib.AppHarness;
import cn.fenbedex.fensib.WaMainActivity;
import cn.fenbedex.fensib.home.user.profile.ProfileApi;
import cn.fenbedex.fensib.universe.contact.ContactView;
import cn.fenbedex.fensib.widget.TitleBar;

/**
 * A friend's profile offers "发消息"; its "more" menu blocks and unblocks, then deletes the
 * friend after the confirm dialog, and the stand-in no longer holds the friendship.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserProfileJobTest {

    private static void tap(View text) {
        ClickGuard.reset();
        View v = text;
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    private static int status(int other) throws InterruptedException {
        AtomicReference<Integer> status = new AtomicReference<>();
        UserManager.getInstance().fetchFriendStatus(other, new ResultCallback<Integer>() {
            @Override
            public void onResult(Exception e, Integer s) {
                status.set(s);
            }
        });
        AppHarness.waitFor(() -> status.get() != null);
        return status.get();
    }

    private static boolean blocked(int uid) {
        try (InputStream in = new URL(System.getProperty("fensib.backend")
                + "/arena/user/block/get?uid=" + uid + "&other_uid=10003").openStream()) {
            return new String(in.readAllBytes(), "UTF-8").contains("\"blocked\":true");
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void deleteFriendFromProfileMenu() throws Exception {
        int uid = AppHarness.login("13923000001");
        // 老周 (10003) gets a request and accepts it on his side of the stand-in.
        AtomicReference<String> sent = new AtomicReference<>();
        ProfileApi.sendFriendRequest(10003, new ValueResultCallback<String>() {
            @Override
            public void onResult(String s) {
                sent.set(String.valueOf(s));
            }
        });
        assertTrue(AppHarness.waitFor(() -> sent.get() != null));
        try (InputStream in = new URL(System.getProperty("fensib.backend")
                + "/arena/user/friend/application/accept?source_uid=" + uid + "&target_uid=10003").openStream()) {
            in.readAllBytes();
        }
        assertEquals(1, status(10003));

        WaMainActivity main = AppHarness.launchMain();
        View root = main.getWindow().getDecorView();
        ContactView contacts = AppHarness.contactsTab(root, "老周");
        tap(AppHarness.findText(contacts, "老周"));
        assertTrue(AppHarness.waitFor(() -> {
            UserProfileView p = AppHarness.find(root, UserProfileView.class);
            return p != null && p.isShown() && AppHarness.texts(p).contains("周末做饭");
        }));
        UserProfileView profile = AppHarness.find(root, UserProfileView.class);
        assertTrue(AppHarness.waitFor(() -> AppHarness.findText(profile, "发消息") != null));

        Field action = TitleBar.class.getDeclaredField("actionButton");
        action.setAccessible(true);
        View more = (View) action.get(AppHarness.find(profile, TitleBar.class));
        // 拉黑 then 取消拉黑: the stand-in's state and the menu item follow each tap.
        tap(more);
        assertTrue(AppHarness.waitFor(() -> AppHarness.findText(root, "拉黑") != null));
        tap(AppHarness.findText(root, "拉黑"));
        assertTrue(AppHarness.waitFor(() -> blocked(uid)));
        tap(more);
        assertTrue(AppHarness.waitFor(() -> AppHarness.findText(root, "取消拉黑") != null));
        tap(AppHarness.findText(root, "取消拉黑"));
        assertTrue(AppHarness.waitFor(() -> !blocked(uid)));

        tap(more);
        assertTrue(AppHarness.waitFor(() -> AppHarness.findText(root, "拉黑") != null));
        assertTrue(AppHarness.waitFor(() -> AppHarness.findText(root, "删除好友") != null));
        tap(AppHarness.findText(root, "删除好友"));
        assertTrue(AppHarness.waitFor(() -> AppHarness.findText(root, "要删除好友\"老周\"吗？") != null));
        tap(AppHarness.findText(root, "确定"));
        AppHarness.idle(500);

        assertEquals(4, status(10003));
    }
}
