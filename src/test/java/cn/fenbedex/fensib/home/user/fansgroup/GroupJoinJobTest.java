package cn.fenbedex.fensib.home.user.fansgroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.EditText;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.AppHarness;
import cn.fenbedex.fensib.StandInPeer;
import cn.fenbedex.fensib.WaMainActivity;
import cn.fenbedex.fensib.common.base_model.GroupInfoModel;
import cn.fenbedex.fensib.chat.search.WaTagHorizontalCircleView;
import cn.fenbedex.fensib.home.user.GroupJoinView;
import cn.fenbedex.fensib.widget.WaAutoLinkTextView;
import unnamed.HttpClient;
import unnamed.TabBar;

/** A private group is joined from its space with the cipher, and left from one of its posts on a topic's 更多热门帖子. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GroupJoinJobTest {

    @Test
    public void aPrivateGroupIsJoinedWithItsCipher() throws Exception {
        AppHarness.login("13931000002");
        // The user's #晚霞# post in 读书会 (and 摄影小组), which the home feed shows from the start.
        String body = "{\"uid\":" + AppConfig.getUid() + ",\"groups\":[\"books\",\"photo\"],\"text\":\"#晚霞# 读完去看\"}";
        AppHarness.call(cb -> HttpClient.post("https://backend.example/group/lego/multi/post", body, cb));
        WaMainActivity activity = AppHarness.launchMain();
        View root = activity.getWindow().getDecorView();
        FansGroupManager.getInstance().enterGroupByKey(activity, "books");
        assertTrue(AppHarness.waitFor(() -> AppHarness.find(root, FansGroupPageView.class) != null));
        FansGroupPageView page = AppHarness.find(root, FansGroupPageView.class);
        page.onJoinClick();
        assertTrue(AppHarness.waitFor(() -> AppHarness.find(root, GroupJoinView.class) != null));
        GroupJoinView join = AppHarness.find(root, GroupJoinView.class);
        AppHarness.find(join, EditText.class).setText("123456");
        AppHarness.findText(join, "立即加入").performClick();
        assertTrue(AppHarness.waitFor(() -> page.groupModel.isOpen));
        // The join card, tapped while it still slid in, closes once it has opened; a back press before that finds it on top.
        assertTrue(AppHarness.drawnUntil(root, () -> AppHarness.find(root, GroupJoinView.class) == null));
        AtomicReference<GroupInfoModel> reloaded = new AtomicReference<>();
        ResultCallback<GroupInfoModel> reload = new ResultCallback<GroupInfoModel>() {
            @Override
            public void onResult(Exception e, GroupInfoModel model) {
                reloaded.set(model);
            }
        };
        FansGroupManager.getInstance().loadGroup("books", reload);
        assertTrue(AppHarness.waitFor(() -> reloaded.get() != null));
        assertTrue(reloaded.get().isOpen);

        // Leaving: from the post's #晚霞# topic page, 更多热门帖子 lists each post once, and the
        // post's card's 更多 → 不再推荐 → 退出圈子 leaves 读书会.
        AppHarness.closeInviteCard(root);
        activity.onBackPressed();
        assertTrue(AppHarness.drawnUntil(root, () -> AppHarness.find(root, FansGroupPanel.class) == null));
        // The welcome card that the join left beneath the group's page closes by a touch on its dim area.
        AppHarness.touch(root, 5, 5);
        assertTrue(AppHarness.waitFor(() -> AppHarness.find(root, FansWelcomeOverlay.class) == null));
        ((ViewGroup) AppHarness.find(root, TabBar.class)).getChildAt(2).performClick();
        assertTrue(AppHarness.waitFor(() -> AppHarness.findText(root, "#晚霞# 读完去看") != null));
        StandInPeer.tap(AppHarness.findText(root, "#晚霞# 读完去看"));
        Activity detail = AppHarness.follow(activity, 1000);
        assertTrue(AppHarness.waitFor(() -> AppHarness.find(detail.getWindow().getDecorView(), WaAutoLinkTextView.class) != null));
        TextView post = AppHarness.find(detail.getWindow().getDecorView(), WaAutoLinkTextView.class);
        ((Spanned) post.getText()).getSpans(0, post.length(), ClickableSpan.class)[0].onClick(post);
        View topic = AppHarness.follow(detail, 1000).getWindow().getDecorView();
        ((View) AppHarness.findText(AppHarness.find(topic, WaTagHorizontalCircleView.class), "更多热门帖子").getParent()).performClick();
        assertTrue(AppHarness.drawnUntil(topic, () -> AppHarness.find(topic, FansGroupRecommendView.class) != null
                && AppHarness.findText(AppHarness.find(topic, FansGroupRecommendView.class), "没有更多了") != null));
        FansGroupRecommendView hot = AppHarness.find(topic, FansGroupRecommendView.class);
        assertEquals(1, Collections.frequency(AppHarness.texts(hot), "#晚霞# 读完去看"));
        assertTrue(AppHarness.pickCardMenu(topic, hot, "不再推荐"));
        assertTrue(AppHarness.waitFor(() -> AppHarness.findText(topic, "退出圈子") != null));
        AppHarness.idle(500);
        AppHarness.findText(topic, "退出圈子").performClick();
        assertTrue(AppHarness.waitFor(() -> {
            FansGroupManager.getInstance().loadGroup("books", reload);
            return !reloaded.get().isOpen;
        }));
    }
}
