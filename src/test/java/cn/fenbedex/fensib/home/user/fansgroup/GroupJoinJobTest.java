package cn.fenbedex.fensib.home.user.fansgroup;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.fensib.AppHarness;
import cn.fenbedex.fensib.WaMainActivity;
import cn.fenbedex.fensib.common.base_model.GroupInfoModel;
import cn.fenbedex.fensib.home.user.GroupJoinView;

/** J32: a private group is joined from its space with the cipher. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GroupJoinJobTest {

    @Test
    public void aPrivateGroupIsJoinedWithItsCipher() throws Exception {
        AppHarness.login("13931000002");
        WaMainActivity activity = AppHarness.launchMain();
        View root = activity.getWindow().getDecorView();
        FansGroupManager.getInstance().enterGroupByKey(activity, "books");
        assertTrue(AppHarness.waitFor(() -> AppHarness.find(root, FansGroupView3.class) != null));
        FansGroupView3 page = AppHarness.find(root, FansGroupView3.class);
        page.onJoinClick();
        assertTrue(AppHarness.waitFor(() -> AppHarness.find(root, GroupJoinView.class) != null));
        GroupJoinView join = AppHarness.find(root, GroupJoinView.class);
        AppHarness.find(join, EditText.class).setText("123456");
        AppHarness.findText(join, "立即加入").performClick();
        assertTrue(AppHarness.waitFor(() -> page.groupModel.isOpen));
        AtomicReference<GroupInfoModel> reloaded = new AtomicReference<>();
        FansGroupManager.getInstance().loadGroup("books", new ResultCallback<GroupInfoModel>() {
            @Override
            public void onResult(Exception e, GroupInfoModel model) {
                reloaded.set(model);
            }
        });
        assertTrue(AppHarness.waitFor(() -> reloaded.get() != null));
        assertTrue(reloaded.get().isOpen);
    }
}
