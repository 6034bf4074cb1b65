package cn.fenbedex.fensib.activity.detail;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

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
import unnamed.HttpClient;

/** J36: an activity posted in a group opens from its link and shows its title and the join button. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ActivityJobTest {

    @Test
    public void openActivityDetail() throws Exception {
        AppHarness.login("13936000001");
        WaMainActivity activity = AppHarness.launchMain();
        String body = "{\"uid\":" + AppConfig.getUid() + ",\"group\":\"photo\",\"text\":\"||{\\\"type\\\":\\\"activity\\\",\\\"content\\\":\\\"晚霞摄影大赛\\\","
                + "\\\"start_time\\\":0,\\\"end_time\\\":" + (System.currentTimeMillis() + 86400000L) + "}\"}";
        String reply = AppHarness.call(cb -> HttpClient.post("https://backend.example/group/lego/multi/post", body, cb));
        Matcher m = Pattern.compile("\"lego_id\":(\\d+)").matcher(reply);
        assertTrue(reply, m.find());
        AppUiManager.getInstance().handleJump(activity, "activity", m.group(1));
        Activity top = AppHarness.follow(activity, 1500);
        View root = top.getWindow().getDecorView();
        assertTrue(AppHarness.waitFor(() -> AppHarness.find(root, ActivityDetailView.class) != null));
        ActivityDetailView detail = AppHarness.find(root, ActivityDetailView.class);
        System.out.println("ACTIVITY " + AppHarness.texts(detail));
        assertNotNull(AppHarness.findText(detail, "晚霞摄影大赛"));
        assertNotNull(AppHarness.findText(detail, "发帖参加"));
    }
}
