/*
 * Drives the fans-group screens in a launched app after a login. It checks a group's page content
 * and the 只看圈主 filter, and the section list the group search loader returns for an empty query. It
 * also checks that setting the same result on a horizontal groups row twice does not duplicate it,
 * and that a visitor avatar on the planet view opens a group page. Server data is seeded
 * beforehand by posting as another user, uid 10003. A final test points HttpClient at an address
 * with no server to check that a failed delete is reported as false.
 */
package cn.fenbedex.fensib.home.user.fansgroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.fensib.AppHarness;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.StandInBackend;
import cn.fenbedex.fensib.StandInPeer;
import cn.fenbedex.fensib.WaMainActivity;
import cn.fenbedex.fensib.common.base_model.GroupInfoModel;
import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.fensib.group.GroupThreadCard;
import unnamed.HttpClient;

/**
 * A public group's space opens for its owner with its description, counts, tabs without
 * unread badges and posts with their authors; the 帖子 tab's filter 只看圈主 keeps the owner's.
 * A recent visitor's avatar on the group's planet opens the visitor's space.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FansGroupJobTest {

    @Test
    public void aPublicGroupOpensWithItsPosts() throws Exception {
        AppHarness.login("13800000001");
        // Seeds a post by user 10003 in group "photo" before launch, so the page shows one post by
        // another author besides the owner's.
        StandInPeer.post("/group/lego/multi/post", "{\"uid\":10003,\"group\":\"photo\",\"text\":\"老周路过\"}");
        WaMainActivity activity = AppHarness.launchMain();
        View root = activity.getWindow().getDecorView();
        FansGroupManager.getInstance().enterGroupByKey(activity, "photo");
        assertTrue(AppHarness.waitFor(() -> AppHarness.find(root, FansGroupPageView.class) != null));
        FansGroupPageView page = AppHarness.find(root, FansGroupPageView.class);
        // Both posts are awaited first, and the boolean is asserted only after the title check.
        boolean shown = AppHarness.waitFor(() -> AppHarness.findText(page, "今天的晚霞特别好看") != null
                && AppHarness.findText(page, "老周路过") != null);
        assertNotNull(AppHarness.findText(page, "摄影小组"));
        assertTrue(shown);
        assertNotNull(AppHarness.findText(page, "分享每天拍到的好照片"));
        // Each count is one text, label and number joined by a newline: 1 member, 2 posts (the
        // seeded one and the owner's).
        assertNotNull(AppHarness.findText(page, "成员\n1"));
        assertNotNull(AppHarness.findText(page, "内容\n2"));
        assertNull(AppHarness.findText(page, "99+"));
        assertNotNull(AppHarness.findText(AppHarness.find(page, GroupThreadCard.class), "老周"));
        StandInPeer.tap(AppHarness.findText(page, "帖子"));
        assertTrue(AppHarness.waitFor(() -> AppHarness.findText(root, "只看圈主") != null));
        StandInPeer.tap(AppHarness.findText(root, "只看圈主"));
        // After filtering, the other author's post must disappear while the owner's stays.
        assertTrue(AppHarness.waitFor(() -> AppHarness.findText(page, "老周路过") == null
                && AppHarness.findText(page, "今天的晚霞特别好看") != null));
    }

    @Test
    public void myGroupsSearchDeliversMySections() throws Exception {
        int uid = AppHarness.login("13800000001");
        ArrayList<GroupInfoModel> got = new ArrayList<>();
        new GroupSearchLoader(uid, new GroupSearchLoader.LoadCallback() {
            public void onSectionsLoaded(ArrayList<GroupInfoModel> models) {
                got.addAll(models);
            }

            public void onLoadFailed(boolean isFirst) {
            }

            public void onMoreLoaded(ArrayList<GroupInfoModel> models) {
            }
        }).search("");
        assertTrue(AppHarness.waitFor(() -> !got.isEmpty()));
        assertTrue(got.get(0).notice.startsWith("我的圈子"));
        assertEquals("摄影小组", got.get(1).name);
    }

    @Test
    public void aGroupsRowSetAgainShowsEachGroupOnce() {
        // getItemView returns null so no item view is built; only the adapter's item count is
        // checked.
        WaMyGroupsHorizantalRecyclerView row = new WaMyGroupsHorizantalRecyclerView(RuntimeEnvironment.getApplication()) {
            @Override
            public WaBaseRecycleItem getItemView() {
                return null;
            }
        };
        WaFansGroupPage.GroupListResult result = new WaFansGroupPage.GroupListResult();
        result.groups = new ArrayList<>();
        result.groups.add(new GroupInfoModel());
        row.setModel(result);
        row.setModel(result);
        // The same one-group result set twice must leave 1 item, not 2.
        assertEquals(1, row.mRecycleView.getAdapter().size());
    }

    @Test
    public void aVisitorsAvatarOpensTheirSpace() throws Exception {
        AppHarness.login("13800000002");
        // A group/get call by user 10003 on "photo" gives the planet view a visitor to show as a
        // floating avatar.
        StandInPeer.post("/group/get", "{\"uid\":10003,\"group\":\"photo\"}");
        WaMainActivity activity = AppHarness.launchMain();
        View root = activity.getWindow().getDecorView();
        GroupInfoModel photo = new GroupInfoModel();
        photo.groupId = "photo";
        photo.name = "摄影小组";
        AppUiManager.getInstance().showView(new FansGroupPlanetView(activity, photo, true));
        assertTrue(AppHarness.waitFor(() -> AppHarness.find(root, FansGroupPlanetView.FloatingAvatar.class) != null));
        // Gives the floating avatar time to settle before it is clicked.
        AppHarness.idle(500);
        AppHarness.find(root, FansGroupPlanetView.FloatingAvatar.class).performClick();
        assertTrue(AppHarness.waitFor(() -> AppHarness.find(root, FansGroupPageView.class) != null));
    }

    @Test
    public void aDeleteThatNeverReachesTheServerIsNotReportedDone() throws Exception {
        AppHarness.login("13800000002");
        AppHarness.launchMain();
        // Port 9 on the loopback address has no server here, so the delete request cannot reach
        // one.
        System.setProperty(HttpClient.BACKEND_PROPERTY, "http://127.0.0.1:9");
        final Object[] reply = new Object[1];
        FansGroupManager.getInstance().deleteLego(1L, new ValueResultCallback<Object>() {
            @Override
            public void onResult(Object deleted) {
                reply[0] = deleted;
            }
        });
        AppHarness.waitFor(() -> reply[0] != null);
        // The backend restarts before the assertion, so it runs again even when the assertion
        // fails.
        StandInBackend.start();
        // The boxed Boolean false is required; a callback that never ran leaves null, which also
        // fails.
        assertEquals(false, reply[0]);
    }
}
