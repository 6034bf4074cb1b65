/*
 * Wraps one video surface in a gray box. The surface fills the container and starts GONE, so the
 * gray background shows until show() makes the video visible. RtcRoomView keeps one container for
 * the local feed and one for the remote feed.
 */
package cn.fenbedex.fensib.chat.rtc;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;

import com.qiniu.droid.rtc.QNSurfaceView;

import unnamed.ViewUtils;

/**
 * 包含视频
 */
public class VideoContainer extends ViewGroup {

    private QNSurfaceView surfaceView;
    public VideoContainer(Context context) {
        super(context);
        initSurface();
    }
    private void initSurface() {
        surfaceView = new QNSurfaceView(getContext());
        surfaceView.setVisibility(GONE);
        addView(surfaceView);
        setBackgroundColor(Color.GRAY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // The surface always gets the container's full size, so the feed follows whatever size
        // RtcRoomView gives the container.
        ViewUtils.measureExactly(surfaceView, width, height);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        ViewUtils.layoutAt(surfaceView, 0, 0);

    }

    public void show() {
        surfaceView.setVisibility(VISIBLE);
    }

    public void hide() {
        surfaceView.setVisibility(GONE);
    }

    public QNSurfaceView getVideoSurfaceView() {
        return surfaceView;
    }

    /**
     * Maps to SurfaceView's z-order flag, which lets this surface draw above other surfaces in the
     * window.
     */
    public void setOnTop(boolean onTop) {
        surfaceView.setZOrderOnTop(onTop);
    }
}
