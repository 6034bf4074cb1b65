/*
 * Shows a video player beneath a control bar and sizes the player to the full view. It ties
 * playback to the hosting activity: the constructor registers with LabSocketHost, pause stops
 * playback and destroy resets the shared video state.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;

import cn.fenbedex.fensib.framework.media.VideoPlayer;

import java.util.LinkedHashMap;

public class VideoPlayerView extends FrameLayout implements LabSocketHost.LabSocketListener {

    private VideoSurface controlBar;
    private VideoPlayer player;

    public VideoPlayerView(@NonNull Context context) {
        super(context);
        controlBar = new VideoSurface(context);
        addView(controlBar);
        player = new VideoPlayer(context);
        player.reset();
        player.setAutoSilence(false);
        // Index 0 puts the player beneath the control bar added just before it, so the bar draws
        // on top.
        addView(player, 0);
        if (context instanceof Activity) {
            LabSocketHost.getInstance().addListener((Activity) context, this);
        }

    }

    public void play(String url, boolean showSurface) {
        LinkedHashMap<String, String> playlist = new LinkedHashMap<>();
        playlist.put("URL_KEY_DEFAULT", url);
        // The player receives a one-entry playlist plus the showSurface flag, packed into an
        // Object array.
        Object[] params = new Object[]{playlist, showSurface};
        player.setUp(params, 0, 0, "");
        player.play();

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Playback resources are released whenever the view leaves the window.
        player.release();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int length = View.MeasureSpec.getSize(widthMeasureSpec);
        int width = View.MeasureSpec.getSize(heightMeasureSpec);

        // A height spec of 0 is UNSPECIFIED with size 0, so the bar picks its own height while
        // taking the parent's width spec.
        controlBar.measure(widthMeasureSpec, 0);
        ViewUtils.measureExactly(player, length, width);

        setMeasuredDimension(length, width);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        ViewUtils.layoutAt(controlBar, 0, 0);
        ViewUtils.layoutAt(player, 0, 0);
    }

    @Override
    public void onActivityResume() {

    }

    @Override
    public void onActivityPause() {
        PlaybackHelper.pausePlayback();
    }

    @Override
    public void onActivityStop() {

    }

    @Override
    public void onActivityDestroy() {
        VideoState.getInstance().reset();
    }
}
