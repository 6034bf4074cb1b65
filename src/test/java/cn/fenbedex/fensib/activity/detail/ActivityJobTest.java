/*
 * Logs a user in, opens the main activity and posts a group item of type activity through
 * HttpClient, then reads the new post's lego_id from the reply. The id goes to
 * AppUiManager.handleJump, and AppHarness.follow picks up the activity that the jump starts, where
 * an ActivityDetailView must show the title and 发帖参加. The test then drags the WaPullRecycleView
 * down, checks that it is refreshing, calls its refresh listener by reflection and waits until
 * drawing shows the spinner stopped.
 */
package cn.fenbedex.fensib.activity.detail;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;

import java.lang.reflect.Field;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.fenbedex.fensib.AppHarness;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.WaMainActivity;
import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.framework.yang.recycleview.WaPullRecycleView;
import unnamed.HttpClient;

/** An activity posted in a group opens from its link and shows its title and the join button. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ActivityJobTest {

    @Test
    public void openActivityDetail() throws Exception {
        AppHarness.login("13936000001");
        WaMainActivity activity = AppHarness.launchMain();
        // The post text is "||" followed by escaped JSON; end_time is now plus 86400000 ms (24
        // hours) and start_time is 0, so the activity has begun and is still open when the detail
        // loads.
        String body = "{\"uid\":" + AppConfig.getUid() + ",\"group\":\"photo\",\"text\":\"||{\\\"type\\\":\\\"activity\\\",\\\"content\\\":\\\"晚霞摄影大赛\\\","
                + "\\\"start_time\\\":0,\\\"end_time\\\":" + (System.currentTimeMillis() + 86400000L) + "}\"}";
        // AppHarness.call turns the callback-style post into a returned reply string, which the
        // regex below searches.
        String reply = AppHarness.call(cb -> HttpClient.post("https://backend.example/group/lego/multi/post", body, cb));
        Matcher m = Pattern.compile("\"lego_id\":(\\d+)").matcher(reply);
        // The reply is the failure message, so a missing lego_id shows what the backend answered.
        assertTrue(reply, m.find());
        AppUiManager.getInstance().handleJump(activity, "activity", m.group(1));
        Activity top = AppHarness.follow(activity, 1500);
        View root = top.getWindow().getDecorView();
        // The detail fills in after the page opens, so the lookup is polled first and repeated
        // after, as the lambda's result is not kept.
        assertTrue(AppHarness.waitFor(() -> AppHarness.find(root, ActivityDetailView.class) != null));
        ActivityDetailView detail = AppHarness.find(root, ActivityDetailView.class);
        System.out.println("ACTIVITY " + AppHarness.texts(detail));
        assertNotNull(AppHarness.findText(detail, "晚霞摄影大赛"));
        assertNotNull(AppHarness.findText(detail, "发帖参加"));

        // Pulled down while it has no posts yet: the spinner stops once the empty first page is in.
        WaPullRecycleView pull = AppHarness.find(detail, WaPullRecycleView.class);
        // Touches need a laid-out list, so the root is drawn until the list has a width.
        assertTrue(AppHarness.drawnUntil(root, () -> pull.getWidth() > 0));
        int x = pull.getWidth() / 2;
        // Down at y=100, then 40 moves in 20-pixel steps from 120 to 900 and up at 900: an
        // 800-pixel drag, which the assertion after it expects to have started a refresh.
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 100, 0));
        for (int y = 120; y <= 900; y += 20) {
            pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 900, 0));
        assertTrue(pull.isRefreshing());
        // The spinner calls its listener when its view animation ends, which Robolectric does not run.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        // Passes only once the empty first page has come in and refreshing is turned off.
        assertTrue(AppHarness.drawnUntil(root, () -> !pull.isRefreshing()));
    }
}
