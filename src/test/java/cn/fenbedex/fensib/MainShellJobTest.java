package cn.fenbedex.fensib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import cn.fenbedex.fensib.universe.contact.select.ContactSelectView;
import cn.fenbedex.fensib.universe.main.searchlistings.SearchPanelView;

import unnamed.AddFriendMenu;
import unnamed.AddFriendPage;
import unnamed.HeaderBar;
import unnamed.IconButton;
import unnamed.SwipePager;
import unnamed.TabBar;

/** The main shell: tabs, header search and "+" menu, update check, usage stats, back twice to exit. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainShellJobTest {

    @Test
    public void tabsSearchMenuUpdateAndExit() throws Exception {
        // An installed build older than the stand-in's release (version 1).
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionCode = 0;
        // The uid is kept to match the stats line in the log later.
        int uid = AppHarness.login("13920000001");
        WaMainActivity activity = AppHarness.launchMain();
        View root = activity.getWindow().getDecorView();
        assertTrue(AppHarness.waitFor(() -> AppHarness.findText(root, "更新提示") != null));
        assertNotNull(AppHarness.findText(root, "首个版本"));
        // The update prompt is popped off the page stack so it does not cover the tabs below.
        AppUiManager.getInstance().popTop();

        TabBar tabBar = AppHarness.find(root, TabBar.class);
        SwipePager pager = AppHarness.find(root, SwipePager.class);
        HeaderBar header = AppHarness.find(root, HeaderBar.class);
        // Depth-first order gives the header's icons as search at 0, "+" at 1 and post at 2; a
        // change to the header's layout shifts these indexes.
        IconButton search = child(header, IconButton.class, 0);
        IconButton more = child(header, IconButton.class, 1);
        IconButton post = child(header, IconButton.class, 2);
        // Going from tab 4 down to 0 leaves the first tab selected. For each tab it checks that
        // the pager follows, that child 1 of the tab item is fully opaque, and that the header
        // shows post only on tab 4 and search on every other tab.
        for (int tab = 4; tab >= 0; tab--) {
            tabBar.getChildAt(tab).performClick();
            AppHarness.idle(100);
            assertEquals(tab, pager.getCurrentItem());
            assertEquals(1f, ((ViewGroup) tabBar.getChildAt(tab)).getChildAt(1).getAlpha(), 0f);
            assertEquals(tab == 4, post.isShown());
            assertEquals(tab != 4, search.isShown());
        }

        search.performClick();
        assertTrue(until(root, () -> shown(root, SearchPanelView.class)));

        more.performClick();
        // With an always-true condition, until just runs its minimum of 31 rounds so the menu
        // finishes opening.
        until(root, () -> true);
        AddFriendMenu menu = AppHarness.find(root, AddFriendMenu.class);
        tap(menu, "添加朋友");
        assertTrue(until(root, () -> shown(root, AddFriendPage.class)));

        more.performClick();
        until(root, () -> true);
        tap(AppHarness.find(root, AddFriendMenu.class), "发起群聊");
        assertTrue(until(root, () -> shown(root, ContactSelectView.class)));

        // Granted before the tap, so the scan entry goes on to start the capture activity that the
        // assertion below expects.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        more.performClick();
        until(root, () -> true);
        tap(AppHarness.find(root, AddFriendMenu.class), "扫一扫");
        AppHarness.idle(100);
        // The scan page is started for a result, so it is read from the started-for-result queue.
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.yzq.zxinglibrary.android.CaptureActivity", scan.getComponent().getClassName());

        // Usage stats: the start of this session reached the stand-in.
        String log = new String(Files.readAllBytes(Paths.get("target/server-"
                + System.getProperty("fensib.port", "8900") + ".log")), StandardCharsets.UTF_8);
        assertTrue(log.contains("/stats/post/user/activate/time uid=" + uid));

        // Back closes the pages one by one (their slide-out runs as the window draws), then asks
        // once more before leaving.
        for (int i = 0; i < 10 && AppUiManager.getInstance().getTopFeature() != null; i++) {
            // Each press pops one page and until lets its slide-out finish; at most 10 presses,
            // stopping once no feature is on top.
            activity.onBackPressed();
            until(root, () -> true);
        }
        // With no pages left, the first press does not finish the activity; only the second one
        // does.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /**
     * Runs the looper in real time, drawing the window each step so that sliding pages move, for
     * at least 600 ms (a page's slide) and until the condition holds (false after 5 s), in rounds of 20 ms of both clocks.
     */
    private static boolean until(View root, java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Created once and redrawn each round; root must already be laid out, since createBitmap
        // throws on a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        for (int round = 1; round <= 250; round++) {
            AppHarness.idle(20);
            root.draw(new Canvas(bitmap));
            // Round 31 is the first that may return, after 31 × 20 = 620 ms of idling, just over
            // one page slide of 600 ms.
            if (round > 30 && condition.getAsBoolean()) {
                return true;
            }
        }
        // Reached after 250 rounds, about 5 s of idling plus drawing time.
        return false;
    }

    /** Taps the menu item that shows this text. */
    private static void tap(View menu, String text) {
        ((View) AppHarness.findText(menu, text).getParent()).performClick();
    }

    private static boolean shown(View root, Class<? extends View> type) {
        View view = AppHarness.find(root, type);
        // isShown also needs every ancestor to be visible, so a page that is still present but
        // hidden counts as not shown.
        return view != null && view.isShown();
    }

    /** The index-th view of this type under root, depth first. */
    private static <T extends View> T child(View root, Class<T> type, int index) {
        java.util.List<T> out = new java.util.ArrayList<>();
        collect(root, type, out);
        // Throws IndexOutOfBoundsException when fewer than index + 1 views of the type exist.
        return out.get(index);
    }

    /**
     * Visits a view before its children, so the list order, and with it child()'s index, follows
     * the tree in preorder.
     */
    private static <T extends View> void collect(View view, Class<T> type, java.util.List<T> out) {
        if (type.isInstance(view)) {
            out.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, out);
            }
        }
    }
}
