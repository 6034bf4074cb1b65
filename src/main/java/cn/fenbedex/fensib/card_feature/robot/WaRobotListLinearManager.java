/*
 * Gives smooth scrolls a fixed speed, brings the target row's end to the list's end, and reports
 * the requested position to a listener once the scroller stops.
 */
package cn.fenbedex.fensib.card_feature.robot;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

public class WaRobotListLinearManager extends LinearLayoutManager {

    interface OnPositionSettledListener {
        void onPositionSettled(int position);
    }

    private Context             context;
    private OnPositionSettledListener listener;

    public WaRobotListLinearManager(Context context, OnPositionSettledListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, final int position) {
        LinearSmoothScroller linearSmoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Works out to 250 ms per inch of travel; at 480 dpi, each pixel takes about 0.52
                // ms.
                return 250f / displayMetrics.densityDpi;
            }

            @Override
            protected void onStop() {
                // Runs whenever the scroller stops, so the listener gets the requested position
                // even if the scroll ended early; a null listener is skipped.
                super.onStop();
                if (listener == null) {
                    return;
                }

                listener.onPositionSettled(position);
            }

            @Override
            protected int getVerticalSnapPreference() {
                // Aligns the target's bottom with the list's bottom.
                return SNAP_TO_END;
            }
        };
        linearSmoothScroller.setTargetPosition(position);
        startSmoothScroll(linearSmoothScroller);
    }
}
