/*
 * Cold-starts the main activity from a ?group=photo deep link for a signed-in user and checks that
 * the group's title shows, and still shows after a further idle.
 */
package cn.fenbedex.fensib;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A ?group= link that starts the app ends on the group's page, past the home view's rebuild. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ColdStartLinkJobTest {

    @Test
    public void groupLinkAtColdStartOpensTheGroup() throws Exception {
        AppHarness.login("13920000052");
        Intent link = new Intent(RuntimeEnvironment.getApplication(), WaMainActivity.class)
                .setData(Uri.parse("sampleapp://sampleapp.example/main?group=photo"));
        View root = StartScreen.startActivity(link).getWindow().getDecorView();
        assertTrue(AppHarness.waitFor(() -> AppHarness.texts(root).contains("摄影小组")));
        // The first wait can pass before later start-up work runs; idling 1.5 s and checking again
        // fails if that work replaced the group page.
        AppHarness.idle(1500);
        assertTrue(AppHarness.texts(root).contains("摄影小组"));
    }
}
