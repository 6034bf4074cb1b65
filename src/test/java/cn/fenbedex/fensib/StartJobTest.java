package cn.fenbedex.fensib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.fenbedex.fensib.activity.LoginView;

import unnamed.MainLayout;

/** The start reaches the login for a new user, and the phone login reaches the tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartJobTest {

    @Test
    public void newUserLogsInWithTheSmsCodeAndReachesTheTabs() throws Exception {
        // No login is made here, unlike the other tests; the user is created through the login
        // page itself.
        StandInBackend.start();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        View root = splash.getWindow().getDecorView();
        // First run: after the splash, the intro; its skip label leads on to the login.
        assertTrue(AppHarness.waitFor(() -> AppHarness.findText(root, "跳过") != null));
        AppHarness.findText(root, "跳过").performClick();
        AppHarness.idle(200);
        LoginView login = AppHarness.find(root, LoginView.class);
        assertNotNull(login);
        // This label's view must be tapped before the form is used; the wait covers it appearing
        // after the login view.
        assertTrue(AppHarness.waitFor(() -> AppHarness.findText(root, "我知道了") != null));
        AppHarness.findText(root, "我知道了").performClick();

        // The login page shows LoginView's own messages: no phone typed yet.
        AppHarness.findText(login, "获取验证码").performClick();
        // With the phone field still empty, the tap only brings up the validation message.
        assertTrue(AppHarness.waitFor(() -> AppHarness.findText(root, "请输入手机号") != null));

        String phone = "13911110001";
        // Fields in depth-first order: index 0 takes the phone and index 2 the code, while index 1
        // is left as is.
        EditText[] fields = editTexts(login);
        fields[0].setText(phone);
        AppHarness.findText(login, "获取验证码").performClick();
        assertTrue(AppHarness.waitFor(() -> lastCode(phone) != null));
        fields[2].setText(lastCode(phone));
        // Lets the login view react to the entered code before the enter label is looked for.
        AppHarness.idle(1000);
        assertTrue(AppHarness.waitFor(() -> AppHarness.findText(login, "登录/注册") != null));
        // The label fills the enter button; the button takes the click.
        ((View) AppHarness.findText(login, "登录/注册").getParent()).performClick();

        Activity main = splash;
        for (int i = 0; i < 15 && !(main instanceof WaMainActivity); i++) {
            // Each step waits up to 1000 ms for the next activity; the loop stops as soon as the
            // main activity is reached.
            main = AppHarness.follow(main, 1000);
        }
        AppHarness.idle(1000);
        assertTrue(main instanceof WaMainActivity);
        // needRegist set to true marks the launch as coming from a new account.
        assertTrue(main.getIntent().getBooleanExtra("needRegist", false));
        MainLayout tabs = AppHarness.find(main.getWindow().getDecorView(), MainLayout.class);
        assertNotNull(tabs);
        assertTrue(tabs.isShown());
        assertEquals(phone, unnamed.UserManager.getInstance().getProfile().getPhone());
        // The new account is welcomed, not sent to register again.
        View home = main.getWindow().getDecorView();
        assertTrue(AppHarness.waitFor(() -> AppHarness.findText(home, "开始使用") != null));
    }

    private static String lastCode(String phone) {
        try {
            // An IOException, as when the log does not exist yet, becomes null so that waitFor
            // keeps polling.
            return StandInBackend.lastCode(phone);
        } catch (java.io.IOException e) {
            return null;
        }
    }

    /**
     * Depth-first order is what gives the field indexes used above.
     */
    private static EditText[] editTexts(View root) {
        java.util.List<EditText> found = new java.util.ArrayList<>();
        collect(root, found);
        return found.toArray(new EditText[0]);
    }

    private static void collect(View view, java.util.List<EditText> out) {
        if (view instanceof EditText) {
            out.add((EditText) view);
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
