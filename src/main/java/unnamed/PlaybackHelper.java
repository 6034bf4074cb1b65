package unnamed;

/** Pauses whatever video is playing, e.g. when its activity goes to the background. */
public class PlaybackHelper {

    public static void pausePlayback() {
        BaseVideoPlayer.pauseAll();
    }
}
