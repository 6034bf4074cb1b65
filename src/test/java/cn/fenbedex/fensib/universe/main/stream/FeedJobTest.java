/*
 * Logs in, launches the main activity, switches to the third TabBar child, and waits until
 * WaGroupStreamPageView shows a known public post.
 */
package cn.fenbedex.fensib.universe.main.stream;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.fenbedex.fensib.AppHarness;
import cn.fenbedex.fensib.WaMainActivity;
import unnamed.TabBar;

/** The article feed on tab 2 shows the public groups' posts from the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FeedJobTest {

    @Test
    public void theFeedTabShowsPublicPosts() throws Exception {
        AppHarness.login("13930000001");
        WaMainActivity activity = AppHarness.launchMain();
        View root = activity.getWindow().getDecorView();
        TabBar tabs = AppHarness.find(root, TabBar.class);
        ((ViewGroup) tabs).getChildAt(2).performClick();
        // The idle gives the tab switch time to add the feed view before find looks it up.
        AppHarness.idle(300);
        WaGroupStreamPageView feed = AppHarness.find(root, WaGroupStreamPageView.class);
        // The poll result is kept and asserted afterwards, so a timeout fails the test instead of
        // passing silently.
        boolean shown = AppHarness.waitFor(() -> AppHarness.findText(feed, "今天的晚霞特别好看") != null);
        assertTrue(shown);
    }
}
