package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.fenbedex.fensib.AppHarness;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.WaMainActivity;
import cn.fenbedex.fensib.card_feature.task.TaskCenterPageView;
import cn.fenbedex.fensib.card_feature.task.TaskManager;
import cn.fenbedex.fensib.framework.webview.WebContainerView;

/**
 * A new user is offered the invite-code panel at start and joins a friend's team with its
 * code; the task page opens the task center (its top-up task pays 5 yuan from the balance on the
 * recharge page) and the team poster with the user's own code.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TeamJobTest {

    /**
     * Taps a text the way a finger does, a moment after the last tap: the nearest clickable view
     * holding it takes the click.
     */
    private static void tap(View text) {
        ClickGuard.reset();
        View v = text;
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    private static final String API = "https://chatbot.api.sample-app.example";

    private static JSONObject result(String url) {
        try {
            final String[] reply = new String[1];
            HttpClient.get(url, new HttpClient.HttpCallback() {
                @Override
                public void done(Exception e, String body) {
                    reply[0] = body == null ? "" : body;
                }
            });
            AppHarness.waitFor(() -> reply[0] != null);
            return new JSONObject(reply[0]).getJSONObject("result");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void joinTeamThenTaskCenterAndPoster() throws Exception {
        int uid = AppHarness.login("13928000001");
        WaMainActivity main = AppHarness.launchMain();
        View root = main.getWindow().getDecorView();
        // A fresh install: the start offers the invite-code panel on the home view on screen.
        assertTrue(AppHarness.texts(root).toString(), AppHarness.waitFor(() -> AppHarness.find(root, JoinTeamView.class) != null));
        JoinTeamView panel = AppHarness.find(root, JoinTeamView.class);
        String code = result(API + "/youliao/user/team/get?uid=10001").getString("invite_code");
        panel.codeInput.setText(code);
        tap(AppHarness.findText(panel, "领取"));
        assertTrue(AppHarness.waitFor(() -> result(API + "/app/user/team/joined/check?uid=" + uid).optInt("err_code") == 3003));
        assertTrue(AppHarness.waitFor(() -> AppHarness.find(root, InviteRewardDialog.class) != null));
        AppUiManager.getInstance().getHost().hideMaskAnimated();

        AppHarness.find(root, SwipePager.class).setCurrentItem(4, false);
        AppHarness.idle(300);
        tap(AppHarness.findText(AppHarness.find(root, ProfilePage.class), "任务"));
        assertTrue(AppHarness.waitFor(() -> AppHarness.find(root, WebContainerView.class) != null));
        WebContainerView page = AppHarness.find(root, WebContainerView.class);

        page.onJsEvent("open_task_center", "");
        assertTrue(AppHarness.waitFor(() -> AppHarness.find(root, TaskCenterPageView.class) != null));
        TaskCenterPageView tasks = AppHarness.find(root, TaskCenterPageView.class);
        assertTrue(AppHarness.texts(tasks).contains("任务中心\n我的聊豆：10"));
        tap(AppHarness.findText(tasks, "话费充值\n用余额充值一次话费"));
        AppHarness.idle(300);
        RechargeView recharge = AppHarness.find(root, RechargeView.class);
        assertNotNull(recharge);
        assertTrue(AppHarness.waitFor(() -> AppHarness.texts(recharge).contains("100.0")));
        tap(AppHarness.findText(recharge, "5"));
        tap(AppHarness.findText(recharge, "充值"));
        assertTrue(AppHarness.waitFor(() -> TaskManager.getInstance().isDone(TaskManager.TASK_CHARGE)));
        assertEquals(95.0, result(API + "/wallet/user/cash/summary/get?uid=" + uid).getDouble("total_money"), 0.001);

        AppHarness.idle(900);
        page.onJsEvent("open_poster", "");
        assertTrue(AppHarness.waitFor(() -> AppHarness.find(root, TeamInvitePageView.class) != null));
        String mine = result(API + "/youliao/user/team/get?uid=" + uid).getString("invite_code");
        assertTrue(AppHarness.waitFor(() -> AppHarness.texts(AppHarness.find(root, TeamInvitePageView.class)).contains(mine)));
    }
}
