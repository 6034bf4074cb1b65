package cn.fenbedex.fensib;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import unnamed.FeatureOverlayView;

/** AppUiManager's stack of shown views on the main layout: show, back, close top. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppChatUiStackTest {

    @After
    public void release() {
        AppUiManager.release();
    }

    @Test
    public void showBackAndCloseTop() throws Exception {
        AppHarness.login("13900000077");
        WaMainActivity activity = AppHarness.launchMain();
        // With a session the activity rebuilds its main layout once the unread count arrives;
        // the stack is tested on the layout that stays.
        AppHarness.idle(2000);
        final AppUiManager ui = AppUiManager.getInstance();
        final FeatureOverlayView host = ui.getHomeLayout();
        assertNotNull(host);

        // Whatever the start left on the stack stays below the two views shown here.
        final View base = ui.getTopFeature();
        final View first = new View(activity);
        final View second = new View(activity);
        ui.showView(first);
        ui.pushView(second);
        assertTrue(AppHarness.waitFor(() -> ui.getTopFeature() == second));

        assertTrue(ui.handleBack());
        assertTrue(AppHarness.waitFor(() -> ui.getTopFeature() == first));

        ui.closeTop();
        assertTrue(AppHarness.waitFor(() -> ui.getTopFeature() == base));
        assertSame(host, ui.getHomeLayout());
        assertSame(activity, AppUiManager.currentActivity);
    }
}
