package cn.fenbedex.fensib;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.util.function.BooleanSupplier;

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

    /**
     * Runs the looper and draws the window until the condition holds: the stack's pages leave by
     * a ViewPager scroll, which moves on in draw passes.
     */
    private static boolean settle(Activity activity, BooleanSupplier condition) throws InterruptedException {
        return settle(activity, condition, 0);
    }

    /** The same, but runs at least minMillis of both clocks first (pages slide in for a while after a push). */
    private static boolean settle(Activity activity, BooleanSupplier condition, long minMillis) throws InterruptedException {
        final long start = System.currentTimeMillis();
        final long clockStart = android.os.SystemClock.uptimeMillis();
        final View decor = activity.getWindow().getDecorView();
        final Canvas canvas = new Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888));
        return AppHarness.waitFor(() -> {
            decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, 720, 1280);
            decor.draw(canvas);
            return System.currentTimeMillis() - start >= minMillis
                    && android.os.SystemClock.uptimeMillis() - clockStart >= minMillis && condition.getAsBoolean();
        });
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
        assertTrue(settle(activity, () -> ui.getTopFeature() == second, 1500));

        assertTrue(ui.handleBack());
        assertTrue(settle(activity, () -> ui.getTopFeature() == first));

        ui.closeTop();
        assertTrue(settle(activity, () -> ui.getTopFeature() == base));
        assertSame(host, ui.getHomeLayout());
        assertSame(activity, AppUiManager.currentActivity);
    }
}
