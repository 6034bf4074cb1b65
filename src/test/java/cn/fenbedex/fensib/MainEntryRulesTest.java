/*
 * Starts the main activity with three inputs its start should reject: a clipboard group token
 * stamped six minutes ago, a mock-type intent with a wrong password, and the default installed
 * version. It then idles three seconds and checks that the activity is still running, the photo
 * group's name never shows and no update prompt appears.
 */
package cn.fenbedex.fensib;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * What the main activity's start ignores: a mock intent without the right password, a clipboard
 * token older than five minutes, and a release that is not newer than the installed one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainEntryRulesTest {

    @Test
    public void staleTokenWrongPasswordAndCurrentVersionAreIgnored() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHarness.login("13920000071");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("",
                "talkmoment:?group=photo&time=" + (System.currentTimeMillis() - 6 * 60 * 1000)));
        Intent mock = new Intent(app, WaMainActivity.class).setType("mock")
                .putExtra("cmd", "get_main_user").putExtra("password", "123");
        WaMainActivity activity = (WaMainActivity) StartScreen.startActivity(mock);
        // A fixed idle rather than waitFor, because every check below is for something that must
        // not happen.
        AppHarness.idle(3000);
        View root = activity.getWindow().getDecorView();
        assertFalse(activity.isFinishing());
        assertFalse(AppHarness.texts(root).contains("摄影小组"));
        assertNull(AppHarness.findText(root, "更新提示"));
    }
}
