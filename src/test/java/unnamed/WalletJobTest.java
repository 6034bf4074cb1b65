package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.fenbedex.fensib.AppHarness;
import cn.fenbedex.fensib.WaMainActivity;
import cn.fenbedex.fensib.home.user.SettingsView;

/**
 * The profile tab shows the new account's welcome credit (100 yuan, 100 crystals); the
 * settings row sets a pay password with the number keyboard, which the wallet then holds and
 * checks. Rule: a change first needs the old password; a wrong one keeps the page at that step.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WalletJobTest {

    /**
     * Taps a text the way a finger does, a moment after the last tap: the nearest clickable view
     * holding it takes the click.
     */
    private static void tap(View text) {
        ClickGuard.reset();
        View v = text;
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    private static void type(View root, String digits) throws InterruptedException {
        for (char c : digits.toCharArray()) {
            root.findViewWithTag(String.valueOf(c)).performClick();
        }
        AppHarness.idle(200);
    }

    private static Boolean passwordSet() throws InterruptedException {
        final Boolean[] answer = new Boolean[1];
        WalletApi.getInstance().verifyPayPassword("135790", new cn.fenbedex.corelib.core.ResultCallback<Boolean>() {
            @Override
            public void onResult(Exception e, Boolean ok) {
                answer[0] = ok;
            }
        });
        AppHarness.waitFor(() -> answer[0] != null);
        return answer[0];
    }

    @Test
    public void balanceShowsAndPayPasswordIsSet() throws Exception {
        AppHarness.login("13926000001");
        // A fresh install: no pay password remembered on this device yet.
        new BooleanPreference(org.robolectric.RuntimeEnvironment.getApplication(), "has_pay_password", false).set(false);
        WaMainActivity main = AppHarness.launchMain();
        View root = main.getWindow().getDecorView();
        AppHarness.find(root, SwipePager.class).setCurrentItem(4, false);
        WalletView wallet = AppHarness.find(root, WalletView.class);
        assertTrue(AppHarness.texts(wallet).toString(), AppHarness.waitFor(
                () -> AppHarness.texts(wallet).stream().filter("100"::equals).count() == 2));

        tap(AppHarness.findText(AppHarness.find(root, ProfilePage.class), "设置"));
        AppHarness.idle(300);
        SettingsView settings = AppHarness.find(root, SettingsView.class);
        tap(AppHarness.findText(settings, "设置支付密码"));
        AppHarness.idle(300);
        PayPasswordView pay = AppHarness.find(root, PayPasswordView.class);
        assertTrue(AppHarness.texts(pay).contains("设置密码"));
        type(pay, "135790");
        assertTrue(AppHarness.texts(pay).contains("请再次填写以确认"));
        type(pay, "135790");
        tap(AppHarness.findText(pay, "完成"));
        assertTrue(AppHarness.waitFor(() -> AppHarness.texts(root).contains("密码设置成功")));
        assertEquals(Boolean.TRUE, passwordSet());
    }

    @Test
    public void aChangeNeedsTheOldPassword() throws Exception {
        AppHarness.login("13926000002");
        WaMainActivity main = AppHarness.launchMain();
        PayPasswordView first = new PayPasswordView(main, 0);
        cn.fenbedex.fensib.AppUiManager.getInstance().pushView(first);
        AppHarness.idle(200);
        type(first, "246801");
        type(first, "246801");
        tap(AppHarness.findText(first, "完成"));
        AppHarness.waitFor(() -> AppHarness.texts(main.getWindow().getDecorView()).contains("密码设置成功"));

        PayPasswordView change = new PayPasswordView(main, 1);
        cn.fenbedex.fensib.AppUiManager.getInstance().pushView(change);
        AppHarness.idle(200);
        type(change, "111111");
        AppHarness.idle(800);
        assertTrue(AppHarness.texts(change).contains("请输入支付密码，以验证身份"));
        type(change, "246801");
        assertTrue(AppHarness.waitFor(() -> AppHarness.texts(change).contains("请输入支付密码，用于支付验证")));
        assertFalse(AppHarness.texts(change).contains("请再次填写以确认"));
    }
}
