/*
 * Runs the app end to end under Robolectric through AppHarness and StandInPeer. Each test logs in,
 * posts a text to the group post endpoint, opens the third TabBar tab and taps the post to reach
 * its detail screen. It then clicks the first ClickableSpan of the post's WaAutoLinkTextView to
 * reach the tag's search page. From there the tests check the group ranking and the group page it
 * leads to, that a reported post drops out of one list, and that a four-picture card lays out two
 * by two. Every screen change is followed with AppHarness.follow, and asynchronous content is
 * polled with waitFor or drawnUntil before it is read.
 */
package cn.fenbedex.fensib.topic.rank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.AppHarness;
import cn.fenbedex.fensib.StandInPeer;
import cn.fenbedex.fensib.WaMainActivity;
import cn.fenbedex.fensib.chat.search.WaTagHorizontalCircleView;
import cn.fenbedex.fensib.group.combination.WaGroupStreamCombinationMultiImageCard;
import cn.fenbedex.fensib.home.user.fansgroup.FansGroupPageView;
import cn.fenbedex.fensib.home.user.fansgroup.WaMyGroupsHorizantalRecyclerView;
import cn.fenbedex.fensib.widget.WaAutoLinkTextView;
import unnamed.HttpClient;
import unnamed.TabBar;

/**
 * A #tag# in a feed post opens its search page, whose "相关圈子" shows the topic's group ranking
 * and whose 圈子 card names the topic's group and opens its page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TopicJobTest {

    @Test
    public void tagOpensSearchAndRanking() throws Exception {
        // The body is built only after login because it reads AppConfig.getUid.
        AppHarness.login("13937000001");
        // The tag sits between two '#' marks at the start of the text; that tag is the link
        // clicked later on the detail screen.
        String body = "{\"uid\":" + AppConfig.getUid() + ",\"group\":\"photo\",\"text\":\"#晚霞# 又是好天气\"}";
        // The post is created before launchMain, so the feed the activity loads can already
        // contain it.
        AppHarness.call(cb -> HttpClient.post("https://backend.example/group/lego/multi/post", body, cb));
        WaMainActivity activity = AppHarness.launchMain();
        View root = activity.getWindow().getDecorView();
        ((ViewGroup) AppHarness.find(root, TabBar.class)).getChildAt(2).performClick();
        // After the click on the third TabBar child, the feed fills in later, so the test polls
        // for the posted text instead of looking it up once.
        assertTrue(AppHarness.waitFor(() -> AppHarness.findText(root, "#晚霞# 又是好天气") != null));
        // StandInPeer.tap hands the tap to the nearest clickable view, which opens the post's
        // detail screen.
        StandInPeer.tap(AppHarness.findText(root, "#晚霞# 又是好天气"));
        // follow returns the activity started on top of the given one; its decor view is the root
        // for every lookup on that screen.
        Activity detailTop = AppHarness.follow(activity, 1000);
        View detailRoot = detailTop.getWindow().getDecorView();
        assertTrue(AppHarness.waitFor(() -> AppHarness.find(detailRoot, WaAutoLinkTextView.class) != null));
        TextView post = AppHarness.find(detailRoot, WaAutoLinkTextView.class);
        Spanned text = (Spanned) post.getText();
        // getSpans covers the whole text, and the test relies on the first span being the tag
        // link; calling its onClick directly avoids working out touch coordinates inside the text.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(post);
        Activity top = AppHarness.follow(detailTop, 1000);
        View topRoot = top.getWindow().getDecorView();
        // The search page's WaTagHorizontalCircleView is kept, because the test looks inside it
        // again after leaving the ranking.
        WaTagHorizontalCircleView search = AppHarness.find(topRoot, WaTagHorizontalCircleView.class);
        assertNotNull(search);
        StandInPeer.tap(AppHarness.findText(search, "相关圈子"));
        Activity rankTop = AppHarness.follow(top, 1000);
        View rankRoot = rankTop.getWindow().getDecorView();
        // The ranking view appears first and its rows arrive afterwards, so the group name is
        // awaited in a separate poll.
        assertTrue(AppHarness.waitFor(() -> AppHarness.find(rankRoot, GroupRankTopicView.class) != null));
        GroupRankTopicView rank = AppHarness.find(rankRoot, GroupRankTopicView.class);
        boolean shown = AppHarness.waitFor(() -> AppHarness.findText(rank, "摄影小组") != null);
        // The texts are printed before the assertion, so a failing run still shows what the
        // ranking displayed.
        System.out.println("RANK " + AppHarness.texts(rank));
        assertTrue(shown);
        AppHarness.closeInviteCard(rankRoot);
        // x starts at -1, so the check cannot pass until getLocationInWindow has written a real
        // position; the wait ends once the ranking's left edge is at window x 0.
        int[] xy = {-1, 0};
        assertTrue(AppHarness.drawnUntil(rankRoot, () -> {
            rank.getLocationInWindow(xy);
            return xy[0] == 0;
        }));
        // After Back, the earlier search view is searched again, and drawnUntil waits both for the
        // ranking to leave the hierarchy and for the group row to show the name.
        rankTop.onBackPressed();
        View row = AppHarness.find(search, WaMyGroupsHorizantalRecyclerView.class);
        assertTrue(AppHarness.drawnUntil(rankRoot, () -> AppHarness.find(rankRoot, GroupRankTopicView.class) == null
                && AppHarness.findText(row, "摄影小组") != null));
        AppHarness.idle(1000); // a user's pause between taps
        // The group is tapped in the horizontal row on the search page, not in the ranking.
        StandInPeer.tap(AppHarness.findText(row, "摄影小组"));
        Activity groupTop = AppHarness.follow(rankTop, 1000);
        View groupRoot = groupTop.getWindow().getDecorView();
        assertTrue(AppHarness.waitFor(() -> AppHarness.find(groupRoot, FansGroupPageView.class) != null));
        FansGroupPageView page = AppHarness.find(groupRoot, FansGroupPageView.class);
        assertTrue(AppHarness.waitFor(() -> AppHarness.findText(page, "摄影小组") != null));
        // Member label and count are one TextView split by a newline; here the count is 1.
        assertNotNull(AppHarness.findText(page, "成员\n1"));
    }

    @Test
    public void aReportedHotPostLeavesTheTopicPage() throws Exception {
        // An empty attachment string leaves the posted text exactly as given.
        View topRoot = openTopicOfPost("13937000002", "#落日# 海边", "");
        // This view holds both the hot and the live lists, so one count of the text inside it
        // covers both.
        WaTagHorizontalCircleView search = AppHarness.find(topRoot, WaTagHorizontalCircleView.class);
        // The post shows once among the hot posts and once among the live ones.
        assertTrue(AppHarness.drawnUntil(topRoot, () -> Collections.frequency(AppHarness.texts(search), "#落日# 海边") == 2));
        AppHarness.closeInviteCard(topRoot);
        // pickCardMenu returns whether it found and picked "举报" in a card menu inside the search
        // view; the confirm dialog comes next.
        assertTrue(AppHarness.pickCardMenu(topRoot, search, "举报"));
        assertTrue(AppHarness.waitFor(() -> AppHarness.findText(topRoot, "确定") != null));
        AppHarness.idle(500);
        StandInPeer.tap(AppHarness.findText(topRoot, "确定"));
        // After the report is confirmed, the post stays in only one list, so the count drops from
        // 2 to 1.
        assertTrue(AppHarness.drawnUntil(topRoot, () -> Collections.frequency(AppHarness.texts(search), "#落日# 海边") == 1));
    }

    @Test
    public void fourPicturesShowRowByRow() throws Exception {
        // One image attachment: a "||" separator followed by JSON whose quotes are escaped twice.
        // The Java source yields \" in the string, which stays an escaped quote inside the text
        // value of the post body.
        String image = "||{\\\"type\\\":\\\"image\\\",\\\"src\\\":\\\"https://image.example/seed/sunset.png\\\"}";
        // Four copies of the same attachment give the post four images.
        View topRoot = openTopicOfPost("13937000003", "#四图# 一组照片", image + image + image + image);
        WaTagHorizontalCircleView search = AppHarness.find(topRoot, WaTagHorizontalCircleView.class);
        // The wait needs the card, four children in its content, and a positive top for the fourth
        // child. Before layout every child's top is 0, so this shows that layout has placed the
        // second row.
        assertTrue(AppHarness.drawnUntil(topRoot, () -> AppHarness.find(search, WaGroupStreamCombinationMultiImageCard.class) != null
                && ((ViewGroup) AppHarness.find(search, WaGroupStreamCombinationMultiImageCard.class).getContent()).getChildCount() == 4
                && ((ViewGroup) AppHarness.find(search, WaGroupStreamCombinationMultiImageCard.class).getContent()).getChildAt(3).getTop() > 0));
        ViewGroup grid = (ViewGroup) AppHarness.find(search, WaGroupStreamCombinationMultiImageCard.class).getContent();
        // The second picture sits right of the first, the third starts the second row.
        assertEquals(grid.getChildAt(0).getTop(), grid.getChildAt(1).getTop());
        assertTrue(grid.getChildAt(1).getLeft() > grid.getChildAt(0).getLeft());
        // Equal left edges for the first and third children show that the row wraps after two
        // pictures.
        assertEquals(grid.getChildAt(0).getLeft(), grid.getChildAt(2).getLeft());
        assertTrue(grid.getChildAt(2).getTop() > grid.getChildAt(0).getTop());
    }

    /** Posts the text (with its attachments) to the stand-in, then opens its topic as a user does: feed, post, tag. */
    private static View openTopicOfPost(String phone, String text, String attachments) throws Exception {
        // Each caller passes a different phone number, so each test posts as a separate user.
        AppHarness.login(phone);
        // Text and attachments are joined into one JSON string value, so attachments must already
        // carry JSON escaping, as the image string does.
        String body = "{\"uid\":" + AppConfig.getUid() + ",\"group\":\"photo\",\"text\":\"" + text + attachments + "\"}";
        AppHarness.call(cb -> HttpClient.post("https://backend.example/group/lego/multi/post", body, cb));
        WaMainActivity activity = AppHarness.launchMain();
        View root = activity.getWindow().getDecorView();
        ((ViewGroup) AppHarness.find(root, TabBar.class)).getChildAt(2).performClick();
        assertTrue(AppHarness.waitFor(() -> AppHarness.findText(root, text) != null));
        StandInPeer.tap(AppHarness.findText(root, text));
        Activity detailTop = AppHarness.follow(activity, 1000);
        View detailRoot = detailTop.getWindow().getDecorView();
        assertTrue(AppHarness.waitFor(() -> AppHarness.find(detailRoot, WaAutoLinkTextView.class) != null));
        TextView post = AppHarness.find(detailRoot, WaAutoLinkTextView.class);
        ((Spanned) post.getText()).getSpans(0, post.length(), ClickableSpan.class)[0].onClick(post);
        // The activity opened by the tag link is the search page; callers look up
        // WaTagHorizontalCircleView in the returned root.
        return AppHarness.follow(detailTop, 1000).getWindow().getDecorView();
    }
}
