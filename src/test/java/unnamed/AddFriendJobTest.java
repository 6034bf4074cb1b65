package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.fensib.AppHarness;
import cn.fenbedex.fensib.WaMainActivity;
import cn.fenbedex.fensib.universe.contact.ContactView;

/**
 * J22: from the contacts tab, "添加朋友" → "ID/手机号" finds a user by phone, opens the profile, and
 * "添加到通讯录" on a stranger sends a friend request the stand-in keeps pending.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddFriendJobTest {

    private static void tap(View text) {
        ClickGuard.reset();
        View v = text;
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    @Test
    public void findByPhoneAndSendRequest() throws Exception {
        AppHarness.login("13922000001");
        WaMainActivity main = AppHarness.launchMain();
        View root = main.getWindow().getDecorView();
        AppHarness.find(root, SwipePager.class).setCurrentItem(1, false);
        ContactView contacts = AppHarness.find(root, ContactView.class);
        assertTrue(AppHarness.waitFor(() -> AppHarness.findText(contacts, "添加朋友") != null));

        tap(AppHarness.findText(contacts, "添加朋友"));
        assertTrue(AppHarness.waitFor(() -> AppHarness.find(root, AddFriendPage.class) != null
                && AppHarness.findText(AppHarness.find(root, AddFriendPage.class), "ID/手机号") != null));
        tap(AppHarness.findText(AppHarness.find(root, AddFriendPage.class), "ID/手机号"));
        assertTrue(AppHarness.waitFor(() -> AppHarness.find(root, SearchView.class) != null));
        SearchView search = AppHarness.find(root, SearchView.class);
        AppHarness.find(search, SearchInputBar.class).getEditTextView().setText("13800000003");
        assertTrue(AppHarness.waitFor(() -> AppHarness.find(search, ItemRow.class).isShown()));
        tap(AppHarness.find(search, ItemRow.class));

        assertTrue(AppHarness.waitFor(() -> {
            UserProfileView profile = AppHarness.find(root, UserProfileView.class);
            return profile != null && profile.isShown() && AppHarness.texts(profile).contains("周末做饭");
        }));
        UserProfileView profile = AppHarness.find(root, UserProfileView.class);
        View[] add = new View[1];
        assertTrue(AppHarness.waitFor(() -> (add[0] = AppHarness.findText(profile, "添加到通讯录")) != null));
        tap(add[0]);
        AppHarness.idle(500);

        AtomicReference<Integer> status = new AtomicReference<>();
        UserManager.getInstance().fetchFriendStatus(10003, new ResultCallback<Integer>() {
            @Override
            public void onResult(Exception e, Integer s) {
                status.set(s);
            }
        });
        assertTrue(AppHarness.waitFor(() -> status.get() != null));
        assertEquals(0, (int) status.get());
    }
}
