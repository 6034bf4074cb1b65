/*
 * Starts the share activity with ACTION_SEND text intents built by share(). For a signed-in user
 * whose text holds a link, the editor view appears and shows both the link's preview and the text
 * around it. When no user is signed in, or the text has no link, the activity finishes at once.
 */
package cn.fenbedex.fensib;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cn.fenbedex.fensib.home.user.ugc.WaEditUGCView;

/** Text with a link shared from another app opens the post editor with that link. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShareJobTest {

    /**
     * The shared content travels only in EXTRA_TEXT, typed text/plain, as another app's send
     * would.
     */
    private static Intent share(String text) {
        return new Intent(RuntimeEnvironment.getApplication(), WaShareActivity.class)
                .setAction(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
    }

    @Test
    public void sharedLinkOpensEditor() throws Exception {
        AppHarness.login("13920000061");
        WaShareActivity activity = Robolectric.buildActivity(WaShareActivity.class, share("看看这个 https://news.example/a/1"))
                .setup().get();
        View root = activity.getWindow().getDecorView();
        // The editor exists right after setup, before the backend has answered; the link's text
        // arrives later, so it is waited for.
        assertNotNull(AppHarness.find(root, WaEditUGCView.class));
        // The link is sent to the backend, which answers it as a news piece shown in the editor.
        assertTrue(AppHarness.waitFor(() -> AppHarness.texts(root).toString().contains("news.example/a/1")));
        assertTrue(AppHarness.texts(root).toString().contains("看看这个"));
    }

    @Test
    public void textWithoutLinkOrSignedOutCloses() throws Exception {
        StandInBackend.start();
        WaShareActivity signedOut = Robolectric.buildActivity(WaShareActivity.class, share("https://news.example/a/2"))
                .setup().get();
        assertTrue(signedOut.isFinishing());

        // With a user now signed in, the second case differs from the first only in having no
        // link.
        AppHarness.login("13920000062");
        WaShareActivity noLink = Robolectric.buildActivity(WaShareActivity.class, share("只有文字")).setup().get();
        assertTrue(noLink.isFinishing());
    }
}
