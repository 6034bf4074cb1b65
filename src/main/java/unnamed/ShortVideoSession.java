package unnamed;

/** The player currently showing the shared playback, for screens that reach it from outside. */
public class ShortVideoSession {

    public static PlayerBase getCurrent() {
        return VideoState.current;
    }

    /** Frees the current player's playback. */
    public static void release() {
        PlayerBase player = VideoState.current;
        if (player != null) {
            player.releasePlayer();
        }
    }
}
