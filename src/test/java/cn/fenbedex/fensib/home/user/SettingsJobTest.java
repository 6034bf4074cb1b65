package cn.fenbedex.fensib.home.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.fensib.AppHarness;
import cn.fenbedex.fensib.SplashActivity;
import cn.fenbedex.fensib.WaMainActivity;
import cn.fenbedex.fensib.chat.list.WaUserInfoModel;
import unnamed.AccountView;
import unnamed.ActionRowView;
import unnamed.SwipePager;
import unnamed.UserManager;

/**
 * From the profile tab's settings, 个人资料 shows the round avatar, the nickname is edited
 * (the server and the profile header take the new name), the account page shows the bound phone
 * masked, and logging out ends the session and starts the splash screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingsJobTest {

    /**
     * Taps a text the way a finger does, a moment after the last tap: the nearest clickable view
     * holding it takes the click.
     */
    private static void tap(View text) {
        unnamed.ClickGuard.reset();
        View v = text;
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    @Test
    public void editNicknameSeeAccountAndLogOut() throws Exception {
        int uid = AppHarness.login("13927000001");
        WaMainActivity main = AppHarness.launchMain();
        View root = main.getWindow().getDecorView();
        SettingsView settings = openSettings(root);

        tap(AppHarness.findText(settings, "个人资料"));
        AppHarness.idle(300);
        // The avatar row shows the user's picture cropped round: clear corner, opaque centre.
        View info = AppHarness.find(root, PersonInfoView.class);
        ImageView avatar = (ImageView) ((ActionRowView) AppHarness.findText(info, "头像").getParent()).getAddOn();
        assertTrue(AppHarness.waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable));
        Bitmap round = ((BitmapDrawable) avatar.getDrawable()).getBitmap();
        assertEquals(0, Color.alpha(round.getPixel(0, 0)));
        assertEquals(255, Color.alpha(round.getPixel(round.getWidth() / 2, round.getHeight() / 2)));
        tap(AppHarness.findText(info, "昵称"));
        AppHarness.idle(300);
        NicknameEditView editor = AppHarness.find(root, NicknameEditView.class);
        AppHarness.find(editor, android.widget.EditText.class).setText("晚风");
        tap(AppHarness.findText(editor, "保存"));
        assertTrue(AppHarness.waitFor(() -> AppHarness.texts(AppHarness.find(root, unnamed.ProfilePage.class)).contains("晚风")));
        final String[] name = new String[1];
        UserManager.getInstance().fetchUserInfo(uid, new ResultCallback<WaUserInfoModel>() {
            @Override
            public void onResult(Exception e, WaUserInfoModel model) {
                name[0] = model.mNickName;
            }
        });
        assertTrue(AppHarness.waitFor(() -> name[0] != null));
        assertEquals("晚风", name[0]);

        tap(AppHarness.findText(settings, "账号信息"));
        AppHarness.idle(300);
        assertTrue(AppHarness.texts(AppHarness.find(root, AccountView.class)).contains("139****0001"));

        tap(AppHarness.findText(settings, "退出登录"));
        AppHarness.idle(300);
        assertFalse(UserManager.getInstance().hasSession());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    /** Rule: a nickname that another user has is refused with a message; the editor stays open. */
    @Test
    public void takenNicknameSaysSo() throws Exception {
        AppHarness.login("13927000003");
        WaMainActivity main = AppHarness.launchMain();
        View root = main.getWindow().getDecorView();
        tap(AppHarness.findText(openSettings(root), "个人资料"));
        AppHarness.idle(300);
        tap(AppHarness.findText(AppHarness.find(root, PersonInfoView.class), "昵称"));
        AppHarness.idle(300);
        NicknameEditView editor = AppHarness.find(root, NicknameEditView.class);
        AppHarness.find(editor, android.widget.EditText.class).setText("小林");
        tap(AppHarness.findText(editor, "保存"));
        assertTrue(AppHarness.waitFor(() -> AppHarness.texts(root).contains("修改失败，请稍后重试")));
        assertTrue(AppHarness.find(root, NicknameEditView.class) != null);
    }

    /** Rule: the update check runs once; with no newer release the next tap says so. */
    @Test
    public void checkUpdateWithoutANewerRelease() throws Exception {
        AppHarness.login("13927000002");
        WaMainActivity main = AppHarness.launchMain();
        View root = main.getWindow().getDecorView();
        SettingsView settings = openSettings(root);
        tap(AppHarness.findText(settings, "检查更新"));
        AppHarness.idle(1000);
        tap(AppHarness.findText(settings, "检查更新"));
        assertTrue(AppHarness.waitFor(() -> AppHarness.texts(root).contains("暂无更新，谢谢关注！")));
    }

    /** Turns to the profile tab and taps its 设置. */
    private static SettingsView openSettings(View root) throws Exception {
        AppHarness.find(root, SwipePager.class).setCurrentItem(4, false);
        AppHarness.idle(300);
        tap(AppHarness.findText(AppHarness.find(root, unnamed.ProfilePage.class), "设置"));
        AppHarness.idle(300);
        return AppHarness.find(root, SettingsView.class);
    }
}
