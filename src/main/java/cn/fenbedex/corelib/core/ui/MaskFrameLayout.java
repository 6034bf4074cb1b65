package cn.fenbedex.corelib.core.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * A full-screen layer that holds modal content over the app. While visible it takes every touch
 * that its content does not, so nothing beneath it reacts; a click listener on it gets the taps
 * outside the content.
 */
public class MaskFrameLayout extends FrameLayout {
    public MaskFrameLayout(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        return true;
    }
}
