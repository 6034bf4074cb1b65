/*
 * Drives group creation through the running app: after login and launch, tapping a
 * WaGroupSearchEmptyView built for "登山小组" must open a FansGroupPageView showing that name. The
 * test then sets the new group's description through FansGroupManager and reloads the group to
 * check the stored text. Both manager calls answer through callbacks, so each answer is put in an
 * AtomicReference and polled with AppHarness.waitFor before the next step reads it.
 */
package cn.fenbedex.fensib.chat.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.fensib.AppHarness;
import cn.fenbedex.fensib.WaMainActivity;
import cn.fenbedex.fensib.common.base_model.GroupInfoModel;
import cn.fenbedex.fensib.home.user.fansgroup.FansGroupManager;
import cn.fenbedex.fensib.home.user.fansgroup.FansGroupPageView;

/**
 * A group search with no match offers to create the group; tapping it creates the group and
 * opens its space, whose description the owner then edits.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GroupCreateJobTest {

    @Test
    public void aGroupIsCreatedFromAnEmptySearchAndItsProfileEdited() throws Exception {
        AppHarness.login("13933000001");
        WaMainActivity activity = AppHarness.launchMain();
        View root = activity.getWindow().getDecorView();
        AppHarness.idle(600);
        // The empty-search row is built directly with the query text instead of being found in a
        // search result; clicking it is the step that creates the group.
        new WaGroupSearchEmptyView(activity, "登山小组").performClick();
        assertTrue(AppHarness.waitFor(() -> AppHarness.find(root, FansGroupPageView.class) != null));
        FansGroupPageView page = AppHarness.find(root, FansGroupPageView.class);
        assertTrue(AppHarness.waitFor(() -> AppHarness.findText(page, "登山小组") != null));
        // The id comes from the page's own model, so the update and reload act on the group this
        // tap created.
        String group = page.groupModel.groupId;

        AtomicReference<String> error = new AtomicReference<>();
        FansGroupManager.getInstance().updateDesc("每周六早上出发", group, new ValueResultCallback<String>() {
            @Override
            public void onResult(String message) {
                // String.valueOf turns a null message into "null", so the wait below ends on any
                // answer; the message content itself is never checked.
                error.set(String.valueOf(message));
            }
        });
        assertTrue(AppHarness.waitFor(() -> error.get() != null));
        AtomicReference<GroupInfoModel> reloaded = new AtomicReference<>();
        FansGroupManager.getInstance().loadGroup(group, new ResultCallback<GroupInfoModel>() {
            @Override
            public void onResult(Exception e, GroupInfoModel model) {
                // The model is stored even when an exception is passed; a null model keeps the
                // wait below polling until it gives up and fails.
                reloaded.set(model);
            }
        });
        assertTrue(AppHarness.waitFor(() -> reloaded.get() != null));
        assertNotNull(reloaded.get());
        assertEquals("每周六早上出发", reloaded.get().description);
    }
}
