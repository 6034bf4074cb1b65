package cn.fenbedex.fensib;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import unnamed.FeatureOverlayView;
import unnamed.ViewUtils;

/** AppUiManager's stack of shown views on the main layout: show, back, close top. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppChatUiStackTest {

    @After
    public void release() {
        AppUiManager.release();
    }

    @Test
    public void showBackAndCloseTop() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppConfig.init(activity);
        ViewUtils.init(activity);
        AppUiManager.getInstance().initHandler();
        FeatureOverlayView host = new FeatureOverlayView(activity);
        activity.setContentView(host);
        assertSame(host, AppUiManager.getInstance().getHomeLayout());

        View first = new View(activity);
        View second = new View(activity);
        AppUiManager.getInstance().showView(first);
        AppUiManager.getInstance().pushView(second);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(second, AppUiManager.getInstance().getTopFeature());

        assertTrue(AppUiManager.getInstance().handleBack());
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(first, AppUiManager.getInstance().getTopFeature());

        AppUiManager.getInstance().closeTop();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(AppUiManager.getInstance().getTopFeature());
    }
}
