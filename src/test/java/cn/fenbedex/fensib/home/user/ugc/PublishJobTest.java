package cn.fenbedex.fensib.home.user.ugc;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.fenbedex.fensib.AppHarness;
import cn.fenbedex.fensib.WaMainActivity;
import unnamed.HeaderBar;
import unnamed.HttpClient;
import unnamed.IconButton;
import unnamed.TabBar;

/** J34: "+" on the profile tab opens the editor; the typed text is published as a moment. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PublishJobTest {

    @Test
    public void aMomentIsPublishedFromTheEditor() throws Exception {
        int uid = AppHarness.login("13934000001");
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

        AtomicReference<String> moments = new AtomicReference<>();
        HttpClient.get("https://chatbot.api.host.example/converse/group/session/moment/list?uid=" + uid + "&limit=10",
                new HttpClient.HttpCallback() {
                    @Override
                    public void done(Exception e, String result) {
                        moments.set(String.valueOf(result));
                    }
                });
        assertTrue(AppHarness.waitFor(() -> moments.get() != null));
        assertTrue(moments.get().contains("周末去爬山，有人一起吗"));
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
