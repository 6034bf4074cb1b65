/*
 * Checks BackPressHandler.handleBack on pages built from CollectionSourceOption, overriding single
 * hooks and recording each call in events. A true result means the page consumed the back press,
 * and false means the host should handle it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BackPressHandlerUiTest {

    /**
     * JUnit creates a new instance for each test method, so events starts empty in every test.
     */
    private final StringBuilder events = new StringBuilder();

    @Test
    public void aPageWithHistoryTakesTheBackPress() {
        BackPressHandler.Callback page = new BackPressHandler.CollectionSourceOption() {
            @Override
            public boolean interceptsBackPress() {
                return true;
            }

            @Override
            public void onBackPressed() {
                events.append("back;");
            }
        };
        // With interceptsBackPress true, handleBack calls onBackPressed and returns true.
        assertTrue(BackPressHandler.handleBack(page));
        assertEquals("back;", events.toString());
    }

    @Test
    public void aPlainPageHandsTheBackPressToItsHost() {
        // The default option, and even a null page, yields false rather than throwing.
        assertFalse(BackPressHandler.handleBack(new BackPressHandler.CollectionSourceOption()));
        assertFalse(BackPressHandler.handleBack(null));
    }

    @Test
    public void aLockedPageSwallowsBackWithoutGoingBack() {
        BackPressHandler.Callback page = new BackPressHandler.CollectionSourceOption() {
            @Override
            public boolean canClose() {
                return false;
            }

            @Override
            public boolean canGoBack() {
                events.append("asked;");
                return true;
            }

            @Override
            public void onBackCancelled() {
                events.append("cancelled;");
            }
        };
        assertTrue(BackPressHandler.handleBack(page));
        // With canClose false, only onBackCancelled runs; the missing asked; shows that canGoBack
        // is never consulted.
        assertEquals("cancelled;", events.toString());
    }

    @Test
    public void closingThePanelReachesTheNameThePageOverrides() {
        BackPressHandler.Callback page = new BackPressHandler.CollectionSourceOption() {
            @Override
            public void onClosed() {
                events.append("closed;");
            }
        };
        // onFinish and onPop each reach the overridden onClosed once.
        page.onFinish();
        page.onPop();
        assertEquals("closed;closed;", events.toString());
    }
}
