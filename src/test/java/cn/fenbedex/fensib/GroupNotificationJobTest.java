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

import cn.fenbedex.corelib.core.ResultCallback2;
import cn.fenbedex.fensib.card_feature.talk.group_notification.detail.GroupNotificationDetailView;
import cn.fenbedex.fensib.home.user.fansgroup.FansGroupManager;

/** J38: a new member of `photo` is listed in its host's new-member notifications, opened from the push. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GroupNotificationJobTest {

    @Test
    public void hostSeesNewMember() throws Exception {
        AppHarness.login("13938000038");
        final String[] joined = new String[1];
        FansGroupManager.getInstance().joinGroup(new ResultCallback2<String>() {
            @Override
            public void onResult(String result) {
                joined[0] = String.valueOf(result);
            }
        }, "photo", null);
        assertTrue(AppHarness.waitFor(() -> joined[0] != null));

        AppHarness.login("13800000001");
        Intent push = new Intent(RuntimeEnvironment.getApplication(), WaMainActivity.class).setType("group_member_add");
        WaMainActivity activity = (WaMainActivity) StartScreen.startActivity(push);
        View root = AppHarness.follow(activity, 500).getWindow().getDecorView();
        GroupNotificationDetailView detail = AppHarness.find(root, GroupNotificationDetailView.class);
        assertNotNull(detail);
        boolean shown = AppHarness.waitFor(() -> AppHarness.texts(detail).toString().contains("用户0038"));
        
        assertTrue(shown);
    }
}
