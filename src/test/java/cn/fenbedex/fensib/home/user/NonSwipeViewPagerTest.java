package cn.fenbedex.fensib.home.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NonSwipeViewPagerTest {

    @Test
    public void pagesChangeOnlyFromCode() {
        NonSwipeViewPager pager = new NonSwipeViewPager(RuntimeEnvironment.getApplication());
        pager.addPage(new View(pager.getContext()));
        pager.addPage(new View(pager.getContext()));
        assertEquals(2, pager.getAdapter().getCount());

        MotionEvent swipe = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
        assertFalse(pager.onTouchEvent(swipe));
        assertFalse(pager.onInterceptTouchEvent(swipe));

        pager.setCurrentItem(1, false);
        assertEquals(1, pager.getCurrentItem());
    }
}
