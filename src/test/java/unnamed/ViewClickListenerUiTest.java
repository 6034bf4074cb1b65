package unnamed;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ViewClickListenerUiTest {

    private int clicks;

    @Before
    public void setUp() {
        ClickGuard.reset();
        clicks = 0;
    }

    @Test
    public void repeatedTapsWithinTheWindowCountOnce() {
        View button = new View(RuntimeEnvironment.getApplication());
        button.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View v) {
                clicks++;
            }
        });
        button.performClick();
        button.performClick();
        assertEquals(1, clicks);
        SystemClock.sleep(ClickGuard.CLICK_WINDOW_MS + 50);
        button.performClick();
        assertEquals(2, clicks);
    }

    @Test
    public void eachListenerKeepsItsOwnWindowAndAnyHandlerNameIsReached() {
        View first = new View(RuntimeEnvironment.getApplication());
        View second = new View(RuntimeEnvironment.getApplication());
        first.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View v) {
                clicks++;
            }
        });
        second.setOnClickListener(new ViewClickListener() {
            @Override
            public void onSingleClick(View v) {
                clicks += 10;
            }
        });
        first.performClick();
        second.performClick();
        assertEquals(11, clicks);
    }
}
