/*
 * Shows a two-item, one-column PopMenu in a PopupContainer at an anchor point and lays the
 * container out by hand. It checks where the menu lands, that a click reports the item's position
 * and id and closes the menu, and that back closes a menu shown with no anchor.
 */
package cn.fenbedex.corelib.core.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Point;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CorelibPopupTest {

    /**
     * No window drives layout here, so the view is measured to exactly w by h and placed at the
     * origin.
     */
    private static void layout(View v, int w, int h) {
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, w, h);
    }

    @Test
    public void menuOpensAtTheAnchorReportsTheItemAndCloses() {
        Context context = RuntimeEnvironment.getApplication();
        PopupContainer layer = new PopupContainer(context, new PopupContainer.Params(0, 0, 60, 0));
        PopMenu menu = new PopMenu(context);
        menu.setColNum(1);
        PopMenuItem above = new PopMenuItem(context);
        above.setTitle("上插一行");
        above.setId(7);
        PopMenuItem below = new PopMenuItem(context);
        below.setTitle("下插一行");
        below.setId(8);
        menu.addItem(above);
        menu.addItem(below);
        final int[] clicked = {-1, -1};
        menu.setPopMenuClickListener(new PopMenu.OnItemClickListener() {
            @Override
            public void onItemClick(int position, int id) {
                clicked[0] = position;
                clicked[1] = id;
            }
        });

        layer.show(menu, new Point(500, 10));
        layout(layer, 1000, 2000);
        // centred on x, pushed below the 60 px inset at the top, one column of two rows
        assertEquals(500, (menu.getLeft() + menu.getRight()) / 2, 1);
        assertEquals(60, menu.getTop());
        assertEquals(above.getMeasuredWidth(), below.getMeasuredWidth());
        assertTrue(below.getTop() >= above.getBottom());

        below.performClick();
        assertEquals(1, clicked[0]);
        assertEquals(8, clicked[1]);
        // After the click the menu is gone, so back has nothing to close and reports false.
        assertFalse(layer.hasPopup());
        assertFalse(layer.handleBack());

        // A menu shown with a null point stays open until back closes it, and back then returns
        // true.
        layer.show(menu, null);
        assertTrue(layer.handleBack());
        assertFalse(layer.hasPopup());
    }
}
