/*
 * ViewPager that always reports it can scroll horizontally, in either direction, regardless of
 * current page.
 */
package unnamed;

import android.content.Context;
import android.support.v4.view.ViewPager;

public class ScrollablePager extends ViewPager {
    public ScrollablePager(Context context) {
        super(context);
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        return true;
    }
}
