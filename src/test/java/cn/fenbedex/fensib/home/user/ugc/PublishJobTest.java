package cn.fenbedex.fensib.home.user.ugc;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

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
import cn.fenbedex.fensib.WaMainActivity;
import cn.fenbedex.fensib.home.user.fansgroup.FansGroupView3;
import unnamed.HeaderBar;
import unnamed.IconButton;
import unnamed.TabBar;

/** J34: "+" on the profile tab opens the editor; the typed text is published as a moment in the user's own space. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PublishJobTest {

    @Test
    public void aMomentIsPublishedFromTheEditor() throws Exception {
        AppHarness.login("13934000001");
        WaMainActivity activity = AppHarness.launchMain();
        View root = activity.getWindow().getDecorView();
        ((ViewGroup) AppHarness.find(root, TabBar.class)).getChildAt(4).performClick();
        AppHarness.idle(300);
        shownIconButton(AppHarness.find(root, HeaderBar.class)).performClick();
        assertTrue(AppHarness.waitFor(() -> AppHarness.find(root, WaEditUGCView.class) != null));
        WaEditUGCView editor = AppHarness.find(root, WaEditUGCView.class);
        List<ImageView> disabled = new ArrayList<>();
        for (int i = 0; i < editor.getChildCount(); i++) {
            if (editor.getChildAt(i) instanceof ImageView && !editor.getChildAt(i).isEnabled()) {
                disabled.add((ImageView) editor.getChildAt(i));
            }
        }
        AppHarness.find(editor, EditText.class).setText("周末去爬山，有人一起吗");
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
        View friends = AppHarness.findText(root, "朋友圈");
        while (!friends.hasOnClickListeners()) {
            friends = (View) friends.getParent();
        }
        friends.performClick();
        assertTrue(AppHarness.waitFor(() -> AppHarness.find(root, FansGroupView3.class) != null));
        FansGroupView3 space = AppHarness.find(root, FansGroupView3.class);
        assertTrue(AppHarness.waitFor(() -> AppHarness.findText(space, "周末去爬山，有人一起吗") != null));
        assertNotNull(AppHarness.findText(space, "用户0001的空间"));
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
