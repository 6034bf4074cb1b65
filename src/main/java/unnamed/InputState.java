package unnamed;

import android.view.View;

/**
 * Events the input state machine passes on to its current state. Implementations override one
 * name per event (reset or onReset, show or onShow, hide or onHide); each hands on to the other.
 */
public interface InputState {

    default void reset() {
        onReset();
    }

    default void show(View v) {
        onShow(v);
    }

    default void hide() {
        onHide();
    }

    default void onReset() {
    }

    default void onShow(View v) {
    }

    default void onHide() {
    }
}
