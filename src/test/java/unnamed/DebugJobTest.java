/*
 * Drives DebugSettings through its password dialog on the running main activity, then builds a
 * second WaMainActivity from a "mock" intent and reads the result it finishes with. The mode is
 * read before the dialog, so the expected value after success is the opposite of whatever state
 * the store already held.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.AppHarness;
import cn.fenbedex.fensib.WaMainActivity;
import cn.fenbedex.fensib.group.combination.activity.ActionButton;

/** Debug mode unlocked with the passphrase the backend checks; a mock intent asks for the signed-in user. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DebugJobTest {

    @Test
    public void passphraseTogglesDebugMode() throws Exception {
        // The uid from login is what the mock intent's result must carry back.
        int uid = AppHarness.login("13920000081");
        WaMainActivity activity = AppHarness.launchMain();
        View root = activity.getWindow().getDecorView();
        // The stored mode may already be MODE_ON, so the checks compare against this value rather
        // than a fixed one.
        int before = DebugSettings.getInstance().getMode();

        // The chat bar's secret phrase opens this dialog.
        DebugSettings.getInstance().showPasswordDialog(activity);
        AppHarness.idle(300);
        // The dialog is looked up in the decor view tree after a 300 ms idle, and the same input
        // and button are reused for both attempts.
        View dialog = AppHarness.find(root, DebugSettings.PasswordDialog.class);
        EditText input = AppHarness.find(dialog, EditText.class);
        input.setText("wrong");
        // A wrong phrase shows the error text and leaves the mode as it was.
        AppHarness.find(dialog, ActionButton.class).performClick();
        assertTrue(AppHarness.waitFor(() -> AppHarness.findText(root, "口令验证错误") != null));
        assertEquals(before, DebugSettings.getInstance().getMode());

        input.setText("fensib-debug");
        AppHarness.find(dialog, ActionButton.class).performClick();
        assertTrue(AppHarness.waitFor(() -> AppHarness.findText(root, "口令验证成功") != null));
        // Success flips the mode: MODE_ON becomes MODE_OFF, any other value becomes MODE_ON.
        assertEquals(before == DebugSettings.MODE_ON ? DebugSettings.MODE_OFF : DebugSettings.MODE_ON,
                DebugSettings.getInstance().getMode());

        // A mock intent with the password asks for the signed-in user and token.
        Intent mock = new Intent(RuntimeEnvironment.getApplication(), WaMainActivity.class)
                .setType("mock").putExtra("cmd", "get_main_user").putExtra("password", "508508508");
        // setup() runs create, start and resume; the activity answers the mock command during
        // those steps and is already finishing.
        WaMainActivity asked = Robolectric.buildActivity(WaMainActivity.class, mock).setup().get();
        assertTrue(asked.isFinishing());
        // The result code is 2, not Activity.RESULT_OK, and the result intent carries the uid and
        // the token AppConfig currently holds.
        assertEquals(2, shadowOf(asked).getResultCode());
        assertEquals(uid, shadowOf(asked).getResultIntent().getIntExtra("uid", 0));
        assertEquals(AppConfig.getUserToken(), shadowOf(asked).getResultIntent().getStringExtra("token"));
    }
}
