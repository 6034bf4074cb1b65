package unnamed;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * What every video player view is: a frame that can let go of its playback. currentState is the
 * screen state shared by the players while one of them changes orientation.
 */
public abstract class PlayerBase extends FrameLayout {
    /** The players' shared screen state (set around orientation changes). */
    public static int currentState;

    public PlayerBase(Context context) {
        super(context);
    }

    /** Stops this player's playback and frees the media it holds. */
    public abstract void releasePlayer();
}
