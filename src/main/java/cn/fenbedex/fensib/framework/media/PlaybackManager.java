package cn.fenbedex.fensib.framework.media;

import java.lang.ref.WeakReference;

/**
 * Remembers the media view that was playing when the app went to the background, and starts it
 * again when the app comes back.
 */
public class PlaybackManager {

    private static PlaybackManager instance;
    private WeakReference<MediaControl> paused;

    public static synchronized PlaybackManager getInstance() {
        if (instance == null) {
            instance = new PlaybackManager();
        }
        return instance;
    }

    /** Stops this view and keeps it for resume(). */
    public void pause(MediaControl playing) {
        if (playing == null) {
            return;
        }
        playing.stop();
        paused = new WeakReference<>(playing);
    }

    /** Plays the view paused last, once. */
    public void resume() {
        MediaControl control = paused == null ? null : paused.get();
        paused = null;
        if (control != null) {
            control.play();
        }
    }

    public static synchronized void release() {
        instance = null;
    }
}
