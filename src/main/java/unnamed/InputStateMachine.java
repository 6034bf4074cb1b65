/*
 * Tracks whether an input panel is shown, using three inner states (idle 0, shown 1, awaiting 2)
 * that the public reset, show and hide calls forward to. The inputShown flag set by show makes the
 * next hide be swallowed instead of forwarded, and reset clears that flag.
 */
package unnamed;

import cn.fenbedex.corelib.core.Logger;
import android.view.View;

public class InputStateMachine implements InputState {

    private InputState idleState = new InputState() {
        @Override
        public void reset() {
            // A reset while idle moves the machine to shown.
            setState(shownState);
        }

        @Override
        public void hide() {

        }

        @Override
        public void show(View v) {
            setState(awaitingState);
        }

    };

    private InputState shownState = new InputState() {
        @Override
        public void reset() {

        }

        @Override
        public void hide() {
            setState(idleState);
        }

        @Override
        public void show(View v) {
            setState(awaitingState);
        }

    };

    private InputState awaitingState = new InputState() {
        @Override
        public void reset() {
            setState(shownState);
        }

        @Override
        public void hide() {
            setState(idleState);
        }

        @Override
        public void show(View v) {
            // Compares with the anchor from the previous show call, because show stores the new
            // anchor only after forwarding; calling show(A) twice goes idle, then awaiting, then
            // shown.
            if(v == anchorView) {
                setState(shownState);
            }
        }

    };

    private View anchorView;

    private InputState state = idleState;

    private boolean inputShown;

    @Override
    public void reset() {
        state.reset();
        inputShown = false;
    }

    @Override
    public void hide() {
        Logger.log("alex +++ current state hide input " + getStateIndex() + " " + inputShown);
        // The first hide after a show only clears the flag; a second hide reaches the state,
        // moving shown or awaiting to idle.
        if(inputShown) {
            inputShown = false;
            return;
        }

        state.hide();
    }

    @Override
    public void show(View v) {
        inputShown = true;
        state.show(v);
        anchorView = v;
    }

    private void setState(InputState newState) {
        state = newState;
    }

    /**
     * Returns 0, 1 or 2 for the current state and -1 otherwise; the hide log line prints it.
     */
    public int getStateIndex() {

        if(state == idleState) {
            return 0;
        }

        if(state == shownState) {
            return 1;
        }

        if(state == awaitingState) {
            return 2;
        }

        return -1;
    }

}
