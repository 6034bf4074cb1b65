/*
 * A singleton around one MediaPlayer at a time. play stops the previous clip, builds a new player,
 * wires its callbacks and prepares it asynchronously. stop, completion and error all end in
 * releasePlayer, which drops the player, the current clip and the progress task. Every callback is
 * forwarded to listenersOf(media): the listeners whose getMedia is null or is the same object as
 * the clip passed to play. Once prepared, progressTask reposts itself on the main looper every 200
 * ms while playing is true.
 */
package cn.fenbedex.fensib.framework.media;

import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import cn.fenbedex.corelib.core.ExceptionCallback;

import java.util.ArrayList;

/**
 * The one audio player of the app (voice messages, audio posts). Playing a clip stops the one
 * before. Listeners hear the events of the clip they show (getMedia), or of every clip when they
 * show none; while a clip plays they get its progress five times a second.
 */
public class AudioMedia {

    /** A playable clip: its address (url, else path) and length in milliseconds. */
    public interface AudioMediaInfo {
        /**
         * A clip that overrides neither getUrl nor getPath has a null address, and play rejects
         * it.
         */
        default String getUrl() {
            return getPath();
        }

        default String getPath() {
            return null;
        }

        /** Length in milliseconds; 0 when unknown. */
        default long getDuration() {
            return 0;
        }
    }

    /** Player events; callers override the ones they need. */
    public interface PlaybackListener {
        default void onPrepared(MediaPlayer mp) {
        }

        default void onCompletion(MediaPlayer mp) {
        }

        default void onStopped(MediaPlayer mp) {
        }

        default void onError(MediaPlayer mp, int what, int extra) {
        }

        default void onInfo(MediaPlayer mp, int what, int extra) {
        }

        default void onBuffering(MediaPlayer mp, int percent, int position) {
        }

        default void onProgress(MediaPlayer mp, int position, int duration) {
        }

        /** The clip this listener shows; null to hear every clip. */
        default AudioMediaInfo getMedia() {
            // With neither method overridden, a listener hears every clip.
            return getMediaInfo();
        }

        default AudioMediaInfo getMediaInfo() {
            return null;
        }
    }

    private static AudioMedia instance;

    private final ArrayList<PlaybackListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private AudioMediaInfo current;
    private boolean playing;

    /**
     * Each tick reschedules itself; returning without a repost once the player is gone or has
     * stopped ends the loop, together with removeCallbacks in releasePlayer.
     */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (player == null || !playing) {
                return;
            }
            int position = player.getCurrentPosition();
            int duration = player.getDuration();
            for (PlaybackListener l : listenersOf(current)) {
                l.onProgress(player, position, duration);
            }
            handler.postDelayed(this, 200);
        }
    };

    public static synchronized AudioMedia getInstance() {
        if (instance == null) {
            instance = new AudioMedia();
        }
        return instance;
    }

    public void addListener(PlaybackListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(PlaybackListener listener) {
        listeners.remove(listener);
    }

    public boolean isPlaying() {
        return playing;
    }

    public AudioMediaInfo getCurrent() {
        return current;
    }

    private ArrayList<PlaybackListener> listenersOf(AudioMediaInfo media) {
        ArrayList<PlaybackListener> matched = new ArrayList<>();
        // Matching is by identity (==), so a listener must return the very object that was given
        // to play. A copy is iterated so a listener that adds or removes listeners while called
        // does not upset the walk.
        for (PlaybackListener l : new ArrayList<>(listeners)) {
            AudioMediaInfo shown = l.getMedia();
            if (shown == null || shown == media) {
                matched.add(l);
            }
        }
        return matched;
    }

    /**
     * Stops what plays and starts this clip; the callback hears null once it plays, or the error
     * when it cannot be opened.
     */
    public void play(final AudioMediaInfo media, final ExceptionCallback callback) {
        // Stopping first means the old clip's listeners hear onStopped before the new player
        // exists.
        stop();
        if (media == null || media.getUrl() == null) {
            if (callback != null) {
                callback.onResult(new IllegalArgumentException("no audio"));
            }
            return;
        }
        current = media;
        player = new MediaPlayer();
        player.setAudioAttributes(new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build());
        // The callbacks keep this player as mp, since the player field may later point to a newer
        // one or be null.
        final MediaPlayer mp = player;
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer p) {
                // A prepare arriving from a player that has since been replaced or released is
                // ignored, so an old clip never starts over a new one.
                if (p != player) {
                    return;
                }
                p.start();
                playing = true;
                for (PlaybackListener l : listenersOf(media)) {
                    l.onPrepared(p);
                }
                // Progress ticks start only once the clip actually plays.
                handler.post(progressTask);
                if (callback != null) {
                    callback.onResult(null);
                }
            }
        });
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer p) {
                playing = false;
                for (PlaybackListener l : listenersOf(media)) {
                    l.onCompletion(p);
                }
                // Listeners run before the release, so during onCompletion getCurrent still
                // returns the clip, though isPlaying is already false.
                releasePlayer();
            }
        });
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer p, int what, int extra) {
                playing = false;
                for (PlaybackListener l : listenersOf(media)) {
                    l.onError(p, what, extra);
                }
                releasePlayer();
                // Returning true marks the error handled; with false, MediaPlayer would also call
                // the completion listener.
                return true;
            }
        });
        mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer p, int what, int extra) {
                for (PlaybackListener l : listenersOf(media)) {
                    l.onInfo(p, what, extra);
                }
                return false;
            }
        });
        mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer p, int percent) {
                for (PlaybackListener l : listenersOf(media)) {
                    l.onBuffering(p, percent, p.getCurrentPosition());
                }
            }
        });
        try {
            mp.setDataSource(media.getUrl());
            // If setting the source or preparing throws, the player is freed at once and only the
            // callback hears the exception; listeners get no event.
            mp.prepareAsync();
        } catch (Exception e) {
            releasePlayer();
            if (callback != null) {
                callback.onResult(e);
            }
        }
    }

    /** Stops the clip that plays (its listeners hear onStopped). */
    public void stop() {
        if (player == null) {
            return;
        }
        MediaPlayer mp = player;
        AudioMediaInfo media = current;
        try {
            // A player still preparing was never started, so stop() is called only while playing;
            // a state error from it is swallowed so the release below still runs.
            if (playing) {
                mp.stop();
            }
        } catch (IllegalStateException ignored) {
        }
        playing = false;
        // Listeners get the player before it is released.
        for (PlaybackListener l : listenersOf(media)) {
            l.onStopped(mp);
        }
        releasePlayer();
    }

    /** Frees the player; the next play builds a new one. */
    public void release() {
        stop();
        // Runs even when stop returned early with no player, clearing the progress task and the
        // current clip anyway.
        releasePlayer();
    }

    private void releasePlayer() {
        // Cancelling the pending tick first keeps it from reading a released player.
        handler.removeCallbacks(progressTask);
        if (player != null) {
            player.release();
            player = null;
        }
        playing = false;
        current = null;
    }
}
