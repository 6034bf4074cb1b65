/*
 * Logs in, opens the contacts tab through AppHarness.contactsTab with the friend "阿青", and checks
 * the count line "1位联系人". It then clicks the friend's row and waits for a UserProfileView that is
 * actually shown and whose text includes "读书，跑步". Native graphics mode is on for this class.
 */
package cn.fenbedex.fensib.universe.contact;

import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import cn.fenbedex.fensib.AppHarness;
import cn.fenbedex.fensib.WaMainActivity;

import unnamed.ClickGuard;
import unnamed.UserProfileView;

/** The contacts tab lists the user's friends from the stand-in; a row opens that friend's profile. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContactJobTest {

    @Test
    public void friendRowOpensProfile() throws Exception {
        AppHarness.login("13800000003");
        WaMainActivity main = AppHarness.launchMain();
        View root = main.getWindow().getDecorView();
        ContactView contacts = AppHarness.contactsTab(root, "阿青");
        assertTrue(AppHarness.texts(contacts).contains("1位联系人"));

        // ClickGuard is reset right before the click, so that state left by earlier tests does not
        // affect it.
        ClickGuard.reset();
        View v = AppHarness.findText(contacts, "阿青");
        // Climbs from the name to the nearest clickable ancestor, the view a finger tap on the
        // name would reach.
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        v.performClick();
        assertTrue(AppHarness.waitFor(() -> {
            UserProfileView profile = AppHarness.find(root, UserProfileView.class);
            // isShown is required as well as presence, so a profile view that is still hidden does
            // not pass.
            return profile != null && profile.isShown() && AppHarness.texts(profile).contains("读书，跑步");
        }));
    }
}
