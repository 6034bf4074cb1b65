package unnamed;

import android.view.View;

/**
 * Events the input state machine passes on to its current state.
 */
public interface InputState {

    void reset();

    void show(View v);

    void hide();

}
