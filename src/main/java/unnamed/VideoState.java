/*
 * Keeps one shared playback and hands its events to whichever player view is current when they are
 * handled. A player calls prepare with its SurfaceTexture; the old playback and Surface are freed
 * first, then a new Surface wraps the texture and goes with the source to audioController. Reports
 * from the media interface are posted to the main looper, and current is read only when the
 * runnable runs, so a report arriving after reset or after current changes reaches the new player
 * or is dropped. The static release and seekTo act on the singleton's controller.
 */
package unnamed;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import java.io.IOException;

/**
 * The one playback shared by all video players: its media interface (audioController, a
 * MediaPlayer unless BaseVideoPlayer.setMediaInterface chose another) and the player view
 * showing it (current). The media interface reports back here, on the main thread, and this
 * hands the reports to the current player.
 */
public class VideoState {
    private static VideoState instance;

    /** The player view the shared playback shows in, or null. */
    public static PlayerBase current;

    /**
     * Public and reassignable; every method here calls whichever controller is set at the moment
     * of the call.
     */
    public MediaInterface audioController = new SystemMediaInterface();
    /**
     * Bound to the main looper, so every report reaches the player views on the UI thread whatever
     * thread sent it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Kept alongside surface so getSurfaceTexture can return the texture the current playback
     * draws into; both are cleared together in releaseSurface.
     */
    private SurfaceTexture surfaceTexture;
    private Surface surface;

    public static synchronized VideoState getInstance() {
        if (instance == null) {
            instance = new VideoState();
        }
        return instance;
    }

    /** Stops and frees the shared playback. */
    public static void release() {
        // Frees only the controller; unlike reset, the Surface and current are left as they are.
        getInstance().audioController.release();
    }

    public static void seekTo(long position) {
        getInstance().audioController.seekTo(position);
    }

    /** Frees the playback and forgets the player showing it. */
    public void reset() {
        // The controller is released before its Surface, so the media player stops drawing before
        // that Surface is freed.
        audioController.release();
        releaseSurface();
        current = null;
    }

    void prepare(Context context, Object source, SurfaceTexture texture) {
        // Freeing the previous playback and Surface first means a second prepare leaves neither
        // behind. A null texture gives a null Surface, and SystemMediaInterface then skips
        // setSurface. The application context is passed so the media player does not hold the
        // caller's activity.
        audioController.release();
        releaseSurface();
        surfaceTexture = texture;
        surface = texture == null ? null : new Surface(texture);
        audioController.prepare(context.getApplicationContext(), source, surface);
    }

    private void releaseSurface() {
        if (surface != null) {
            surface.release();
            surface = null;
        }
        surfaceTexture = null;
    }

    SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    private BaseVideoPlayer currentPlayer() {
        // Null when current is null or a PlayerBase that is not a BaseVideoPlayer; the reports
        // below are then dropped.
        return current instanceof BaseVideoPlayer ? (BaseVideoPlayer) current : null;
    }

    /** Called by a media interface: ready to play. */
    public void onPrepared() {
        // Posted rather than called directly, so the player always hears it on the main thread,
        // and current is looked up when the runnable runs, not when the report came in.
        post(new Runnable() {
            @Override
            public void run() {
                BaseVideoPlayer player = currentPlayer();
                if (player != null) {
                    player.onMediaPrepared();
                }
            }
        });
    }

    /** Called by a media interface: played to the end. */
    public void onCompletion() {
        post(new Runnable() {
            @Override
            public void run() {
                BaseVideoPlayer player = currentPlayer();
                if (player != null) {
                    player.onFinished();
                }
            }
        });
    }

    /** Called by a media interface: the media can't be played. */
    public void onError(final int what, final int extra) {
        post(new Runnable() {
            @Override
            public void run() {
                BaseVideoPlayer player = currentPlayer();
                if (player != null) {
                    player.onMediaError(what, extra);
                }
            }
        });
    }

    /** Called by a media interface: percent of the media buffered. */
    public void onBufferingUpdate(final int percent) {
        post(new Runnable() {
            @Override
            public void run() {
                BaseVideoPlayer player = currentPlayer();
                if (player != null) {
                    player.onBuffering(percent);
                }
            }
        });
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /** What plays the media; reports go to VideoState.getInstance(). */
    public abstract static class MediaInterface {
        public abstract void prepare(Context context, Object source, Surface surface);

        public abstract void start();

        public abstract void pause();

        public abstract boolean isPlaying();

        public abstract void seekTo(long position);

        public abstract void release();

        public abstract long getCurrentPosition();

        public abstract long getDuration();

        public abstract void setVolume(float left, float right);
    }

    /** Plays with Android's MediaPlayer. */
    public static class SystemMediaInterface extends MediaInterface {
        private MediaPlayer player;

        @Override
        public void prepare(Context context, Object source, Surface surface) {
            // Frees any MediaPlayer from an earlier prepare on this same interface before making a
            // new one.
            release();
            player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    getInstance().onPrepared();
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    getInstance().onCompletion();
                }
            });
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    getInstance().onError(what, extra);
                    // Returning true marks the error as handled, so MediaPlayer does not also call
                    // the completion listener.
                    return true;
                }
            });
            player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    getInstance().onBufferingUpdate(percent);
                }
            });
            try {
                // A source whose text starts with "/" (e.g. "/sdcard/a.mp4") is set as a file
                // path; any other text is passed through HttpClient.resolveUrl and opened as a URI
                // with the context.
                String path = String.valueOf(source);
                if (path.startsWith("/")) {
                    player.setDataSource(path);
                } else {
                    player.setDataSource(context, Uri.parse(HttpClient.resolveUrl(path)));
                }
                if (surface != null) {
                    player.setSurface(surface);
                }
                // Returns at once; readiness arrives later through the prepared listener, which is
                // when the player should call start.
                player.prepareAsync();
            } catch (IOException | RuntimeException e) {
                // A source or surface that cannot be set is reported as an unknown error with
                // extra 0, along the same posted path as errors from the player itself.
                getInstance().onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }

        @Override
        public void start() {
            if (player != null) {
                player.start();
            }
        }

        @Override
        public void pause() {
            if (player != null && player.isPlaying()) {
                player.pause();
            }
        }

        @Override
        public boolean isPlaying() {
            return player != null && player.isPlaying();
        }

        @Override
        public void seekTo(long position) {
            if (player != null) {
                // MediaPlayer takes int milliseconds, so position is narrowed and must stay within
                // int range.
                player.seekTo((int) position);
            }
        }

        @Override
        public void release() {
            if (player != null) {
                player.release();
                // Nulled so that later calls, including a second release, do nothing until the
                // next prepare.
                player = null;
            }
        }

        @Override
        public long getCurrentPosition() {
            // Both getters give 0 when nothing has been prepared or after release.
            return player != null ? player.getCurrentPosition() : 0;
        }

        @Override
        public long getDuration() {
            return player != null ? player.getDuration() : 0;
        }

        @Override
        public void setVolume(float left, float right) {
            if (player != null) {
                player.setVolume(left, right);
            }
        }
    }
}
