package cn.fenbedex.fensib.home.user.fansgroup;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.fenbedex.fensib.AppHarness;
import cn.fenbedex.fensib.WaMainActivity;
import cn.fenbedex.fensib.group.GroupThreadCard;

/** J31: a public group's space opens with its description, member count and posts with their authors. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FansGroupJobTest {

    @Test
    public void aPublicGroupOpensWithItsPosts() throws Exception {
        AppHarness.login("13931000001");
        WaMainActivity activity = AppHarness.launchMain();
        View root = activity.getWindow().getDecorView();
        FansGroupManager.getInstance().enterGroupByKey(activity, "photo");
        assertTrue(AppHarness.waitFor(() -> AppHarness.find(root, FansGroupView3.class) != null));
        FansGroupView3 page = AppHarness.find(root, FansGroupView3.class);
        boolean shown = AppHarness.waitFor(() -> AppHarness.findText(page, "今天的晚霞特别好看") != null);
        assertNotNull(AppHarness.findText(page, "摄影小组"));
        assertTrue(shown);
        assertNotNull(AppHarness.findText(page, "分享每天拍到的好照片"));
        assertNotNull(AppHarness.findText(page, "成员\n1"));
        assertNotNull(AppHarness.findText(AppHarness.find(page, GroupThreadCard.class), "小林"));
    }
}
