package cn.fenbedex.fensib.home.user.ugc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.fenbedex.fensib.AppHarness;
import cn.fenbedex.fensib.StandInPeer;
import cn.fenbedex.fensib.WaMainActivity;
import cn.fenbedex.fensib.activity.vote.VoteEditEvent;
import cn.fenbedex.fensib.card_feature.talk.group_notification.detail.NotificationDetailView;
import cn.fenbedex.fensib.home.user.fansgroup.FansGroupPageView;
import unnamed.FansGroupHeaderView;
import unnamed.HeaderBar;
import unnamed.IconButton;
import unnamed.TabBar;

/**
 * "+" on the profile tab opens the editor; the typed text, a vote and a to-do list are published as a moment in
 * the user's own space. The vote page also shows above, and closes itself in, the editor the space's edit button opens
 * as a panel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PublishJobTest {

    @Test
    public void aMomentIsPublishedFromTheEditor() throws Exception {
        AppHarness.login("13934000001");
        WaMainActivity activity = AppHarness.launchMain();
        View root = activity.getWindow().getDecorView();
        WaEditUGCView editor = openEditor(root);
        List<ImageView> disabled = new ArrayList<>();
        for (int i = 0; i < editor.getChildCount(); i++) {
            if (editor.getChildAt(i) instanceof ImageView && !editor.getChildAt(i).isEnabled()) {
                disabled.add((ImageView) editor.getChildAt(i));
            }
        }
        AppHarness.find(editor, EditText.class).setText("周末去爬山，有人一起吗");
        // 更多 → 投票 and 更多 → 待办 add a vote and a to-do list to the moment.
        ViewGroup tools = AppHarness.find(editor, WaEditUGCView.UgcToolBar.class);
        View vote = addVote(root, editor, tools, null);
        tools.getChildAt(tools.getChildCount() - 2).performClick();
        AppHarness.findText(editor, "待办").performClick();
        AppHarness.find(AppHarness.find(editor, WaTodoListView.class), EditText.class).setText("买三脚架");
        AppHarness.idle(600);
        ImageView send = null;
        for (ImageView view : disabled) {
            if (view.isEnabled()) {
                send = view;
            }
        }
        assertNotNull(send);
        send.performClick();
        AppHarness.idle(1500);

        // The moment is in the user's own space, which 朋友圈 on the "mine" tab opens.
        ((ViewGroup) AppHarness.find(root, TabBar.class)).getChildAt(3).performClick();
        AppHarness.idle(600);
        StandInPeer.tap(AppHarness.findText(root, "朋友圈"));
        assertTrue(AppHarness.waitFor(() -> AppHarness.find(root, FansGroupPageView.class) != null));
        FansGroupPageView space = AppHarness.find(root, FansGroupPageView.class);
        assertTrue(AppHarness.waitFor(() -> AppHarness.findText(space, "周末去爬山，有人一起吗") != null));
        assertNotNull(AppHarness.findText(space, "用户0001的空间"));
        // Its detail shows the vote and the to-do list.
        StandInPeer.tap(AppHarness.findText(space, "周末去爬山，有人一起吗"));
        Activity top = AppHarness.follow(activity, 500);
        View detail = AppHarness.find(top.getWindow().getDecorView(), NotificationDetailView.class);
        assertTrue(AppHarness.waitFor(() -> AppHarness.findText(detail, "○ 买三脚架") != null));
        assertNotNull(AppHarness.findText(detail, "周六还是周日"));
        top.onBackPressed();

        // The space's edit button opens the editor as a panel; the vote page shows above it, where
        // a touch on its 完成 closes it, not that editor.
        AppHarness.idle(600);
        ((ViewGroup) AppHarness.find(space, FansGroupHeaderView.class)).getChildAt(1).performClick();
        assertTrue(AppHarness.waitFor(() -> other(root, WaEditUGCView.class, editor) != null));
        WaEditUGCView panel = other(root, WaEditUGCView.class, editor);
        addVote(root, panel, AppHarness.find(panel, WaEditUGCView.UgcToolBar.class), vote);
        assertTrue(panel.isAttachedToWindow());
    }

    @Test
    public void enterAtTheStartOfALineAddsOneLine() throws Exception {
        AppHarness.login("13934000002");
        WaMainActivity activity = AppHarness.launchMain();
        View root = activity.getWindow().getDecorView();
        WaEditUGCView editor = openEditor(root);
        // Enter before "买三脚架" gives an empty line and the text below it, and no third line.
        AppHarness.find(editor, EditText.class).setText("\n买三脚架");
        ViewGroup lines = (ViewGroup) AppHarness.find(editor, WaEditUGCView.UgcTextArea.class).getParent();
        int areas = 0;
        for (int i = 0; i < lines.getChildCount(); i++) {
            if (lines.getChildAt(i) instanceof WaEditUGCView.UgcTextArea) {
                areas++;
            }
        }
        assertEquals(2, areas);
    }

    /** Closes the invite card, turns to the profile tab and taps its header's edit button. */
    private static WaEditUGCView openEditor(View root) throws Exception {
        AppHarness.closeInviteCard(root);
        ((ViewGroup) AppHarness.find(root, TabBar.class)).getChildAt(4).performClick();
        AppHarness.idle(300);
        shownIconButton(AppHarness.find(root, HeaderBar.class)).performClick();
        assertTrue(AppHarness.waitFor(() -> AppHarness.find(root, WaEditUGCView.class) != null));
        return AppHarness.find(root, WaEditUGCView.class);
    }

    private static View addVote(View root, WaEditUGCView editor, ViewGroup tools, View old) throws Exception {
        tools.getChildAt(tools.getChildCount() - 2).performClick();
        View tool = AppHarness.findText(editor, "投票"); // on the 更多 panel along the editor's bottom
        assertTrue(AppHarness.drawnUntil(root, () -> left(tool) < 720));
        touch(root, tool);
        assertTrue(AppHarness.waitFor(() -> other(root, VoteEditEvent.class, old) != null));
        VoteEditEvent vote = other(root, VoteEditEvent.class, old);
        AppHarness.find(vote, EditText.class).setText("周六还是周日");
        touch(root, AppHarness.findText(vote, "完成"));
        assertTrue(AppHarness.waitFor(() -> AppHarness.findText(editor, "周六还是周日") != null));
        AppHarness.idle(800);
        return vote;
    }

    private static int left(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at[0];
    }

    private static void touch(View root, View target) {
        int[] at = new int[2];
        target.getLocationInWindow(at);
        AppHarness.touch(root, at[0] + 10, at[1] + 10);
    }

    private static <T extends View> T other(View root, Class<T> type, View old) {
        if (type.isInstance(root) && root != old) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = other(((ViewGroup) root).getChildAt(i), type, old);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View shownIconButton(View root) {
        if (root instanceof IconButton && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = shownIconButton(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
