// Stand-in for the Qiniu RTC SDK (com.qiniu.droid.rtc), which is not served; see QNRTCEngine.
package com.qiniu.droid.rtc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/** The view a local preview or a remote video track is drawn into. */
public class QNSurfaceView extends SurfaceView {
    private boolean released;

    public QNSurfaceView(Context context) {
        super(context);
    }

    public QNSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Gives up the view's renderer; no track is drawn into it afterwards. */
    public void release() {
        released = true;
    }

    public boolean isReleased() {
        return released;
    }
}
