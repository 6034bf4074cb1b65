/*
 * Both tests open the same seed post through openSunsetPost, which clicks the main activity's
 * third tab, taps the post and returns the NotificationDetailView of the activity that follows.
 * openPostAndComment checks the text, compares the shown picture with the image read straight from
 * the backend, sends a comment and finds it in the card, opens the heat page to see it listed, and
 * walks the share sheet until 更多 starts a chooser intent. copyCommentOfTextAndPicture first has
 * uid 10002 comment through StandInPeer, then opens that comment's clickable span and copies it.
 * Each test logs in with its own number; commentRow and shareItem search the view tree depth
 * first.
 */
package cn.fenbedex.fensib.card_feature.talk.group_notification.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import cn.fenbedex.fensib.AppHarness;
import cn.fenbedex.fensib.StandInPeer;
import cn.fenbedex.fensib.WaMainActivity;
import cn.fenbedex.fensib.framework.share.ShareItemView;
import cn.fenbedex.fensib.group.GroupCardView;
import cn.fenbedex.fensib.group.GroupThreadCard;
import cn.fenbedex.fensib.group.WaGroupStreamCombinationCard;
import cn.fenbedex.fensib.home.user.fansgroup.CommentInputBar;
import cn.fenbedex.fensib.home.user.fansgroup.WaHeatView;
import cn.fenbedex.fensib.widget.IconTextButton;
import unnamed.IconButton;
import unnamed.TabBar;
import unnamed.TextCommentView;
import unnamed.ZoomableImageView;

/**
 * A post opened from the feed shows its detail, picture and author, a comment typed there
 * is posted, 热度 opens the heat page and the share sheet's 更多 opens the system chooser.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PostDetailJobTest {

    @Test
    public void openPostAndComment() throws Exception {
        AppHarness.login("13935000001");
        NotificationDetailView detail = openSunsetPost();
        // The window's root view, so pages and sheets shown over the detail can be searched too.
        View topRoot = detail.getRootView();
        assertTrue(AppHarness.waitFor(() -> AppHarness.findText(detail, "今天的晚霞特别好看") != null));
        // The post's picture is the stand-in's, not the grey placeholder.
        ImageView picture = AppHarness.find(detail, ZoomableImageView.class);
        // The reference colour is pixel (0,0) of the seed image, fetched from the base URL in the
        // fensib.backend system property.
        int color = BitmapFactory.decodeStream(new URL(System.getProperty("fensib.backend") + "/seed/sunset.png").openStream()).getPixel(0, 0);
        // Waits until the drawable is a BitmapDrawable whose pixel (20,20) equals that colour.
        assertTrue(AppHarness.waitFor(() -> picture.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) picture.getDrawable()).getBitmap().getPixel(20, 20) == color));
        CommentInputBar bar = AppHarness.find(detail, CommentInputBar.class);
        AppHarness.find(bar, EditText.class).setText("拍得真好");
        AppHarness.findText(bar, "发送").performClick();
        WaGroupStreamCombinationCard card = AppHarness.find(detail, WaGroupStreamCombinationCard.class);
        // The texts are printed before asserting, so a failure still leaves the detail's texts in
        // the output.
        boolean shown = AppHarness.waitFor(() -> AppHarness.findText(card, "拍得真好") != null);
        System.out.println("DETAIL " + AppHarness.texts(detail));
        assertTrue(shown);
        GroupThreadCard head = AppHarness.find(detail, GroupThreadCard.class);
        assertNotNull(AppHarness.findText(head, "小林"));

        ((ViewGroup) AppHarness.find(detail, GroupCardView.ActionBar.class)).getChildAt(0).performClick();
        assertTrue(AppHarness.waitFor(() -> AppHarness.find(topRoot, WaHeatView.class) != null));
        WaHeatView heat = AppHarness.find(topRoot, WaHeatView.class);
        ((ViewGroup) AppHarness.find(heat, IconTextButton.class).getParent()).getChildAt(1).performClick();
        assertTrue(AppHarness.waitFor(() -> AppHarness.texts(heat).stream().anyMatch(t -> t.endsWith("评论了：拍得真好"))));

        // Pauses between taps so each sheet is up before its item is looked up.
        AppHarness.idle(600);
        AppHarness.find(head, IconButton.class).performClick();
        AppHarness.idle(600);
        shareItem(topRoot, "分享").performClick();
        AppHarness.idle(600);
        shareItem(topRoot, "更多").performClick();
        // The most recently started intent is read right after the click, so it must be the
        // chooser 更多 started.
        Intent chooser = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    }

    @Test
    public void copyCommentOfTextAndPicture() throws Exception {
        AppHarness.login("13935000002");
        // Another member comments on the sunset post with a line and a picture, in the "||" form.
        assertNotNull(StandInPeer.post("/arena/room/lego/comment/post", "{\"uid\":10002,\"lego_id\":5001,"
                + "\"content\":\"同一片天||{\\\"type\\\":\\\"image\\\",\\\"src\\\":\\\"https://image.example/seed/sunset.png\\\"}\"}"));
        NotificationDetailView detail = openSunsetPost();
        View topRoot = detail.getRootView();
        // commentRow matches on the line alone, so the picture part does not have to appear as
        // text.
        assertTrue(AppHarness.waitFor(() -> commentRow(detail, "同一片天") != null));
        TextCommentView row = commentRow(detail, "同一片天");
        Spanned text = (Spanned) row.textView.getText();
        // Calls the first ClickableSpan of the comment text directly; the wait after it expects a
        // 复制 entry to appear.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(row.textView);
        assertTrue(AppHarness.waitFor(() -> AppHarness.findText(topRoot, "复制") != null));
        StandInPeer.tap(AppHarness.findText(topRoot, "复制"));
        AppHarness.idle(300);
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // contains, not equals, so the copied text may hold more than the line.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("同一片天"));
    }

    /** Opens the seed post 今天的晚霞特别好看 from the article feed, as a reader taps it. */
    private static NotificationDetailView openSunsetPost() throws Exception {
        WaMainActivity activity = AppHarness.launchMain();
        View root = activity.getWindow().getDecorView();
        ((ViewGroup) AppHarness.find(root, TabBar.class)).getChildAt(2).performClick();
        assertTrue(AppHarness.waitFor(() -> AppHarness.findText(root, "今天的晚霞特别好看") != null));
        StandInPeer.tap(AppHarness.findText(root, "今天的晚霞特别好看"));
        // Follows the activity the tap started, allowing 500 ms.
        Activity top = AppHarness.follow(activity, 500);
        NotificationDetailView detail = AppHarness.find(top.getWindow().getDecorView(), NotificationDetailView.class);
        assertNotNull(detail);
        return detail;
    }

    /**
     * Pre-order search: a TextCommentView whose text contains the string is returned before its
     * children are visited; null if none matches.
     */
    private static TextCommentView commentRow(View root, String text) {
        if (root instanceof TextCommentView && ((TextCommentView) root).textView.getText().toString().contains(text)) {
            return (TextCommentView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextCommentView found = commentRow(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View shareItem(View root, String title) {
        // isShown skips items of a sheet that is not on screen, so the visible sheet's item is the
        // one returned.
        if (root instanceof ShareItemView && root.isShown() && title.equals(((ShareItemView) root).getTitle())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = shareItem(((ViewGroup) root).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
